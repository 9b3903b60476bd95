package dranerio.citycinema.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Holds an input dialog with one text field. Unlike CustomDialogFragment, its state is per
 * instance, and setContent shows this same object rather than a new one.
 */
@SuppressLint("ValidFragment")
public class CustomInputDialogFragment extends DialogFragment {

    private String _title = "";
    private int _ititle = 0;
    private boolean _isnegativebutton;
    private int _tagid = 0;
    private Object _tag;
    private boolean _status = false;
    private String _positiveButtonText = null;
    private String _negativeButtonText = null;
    private FragmentManager _fm;
    private View v;
    private EditText etPassword;

    public CustomInputDialogFragment() {

    }

    public CustomInputDialogFragment(FragmentManager fm) {
        this._fm = fm;
    }

    public static interface CustomInputDialogListener {
        void onInputDialogPositiveClick(DialogFragment dialog, int tag, Object input);

        void onInputDialogNegativeClick(DialogFragment dialog, int tag, Object input);
    }

    // Use this instance of the interface to deliver action events
    CustomInputDialogListener mListener;

    // Override the Fragment.onAttach() method to instantiate the CustomInputDialogListener
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the CustomInputDialogListener so we can send events to the
            // host
            mListener = (CustomInputDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement CustomInputDialogListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FullHeightDialog);
        // A fragment that the system rebuilds through the empty constructor gets its settings
        // back from the arguments that setContent stored.
        if (getArguments() != null) {
            _title = getArguments().getString("title");
            _isnegativebutton = getArguments().getBoolean("isnegativebutton");
            _tagid = getArguments().getInt("tagid");
            _status = getArguments().getBoolean("status");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.custom_input_dialog, container, false);

        TextView tvDialogTitle = (TextView) v.findViewById(R.id.tvdialogtitle);

        // A nonzero _ititle takes precedence. No setter in this class assigns it, so the title
        // comes from _title.
        tvDialogTitle.setText(this._ititle == 0 ? this._title : getResources().getString(_ititle));

        etPassword = (EditText) v.findViewById(R.id.etPassword);

        Button yes = (Button) v.findViewById(R.id.bmessageDialogYes);
        Button no = (Button) v.findViewById(R.id.bmessageDialogNo);

        if (this._positiveButtonText != null) {
            yes.setText(this._positiveButtonText);
        } else {
            yes.setText("OK");
        }
        if (this._negativeButtonText != null) {
            no.setText(this._negativeButtonText);
        } else {
            no.setText("CANCEL");
        }

        yes.setTag(_tagid);
        no.setTag(_tagid);

        // Add action buttons
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With _status true, OK closes the dialog and finishes the host activity without
                // calling the listener. getActivity() is read after dismiss, so the fragment must
                // still be attached.
                if (_status) {
                    CustomInputDialogFragment.this.dismiss();
                    getActivity().finish();
                } else {
                    // The dialog stays open; the host decides when to dismiss it
                    mListener.onInputDialogPositiveClick(CustomInputDialogFragment.this, _tagid, etPassword.getText().toString());
                }
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel always closes the dialog first, then still passes the typed text to the
                // host.
                CustomInputDialogFragment.this.dismiss();
                mListener.onInputDialogNegativeClick(CustomInputDialogFragment.this, _tagid, etPassword.getText().toString());
            }
        });

        // Runs after the labels are set, so a single-button dialog always shows "OK".
        if (!_isnegativebutton) {
            yes.setText("OK");
            no.setVisibility(View.GONE);
        }

        return v;
    }

    /**
     * Must be called on an instance built with a FragmentManager. It stores the settings (also as
     * arguments), blocks back and outside-tap dismissal, and adds itself under the fixed tag "asd".
     */
    public void setContent(String title, boolean isnegativebutton, boolean status, final int tagid) {
        _title = title;
        _isnegativebutton = isnegativebutton;
        _tagid = tagid;
        _status = status;
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putBoolean("isnegativebutton", isnegativebutton);
        args.putInt("tagid", tagid);
        args.putBoolean("status", status);
        setArguments(args);
        setCancelable(false);
        FragmentTransaction ft = _fm.beginTransaction();
        ft.add(this, "asd");
        // Plain commit throws IllegalStateException if the host has already saved its state,
        // unlike the commitAllowingStateLoss used in CustomDialogFragment.
        ft.commit();
    }
}
