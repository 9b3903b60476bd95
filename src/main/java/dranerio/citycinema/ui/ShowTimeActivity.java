/*
 * Shows the show times of one movie at one venue on one date, and hands the chosen show to the
 * class-selection screen. onCreate reads the GlobalItem passed in the "data" extra and fills the
 * header with the movie name, venue, language, rating, date and poster. It then requests the show
 * times with the venue, movie and show date, and puts the parsed list into the ListView. Tapping a
 * row copies that show's fields into the same GlobalItem and starts TheatreClassActivity with it.
 * Every failure, from an empty list to a network error, is reported through one shared
 * CustomDialogFragment.
 */
package dranerio.citycinema.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import dranerio.citycinema.ui.adapter.ShowTimeAdapter;
import dranerio.citycinema.ui.dto.GlobalItem;
import dranerio.citycinema.ui.dto.Item;
import dranerio.citycinema.ui.dto.ShowTimeItem;
import dranerio.citycinema.ui.http.AsyncHttpClient;
import dranerio.citycinema.ui.http.AsyncHttpResponseHandler;
import dranerio.citycinema.ui.parser.DataParser;
import dranerio.citycinema.ui.utils.ImageLoader;
import dranerio.citycinema.ui.utils.LogUtils;
import dranerio.citycinema.ui.utils.Urls;

public class ShowTimeActivity extends BaseActivity implements CustomDialogFragment.CustomDialogListener {
    private static final String TAG = LogUtils.makeLogTag(ShowTimeActivity.class);
    /**
     * Dialog helper that shows every alert in this activity; it is built in onCreate with the
     * support fragment manager, so it must not be used before onCreate runs.
     */
    CustomDialogFragment cdf;
    private ArrayList<Item> _list;
    /**
     * The selection carried between screens: read here for the header and the request, then
     * changed in place by the item click and passed on.
     */
    private GlobalItem _gItem;
    private ImageLoader imageLoader;
    private ShowTimeAdapter adapter = null;
    private ListView listView;
    /**
     * Taken from the "fromScreen" extra; Bundle.getInt returns 0 when that key is absent.
     */
    private int reqFrom = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutView(R.layout.showtime_list_layout);
        screenTracker(this.getResources().getString(R.string.show_time_screen));
        cdf = new CustomDialogFragment(getSupportFragmentManager());
        // The activity depends on this extra, because the header, the request and the click
        // handler all dereference _gItem.
        _gItem = (GlobalItem) getIntent().getSerializableExtra("data");
        reqFrom = getIntent().getExtras().getInt("fromScreen");
        imageLoader = new ImageLoader(getApplicationContext());
        _list = new ArrayList<Item>();
        listView = (ListView) findViewById(R.id.lvCommon);
        listView.setOnItemClickListener(onItemClickListener);
        TextView itemname = (TextView) findViewById(R.id.tvMovieName);
        TextView itemCinema = (TextView) findViewById(R.id.tvCinema);
        TextView itemlang = (TextView) findViewById(R.id.tvLanguage);
        TextView itemcert = (TextView) findViewById(R.id.tvCertificate);
        TextView tvlistviewHeader2 = (TextView) findViewById(R.id.tvlistviewHeader2);
        ImageView imgM = (ImageView) findViewById(R.id.imgM);
        itemname.setText(_gItem.moviename);
        itemCinema.setText(_gItem.venuename);
        itemlang.setText("Language : " + _gItem.lang);
        itemcert.setText("Rating : " + _gItem.certificate);
        tvlistviewHeader2.setText("Show Date : " + _gItem.daydate);
        imgM.setTag(_gItem.imgURL);
        int loader = R.drawable.loading;
        // The loading drawable stands in as a placeholder while the poster for imgURL is fetched.
        imageLoader.DisplayImage(_gItem.imgURL, loader, imgM);
        // The request starts only after listView and its click listener are set up, because the
        // success callback puts its adapter straight onto listView.
        loadDATA();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The screen view is sent again on each resume, so coming back from the next screen is
        // counted; on first launch this adds to the one sent from onCreate.
        screenTracker(getResources().getString(R.string.show_time_screen));
    }


    /**
     * Fetches the show times with one GET and moves through the handler's callbacks: onStart shows
     * the progress view, onSuccess or onFailure fills the list or raises an alert, and onFinish
     * hides the progress view.
     */
    private void loadDATA() {
        try {
            // The venue id, movie id and show date are passed to Urls.getTimeURL in this order.
            String[] arr = {_gItem.venueid, _gItem.movieid, _gItem.showdate};
            LogUtils.LOGD(TAG, Urls.getTimeURL(getApplicationContext(), arr));

            AsyncHttpClient client = new AsyncHttpClient();
            client.get(getApplicationContext(), Urls.getTimeURL(getApplicationContext(), arr),
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onStart() {
                            showProgressView();
                            super.onStart();
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            hideProgressView();
                        }

                        @Override
                        public void onSuccess(String content) {
                            try {
                                if (content != null) {
                                    // Each returned element is later cast to ShowTimeItem by the
                                    // click handler.
                                    ArrayList<Item> list = DataParser.showtime(content);
                                    super.onSuccess(content);
                                    // An empty list leaves the ListView as it was and shows the
                                    // time_error1 alert instead.
                                    if (list.size() != 0) {
                                        adapter = new ShowTimeAdapter(ShowTimeActivity.this, R.layout.common_list_item_layout, list, 1);
                                        listView.setAdapter(adapter);
                                        adapter.clearFilter();
                                    } else {
                                        cdf.setContent(R.string.dialog_title_alert, R.string.time_error1, false, true);
                                    }
                                } else {
                                    cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
                                }
                            } catch (IndexOutOfBoundsException e) {
                                LogUtils.LOGD(TAG, "error in show time parser", e);
                                cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
                            }
                            super.onSuccess(content);
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            if (content != null) {
                                // A body that equals "STO" after trimming gets the timeout
                                // message; any other body, or none, gets the default error.
                                if (content.trim().equals("STO"))
                                    cdf.setContent(R.string.dialog_title_alert, R.string.timeout_error, false, true);
                                else
                                    cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
                            } else
                                cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
                            super.onFailure(error, content);
                        }
                    });
        } catch (Exception e) {
            cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
        }
    }

    /**
     * Turns a tapped row into the next screen's input by writing the show's ids, names and times
     * into _gItem.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            try {
                // A row that is not a ShowTimeItem throws ClassCastException, which the catch
                // below shows as an alert.
                ShowTimeItem _item = (ShowTimeItem) listView.getItemAtPosition(position);

                // _gItem is changed in place, so a later tap overwrites the fields written by an
                // earlier one.
                _gItem.eventid = _item.eid;
                _gItem.showtime = _item.time;

                _gItem.theatreid = _item.id;
                _gItem.theatrename = _item.name;
                _gItem.showid = _item.sid;
                _gItem.showdesc = _item.sname;
                _gItem.showdatetime = _item.stime;

                Intent intent = new Intent(ShowTimeActivity.this, TheatreClassActivity.class);
                intent.putExtra("data", _gItem);
                // This screen passes the value 1 as "fromScreen" to the next activity.
                intent.putExtra("fromScreen", 1);
                startActivity(intent);
            } catch (Exception e) {
                cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, false);
            }
        }
    };

    @Override
    public void onDialogPositiveClick(DialogFragment dialog, int tagid) {

    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog, int tagid) {

    }
}
