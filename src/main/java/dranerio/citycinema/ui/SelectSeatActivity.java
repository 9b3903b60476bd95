/*
 * Lets the user choose a ticket quantity for the selected show and opens a booking transaction on
 * the server. onCreate reads the shared GlobalItem and the "maxtkts" limit, fills the show summary
 * and poster, and wires the minus, plus and proceed buttons. Proceed joins 25 values with "|" and
 * posts them as parameter "d". The first parsed row of the reply either signals an error or
 * supplies the transaction ids, which are kept in _gItem and in the preference "PREVIOUSTID". Next
 * the user reaches the seat layout, the booking summary, or a terms dialog: accepting (tag 1)
 * continues to the summary and cancelling calls abortTrans, which clears "PREVIOUSTID" and closes
 * the screen.
 */
package dranerio.citycinema.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import dranerio.citycinema.ui.dto.CommonItems;
import dranerio.citycinema.ui.dto.GlobalItem;
import dranerio.citycinema.ui.http.AsyncHttpClient;
import dranerio.citycinema.ui.http.AsyncHttpResponseHandler;
import dranerio.citycinema.ui.http.RequestParams;
import dranerio.citycinema.ui.parser.DataParser;
import dranerio.citycinema.ui.utils.ImageLoader;
import dranerio.citycinema.ui.utils.LogUtils;
import dranerio.citycinema.ui.utils.Preferences;
import dranerio.citycinema.ui.utils.Urls;
import dranerio.citycinema.ui.utils.Utils;
import dranerio.citycinema.ui.widget.RobotoTextView;

public class SelectSeatActivity extends BaseActivity implements CustomDialogFragment.CustomDialogListener {

    private static final String TAG = LogUtils.makeLogTag(SelectSeatActivity.class);


    /**
     * Holds the quantity as text; the buttons parse it and the booking request and seat layout
     * read it.
     */
    private TextView tvQty;
    private GlobalItem _gItem;

    /**
     * Preference store used for the logged-in id and email and for the pending transaction id
     * "PREVIOUSTID".
     */
    Preferences pref;


    private CustomDialogFragment cdf;

    /**
     * Upper limit for the quantity, from extra "maxtkts"; Bundle.getInt gives 0 when it is absent,
     * and then plus never increments.
     */
    int max_txts=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutView(R.layout.select_seat_layout);
        setTitle("select seat");
        screenTracker(getResources().getString(R.string.seat_selection_screen));
        cdf = new CustomDialogFragment(getSupportFragmentManager());

        pref = new Preferences(this);
        _gItem = (GlobalItem) getIntent().getSerializableExtra("data");
        max_txts = getIntent().getExtras().getInt("maxtkts");

        RobotoTextView tvlistMovieName = (RobotoTextView) findViewById(R.id.tvlistMovieName);
        RobotoTextView tvlistDate = (RobotoTextView) findViewById(R.id.tvlistDate);
        RobotoTextView tvlistShowTime = (RobotoTextView) findViewById(R.id.tvlistShowTime);
        RobotoTextView tvlistScreenName = (RobotoTextView) findViewById(R.id.tvlistScreenName);
        RobotoTextView tvlistCinema = (RobotoTextView) findViewById(R.id.tvlistCinema);
        RobotoTextView tvlistRating = (RobotoTextView) findViewById(R.id.tvlistRating);

        ImageView imgM = (ImageView) findViewById(R.id.imgM);

        Button btnMinus = (Button) findViewById(R.id.btnMinus);
        Button btnPlus = (Button) findViewById(R.id.btnPlus);

        Button btnProceed = (Button) findViewById(R.id.btnProceed);

        tvQty = (TextView) findViewById(R.id.tvSeat);

        tvlistMovieName.setText(_gItem.moviename);
        tvlistDate.setText("Show Date : " + _gItem.daydate);
        tvlistShowTime.setText("Show Time : " + _gItem.showtime);
        tvlistScreenName.setText(_gItem.theatrename);
        tvlistCinema.setText(_gItem.venuename);
        tvlistRating.setText("Rating : " + _gItem.certificate);

        // Image Loader

        ImageLoader imageLoader = new ImageLoader(getApplicationContext());
        // The poster URL is set as the view's tag before DisplayImage is called with the loading
        // drawable as placeholder.
        imgM.setTag(_gItem.imgURL);
        int loader = R.drawable.loading;
        imageLoader.DisplayImage(_gItem.imgURL, loader, imgM);

