/*
 * Fetches the server's details for the booking passed in the "data" extra and binds the first
 * returned item into the summary table. The proceed button stays disabled until that reply
 * supplies the "u" and "ru" values, which are then forwarded with the booking to WebViewActivity.
 * The back key, the action-bar back button and the cancel button all open the same confirmation
 * dialog. A positive answer to it calls abortTrans, which clears the stored PREVIOUSTID preference
 * and closes the screen once the server replies successfully. The fields stru, strru and
 * selectedSeat are written only by the load callback and are read by the proceed listener.
 */
package dranerio.citycinema.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

import dranerio.citycinema.ui.dto.DetailItem;
import dranerio.citycinema.ui.dto.GlobalItem;
import dranerio.citycinema.ui.http.AsyncHttpClient;
import dranerio.citycinema.ui.http.AsyncHttpResponseHandler;
import dranerio.citycinema.ui.parser.DataParser;
import dranerio.citycinema.ui.utils.LogUtils;
import dranerio.citycinema.ui.utils.Preferences;
import dranerio.citycinema.ui.utils.Urls;
import dranerio.citycinema.ui.utils.Utils;

/**
 * This screen shows the order summary for the transaction in GlobalItem.transId and either
 * proceeds to payment in WebViewActivity or aborts the transaction after confirmation.
 */
public class BookingInfoActivity extends BaseActivity implements CustomDialogFragment.CustomDialogListener {

    /**
     * Tag under which loadData1 logs the raw server response.
     */
    private static final String TAG = LogUtils.makeLogTag(BookingInfoActivity.class);

    /**
     * Booking received in the "data" extra; it supplies transId, venueid, venuename and
     * certificate, and is passed on to the payment screen as it stands.
     */
    private GlobalItem _gItem;

    /**
     * Single dialog used both for error messages and for the cancel confirmation; the confirmation
     * is opened with 1 as its last argument, the tag value that onDialogPositiveClick acts on.
     */
    CustomDialogFragment cdf;

    /**
     * Set only when the server reply has non-empty seat text; otherwise it stays null, and Java
     * string concatenation writes "null" into the tracking label.
     */
    private String selectedSeat;

    /**
     * Read from the "Charges" extra in onCreate; Bundle.getDouble yields 0.0 when that key is
     * absent.
     */
    double Charges = 0;

    /**
     * Copied from the u and ru fields of the first detail item; both stay null until a load
     * succeeds, which is why the proceed button starts disabled.
     */
    private String stru, strru;

    private ArrayList<DetailItem> _list;

    /**
     * Used by abortTrans to remove the PREVIOUSTID entry after a successful abort.
     */
    private Preferences pref;

