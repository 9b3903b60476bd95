package dranerio.citycinema.ui;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date picker that writes the chosen date into an EditText. The text shows dd/MM/yyyy, and the
 * view's tag holds yyyy-MM-dd.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    private DatePickerDialog datePickerDialog;
    private EditText etView;
    private int[] _currentDate;

    public DatePickerFragment() {

    }

    @SuppressLint("ValidFragment")
    public DatePickerFragment(View v) {
        // The passed view must be an EditText, or the cast throws ClassCastException here.
        this.etView = (EditText) v;
        // Its id is kept in the arguments, so a picker rebuilt by the system finds the view again.
        Bundle args = new Bundle();
        args.putInt("viewId", v.getId());
        setArguments(args);
    }

    @SuppressLint("ValidFragment")
    public DatePickerFragment(View v, int[] currentDate) {
        this(v);
        this._currentDate = currentDate;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // currentDate is read as {year, 1-based month, day}. For example, {1990, 3, 15} opens on
        // 15 March, because the picker takes month index 2.
        if (_currentDate != null && _currentDate.length > 0) {
            // Create a new instance of DatePickerDialog and return it
            datePickerDialog = new DatePickerDialog(getActivity(), this, _currentDate[0], _currentDate[1] - 1, _currentDate[2]);
        } else {
            // Create a new instance of DatePickerDialog and return it
            datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);
        }

        datePickerDialog.setTitle("Date of birth");

        return datePickerDialog;
    }

    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Show the chosen date and keep it as yyyy-MM-dd in the view's tag
        String strMonthOfDay;
        String strDayOfDay;
        if (etView == null) {
            etView = (EditText) getActivity().findViewById(getArguments().getInt("viewId"));
        }

        // Locale.US keeps the digits ASCII regardless of device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);

        etView.setText(sdf.format(new Date(calendar.getTimeInMillis())));

        // The picker's month is 0-based; this converts it to 1-based for the tag. Picking 5 March
        // 1990 gives month 2 → "03", and the tag is "1990-03-05".
        month++;

        // Zero-padding keeps the tag at a fixed ten characters in yyyy-MM-dd form.
        if (month < 10) {
            strMonthOfDay = "0" + month;
        } else {
            strMonthOfDay = String.valueOf(month);
        }

        if (day < 10) {
            strDayOfDay = "0" + day;
        } else {
            strDayOfDay = String.valueOf(day);
        }

        etView.setTag(year + "-" + strMonthOfDay + "-" + strDayOfDay);
    }

}