        btnMinus.setOnClickListener(onClickMinus);
        btnPlus.setOnClickListener(onClickPlus);
        btnProceed.setOnClickListener(onClickProceed);
    }

    @Override
    protected void onResume() {
        super.onResume();
        screenTracker(getResources().getString(R.string.seat_selection_screen));
    }

    private View.OnClickListener onClickMinus = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // The quantity never drops below 1: a value of 3 becomes 2, and a value of 1 stays
                // 1.
                int currQty = Integer.parseInt(tvQty.getText().toString());

                if (currQty > 1) {
                    --currQty;
                }

                tvQty.setText(String.valueOf(currQty));
            } catch (NumberFormatException e) {
                // Text that is not an integer leaves the quantity as it is and shows the generic
                // alert.
                cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, false);

            } catch (Exception e) {
                cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, false);

            }
        }
    };

    private View.OnClickListener onClickProceed = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LogUtils.LOGD("_gItem.param21", _gItem.selmode);

            // Each press starts a new booking request with the current quantity.
            loadData1();
        }
    };

    private View.OnClickListener onClickPlus = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                int currQty = Integer.parseInt(tvQty.getText().toString());
                // Increments only while below max_txts: with a limit of 4, a value of 3 becomes 4
                // and a value of 4 stays 4.
                if (currQty < max_txts) ++currQty;
                tvQty.setText(String.valueOf(currQty));
            } catch (NumberFormatException e) {
                cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, false);
            } catch (Exception e) {
                cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, false);
            }
        }
    };

    private void loadData1() {
        try {
            // The server reads the values by position, 25 in all; the quantity is ninth, and the
            // eighteenth is the ticket rate when adv is "1" and "0" otherwise, so a rate of "250"
            // with adv "1" puts "250" in both the eighteenth and nineteenth places.
            String[] arr = {_gItem.showdatetime, _gItem.eventid, Utils.getIPAddress(true), pref.getPref("LOGGEDINID"), pref.getPref("LOGGEDINEMAIL"), _gItem.lvlid,
                    "null", "null", tvQty.getText().toString(), "0", Urls.strVersion, _gItem.venueid, "0", "0", "Android", "0", _gItem.lvldesc, _gItem.adv.equals("1") ? _gItem.tktrate : "0",
                    _gItem.tktrate, _gItem.theatreid, _gItem.theatrename, _gItem.movieid, _gItem.moviename, _gItem.showid, _gItem.showdesc};

            // For example, values a, b, c would be joined into "a|b|c"; the whole string becomes
            // the single "d" parameter.
            String strFormatString = TextUtils.join("|", arr);

            LogUtils.LOGD(TAG, Urls.getABSURL(getApplicationContext()));
            LogUtils.LOGD(TAG, strFormatString);

            RequestParams requestParams = new RequestParams();
            requestParams.put("d", strFormatString);

            AsyncHttpClient client = new AsyncHttpClient();
            // onFinish does not hide the progress view here; each error branch and the failure
            // handler hide it themselves.
            client.post(Urls.getABSURL(getApplicationContext()), requestParams, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    showProgressView();
                    super.onStart();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }

                @Override
                public void onSuccess(String content) {

                    try {
                        LogUtils.LOGD(TAG, content);
                        if (content != null) {
                            // The exact reply "-2" is checked before any parsing and reports the
                            // theatre server alert.
                            if (content.equals("-2")) {

                                cdf.setContent(R.string.dialog_title_alert, R.string.theatre_server_error, false, true);
                                hideProgressView();
                            } else {

                                ArrayList<CommonItems> list = DataParser.BS1(content);

                                super.onSuccess(content);

                                if (list.size() != 0) {
                                    // Only the first row decides the outcome. "-1" in Field1 or
                                    // Field2 is a data error, and Field1 "0" is a seat error.
                                    // Otherwise Field1 is the transaction id and Field2 goes to
                                    // theatreTransId.
                                    if (list.get(0).getField2().equals("-1") || list.get(0).getField1().equals("-1")) {
                                        // error occured
                                        cdf.setContent(R.string.dialog_title_alert, R.string.data_error, false, true);
                                        hideProgressView();
                                    } else if (list.get(0).getField1().equals("0")) {
                                        // error occured
                                        cdf.setContent(R.string.dialog_title_alert, R.string.seat_error2, false, true);
                                        hideProgressView();

                                    } else {
                                        // Both ids are written into _gItem before any navigation,
                                        // so the seat layout, the summary and abortTrans all see
                                        // them.
                                        _gItem.theatreTransId = list.get(0).getField2();
                                        _gItem.transId = list.get(0).getField1();
                                        // The transaction id is also committed as "PREVIOUSTID",
                                        // so it persists after this activity closes until
                                        // abortTrans removes it.
                                        pref.setPref("PREVIOUSTID", list.get(0).getField1());
                                        pref.commit();
                                        // Field3 carries terms text; null, blank or the literal
                                        // "null" means there are no terms to accept.
                                        String msg = list.get(0).getField3();
                                        //Check TandC
                                        if (msg == null || msg.trim().equals("") || msg.trim().equals("null")) {


                                            // Only selmode "both" opens the seat layout; any
                                            // other mode goes on to the summary, as accepting terms
                                            // does. NO_HISTORY keeps the seat layout off the back
                                            // stack once it is left. The requested count is passed
                                            // as trimmed text.
                                            if (_gItem.selmode.equals("both")) {
                                                Intent intent = new Intent(SelectSeatActivity.this, SeatLayoutActivity.class);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                                intent.putExtra("data", _gItem);
                                                intent.putExtra("reqSeats", tvQty.getText().toString().trim());
                                                startActivity(intent);

                                            } else {
                                                // Calls the positive handler directly with tag 1,
                                                // the same path as accepting the terms dialog, so
                                                // the flow goes to BookingInfoActivity.
                                                onDialogPositiveClick(null, 1);
                                            }

                                        } else {
                                            // Shows the terms text with "I ACCEPT" and "CANCEL"
                                            // under tag 1; accepting reaches onDialogPositiveClick
                                            // and cancelling triggers abortTrans through
                                            // onDialogNegativeClick.
                                            cdf.setContent(R.string.dialog_title_alert, msg.trim(), true, false, true, 1, "I ACCEPT", "CANCEL");
                                            // get accept
                                        }
                                    }

                                } else {
                                    cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
                                    hideProgressView();
                                }
                            }

                        } else {
                            cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
                            hideProgressView();
                        }
                    } catch (IndexOutOfBoundsException e) {
                        // An IndexOutOfBoundsException, for example from reading the first row's
                        // fields, shows the generic alert and hides the progress view.
                        cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
                        hideProgressView();
                    }
                    super.onSuccess(content);
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    // Return a response on failures
                    if (content != null) {
                        // A trimmed "STO" body selects the timeout alert and any other body the
                        // generic one; either way the body and error are logged, and the progress
                        // view is hidden afterwards.
                        if (content.trim().equals("STO")) {
                            cdf.setContent(R.string.dialog_title_alert, R.string.timeout_error, false, true);

                        } else {
                            cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);

                        }
                        LogUtils.LOGD(TAG, content, error);

                    } else {
                        cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
                        LogUtils.LOGD(TAG, "null", error);

                    }

                    hideProgressView();
                    super.onFailure(error, content);
                }
            });
        } catch (Exception e) {
            // An exception while building the request, such as from reading the preferences or
            // _gItem, is reported without any network call.
            cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
            hideProgressView();
        }

    }

    @Override
    public void onDialogPositiveClick(android.support.v4.app.DialogFragment dialog, int tagid) {

        // Only tag 1 continues: it opens BookingInfoActivity with charges 0.0 and from 1, then
        // finishes so that back does not return to quantity selection.
        if (tagid == 1) {
            Intent intent = new Intent(this, BookingInfoActivity.class);
            intent.putExtra("Charges", 0.0);
            intent.putExtra("data", _gItem);
            intent.putExtra("from", 1);
            startActivity(intent);
            finish();
        }

    }

    @Override
    public void onDialogNegativeClick(android.support.v4.app.DialogFragment dialog, int tagid) {
        // Every negative click aborts, whatever tagid is, using the transaction id in _gItem.transId.
        hideProgressView();

        abortTrans();
    }

    private void abortTrans() {
        // The abort URL is built from the venue id, the transaction id stored on success, and the
        // fixed value "5".
        String[] arr = {_gItem.venueid, _gItem.transId, "5"};
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(this, Urls.getAbtTransURL(getApplicationContext(), arr), new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                showProgressView();
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                hideProgressView();
                // Only a successful abort clears "PREVIOUSTID" and closes the screen; on failure
                // the stored id remains and the user stays here with an alert.
                pref.removePref("PREVIOUSTID");
                finish();

            }

            @Override
            public void onFailure(Throwable error, String content) {
                // Return a response on failures
                if (content != null) {
                    if (content.trim().equals("STO")) {
                        // A trimmed "STO" body selects the timeout alert and anything else the
                        // generic alert, after which the progress view is hidden.
                        cdf.setContent(R.string.dialog_title_alert, R.string.timeout_error, false, true);

                    } else {
                        cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);

                    }
                } else {
                    cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);

                }
                hideProgressView();
                super.onFailure(error, content);
            }

        });
    }
}