    /**
     * Builds a comma-separated analytics label from the booking and the seat, for example "Movie
     * Name :X,Show Date & time :Y,...". It then starts WebViewActivity with the booking, u and ru,
     * and finishes this activity so it is no longer on the back stack.
     */
    private View.OnClickListener onClickProceedButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String action = "Movie Name :"+_gItem.moviename +","+"Show Date & time :"+_gItem.showdatetime+","+"Venue Name :"+_gItem.venuename+","+"Selected Seats :"+selectedSeat;
            eventTracker(getResources().getString(R.string.order_summary),action);
            Intent _iWebView = new Intent(BookingInfoActivity.this, WebViewActivity.class);
            _iWebView.putExtra("data", _gItem);
            _iWebView.putExtra("u", stru);
            _iWebView.putExtra("ru", strru);
            startActivity(_iWebView);
            finish();
        }
    };

    /**
     * Cancelling asks for confirmation instead of aborting at once; only a positive answer on tag
     * 1 reaches abortTrans.
     */
    private View.OnClickListener onClickCancelButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            cdf.setContent(R.string.dialog_title_alert, R.string.cancel_alert, true, false, false, 1);
        }
    };


    /**
     * Order matters here: cdf must exist before the offline branch shows a dialog, and _gItem must
     * be read before loadData1 uses its transId. The launching intent is expected to carry extras,
     * since getExtras() is dereferenced directly.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setLayoutView(R.layout.book_info_layout);
        screenTracker(getResources().getString(R.string.order_summary));
        cdf = new CustomDialogFragment(getSupportFragmentManager());

        this._gItem = (GlobalItem) getIntent().getSerializableExtra("data");

        this.Charges = getIntent().getExtras().getDouble("Charges");

        this.pref = new Preferences(getApplicationContext());

        Button btnProceed = (Button) findViewById(R.id.btnProceed);
        Button btnCancel = (Button) findViewById(R.id.btnCancel);

        btnProceed.setOnClickListener(this.onClickProceedButton);
        btnCancel.setOnClickListener(this.onClickCancelButton);
        // Re-enabled only in the load success path, after stru and strru have been assigned.
        btnProceed.setEnabled(false);


        // When offline, no data is loaded, so the fields stay empty and the proceed button stays
        // disabled, as it does until the details (with "u" and "ru") arrive.
        if (!Utils.isOnline(this)) {

            // Offline, only an error dialog appears; no request is made and no retry is scheduled
            // here.
            cdf.setContent(R.string.dialog_title_alert, R.string.connection_error, false, true);
        } else {
            this.loadData1();
        }
    }

    /**
     * Reports the screen view each time the activity comes back to the foreground, not only when
     * it is first created.
     */
    @Override
    protected  void onResume()
    {
        super.onResume();
        screenTracker(getResources().getString(R.string.order_summary));
    }

    /**
     * Sends one GET for the transaction, shows progress while it runs, and on success parses the
     * reply with DataParser.Trans and binds only the first item.
     */
    private void loadData1() {

        // The transaction details are fetched by transId alone.
        String[] arr = {this._gItem.transId};

        AsyncHttpClient client = new AsyncHttpClient();

        // The progress view is shown in onStart and hidden in onFinish; the error branches also
        // hide it explicitly before or alongside showing a dialog.
        client.get(getApplicationContext(), Urls.getTransURL(getApplicationContext(), arr), new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                showProgressView();
                super.onStart();
            }

            @Override
            public void onFinish() {
                hideProgressView();
                super.onFinish();
            }

            @Override
            public void onSuccess(String content) {
                // The outer catch turns any exception during parsing or binding into the default
                // error dialog, for example a null list from the parser or a missing view; the
                // proceed button then stays disabled.
                try {
                    if (content != null) {
                        try {
                            LogUtils.LOGD(TAG, content);
                            ArrayList<DetailItem> list = DataParser.Trans(content);
                            super.onSuccess(content);

                            // An empty result list gets the same default error, and stru and strru
                            // remain null.
                            if (list.size() > 0) {
                                // Setting Data
                                DetailItem itm = list.get(0);

                                stru = itm.u;
                                strru = itm.ru;
                                // Enabled only after both payment values have been copied, so the
                                // proceed listener never runs before a reply has been bound.
                                findViewById(R.id.btnProceed).setEnabled(true);

                                // Movie
                                TextView tvMovieName = (TextView) findViewById(R.id.tvMovieName);

                                // Theater
                                TextView tvVenueName = (TextView) findViewById(R.id.tvVenueName);
                                TextView tvTheatreName = (TextView) findViewById(R.id.tvTheatreName);

                                // Show
                                TextView tvShowDate = (TextView) findViewById(R.id.tvShowDate);
                                TextView tvShowTime = (TextView) findViewById(R.id.tvShowTime);
                                TextView tvLevelName = (TextView) findViewById(R.id.tvLevelName);

                                // Tickets
                                TextView tvTotTkts = (TextView) findViewById(R.id.tvTotalTkts);
                                TextView tvSelSeat = (TextView) findViewById(R.id.tvSelSeats);


                                // Ticket Rate
                                TextView tvTktRt = (TextView) findViewById(R.id.tvTktRt);

                                // Discount
                                TextView tvDiscountAmt = (TextView) findViewById(R.id.tvDiscountAmt);
                                TextView txt_discount_title = (TextView) findViewById(R.id.txt_discount_title);

                                // charges
                                TextView tvSPVal = (TextView) findViewById(R.id.tvSPVal);

                                // totals
                                TextView tvSTVal = (TextView) findViewById(R.id.tvSTVal);

                                // Rating
                                TextView lblRating =(TextView) findViewById(R.id.lbl_rating);
                                TextView txtRating =(TextView) findViewById(R.id.txt_rating);

                                // The label text is fixed in code, and the rating value comes from
                                // the booking extra, not from the server reply.
                                lblRating.setText("Rating :");
                                txtRating.setText(_gItem.certificate);

					/* Binding */
                                tvMovieName.setText(itm.mov);
                                tvVenueName.setText(_gItem.venuename);
                                tvTheatreName.setText(itm.scr);

                                tvShowDate.setText(itm.date);
                                tvShowTime.setText(itm.time);
                                tvLevelName.setText(itm.lvl);

                                tvTotTkts.setText(itm.tkts);

                                // The seat row is shown only for non-empty seat text; the sv check
                                // further down can still hide it afterwards.
                                if (!TextUtils.isEmpty(itm.seat)) {
                                    selectedSeat = itm.seat;
                                    tvSelSeat.setText(itm.seat);
                                    TableRow trSelSeat = (TableRow) findViewById(R.id.trSelSeat);
                                    View vSelSeat = findViewById(R.id.vSelSeat);
                                    trSelSeat.setVisibility(View.VISIBLE);
                                    vSelSeat.setVisibility(View.VISIBLE);

                                } else {
                                    TableRow trSelSeat = (TableRow) findViewById(R.id.trSelSeat);
                                    View vSelSeat = findViewById(R.id.vSelSeat);
                                    trSelSeat.setVisibility(View.GONE);
                                    vSelSeat.setVisibility(View.GONE);
                                }
                                View viewDiscountAmt = findViewById(R.id.viewDiscountAmt);
                                // The discount row is hidden only for empty text or the exact
                                // string "0"; a value such as "0.00" still shows, prefixed by the
                                // currency string.
                                if( TextUtils.isEmpty(itm.discountamt) || itm.discountamt.equals("0")){
                                            tvDiscountAmt.setVisibility(View.GONE);
                                            txt_discount_title.setVisibility(View.GONE);
                                            viewDiscountAmt.setVisibility(View.GONE);
                                }
                                else{
                                            tvDiscountAmt.setVisibility(View.VISIBLE);
                                            txt_discount_title.setVisibility(View.VISIBLE);
                                            viewDiscountAmt.setVisibility(View.VISIBLE);
                                            // Appending the char ' ' to a String inserts a single
                                            // space, the same as " " in the lines below.
                                            tvDiscountAmt.setText(getString(R.string.Rs) + ' ' + itm.discountamt);
                                }
                                tvTktRt.setText(getString(R.string.Rs) + " " + itm.rate);
                                tvSPVal.setText(getString(R.string.Rs) + " " + itm.conv);


                                tvSTVal.setText(getString(R.string.Rs) + " " + itm.totamt);


                                // An lv flag of 0 hides the level row; any other value leaves it
                                // as the layout defines it.
                                if (itm.lv == 0) {

                                    TableRow trLevlDesc = (TableRow) findViewById(R.id.trLevlDesc);
                                    View vLevlDesc = findViewById(R.id.vLevlDesc);
                                    trLevlDesc.setVisibility(View.GONE);
                                    vLevlDesc.setVisibility(View.GONE);
                                }

                                // This check runs after the seat-text branch, so sv == 0 hides the
                                // seat row even when seat text was set and made visible above.
                                if (itm.sv == 0) {
                                    TableRow trSelSeat = (TableRow) findViewById(R.id.trSelSeat);
                                    View vSelSeat = findViewById(R.id.vSelSeat);
                                    trSelSeat.setVisibility(View.GONE);
                                    vSelSeat.setVisibility(View.GONE);
                                }
                            } else {
                                cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
                                hideProgressView();
                            }
                        } catch (IndexOutOfBoundsException iobe) {
                            cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
                            hideProgressView();
                        }
                    } else {
                        cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
                        hideProgressView();
                    }
                } catch (Exception e) {
                    cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
                    hideProgressView();
                }
                super.onSuccess(content);
            }

            @Override
            public void onFailure(Throwable error, String content) {

                // Only a body that equals "STO" after trimming gets the timeout message; any other
                // body, including null, gets the default error.
                if (content != null) {
                    if (content.trim().equals("STO"))
                        cdf.setContent(R.string.dialog_title_alert, R.string.timeout_error, false, true);
                    else
                        cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
                } else
                    cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);

                hideProgressView();

                super.onFailure(error, content);
            }
        });
    }

    /**
     * Does not call super, so the back key never closes the screen directly; it opens the cancel
     * confirmation instead.
     */
    @Override
    public void onBackPressed() {
        cdf.setContent(R.string.dialog_title_alert, R.string.cancel_alert, true, false, false, 1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActionBarBackButtonPress() {
        cdf.setContent(R.string.dialog_title_alert, R.string.cancel_alert, true, false, false, 1);
    }

    /**
     * This asks the server to abort the transaction for this venue and transId, then closes the
     * screen only on success.
     */
    private void abortTrans() {
        // Venue ID, transaction ID and the fixed value "5" are passed in this order to
        // Urls.getAbtTransURL.
        String[] _arr = {this._gItem.venueid, this._gItem.transId, "5" };
        AsyncHttpClient _client = new AsyncHttpClient();
        _client.get(this, Urls.getAbtTransURL(getApplicationContext(), _arr), new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                showProgressView();
                super. onStart();
            }

            // Progress is not hidden here: the success path finishes the activity, and the failure
            // path hides progress itself in onFailure.
            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                // PREVIOUSTID is removed only after the server has accepted the abort, and the
                // screen then closes.
                pref.removePref("PREVIOUSTID");
                finish();
            }

            @Override
            public void onFailure(Throwable error, String content) {

                // Same mapping as the load failure: a trimmed "STO" body gives the timeout
                // message, and anything else, including null, gives the default error.
                if (content != null) {
                    if (content.trim().equals("STO"))
                        cdf.setContent(R.string.dialog_title_alert, R.string.timeout_error, false, true);
                    else
                        cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
                } else
                    cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);

                hideProgressView();
                super.onFailure(error, content);
            }
        });
    }

    /**
     * Only tag 1, the cancel confirmation, triggers an action; a positive click on an error dialog
     * does nothing here.
     */
    @Override
    public void onDialogPositiveClick(DialogFragment dialog, int tagid)
    {
        if (tagid == 1)
            abortTrans();
    }

    /**
     * A negative answer on any dialog just hides the progress view and leaves the transaction
     * open.
     */
    @Override
    public void onDialogNegativeClick(DialogFragment dialog, int tagid)
    {
        hideProgressView();
    }
}
