/*
 * Lets the user enter an offer code for a show, posts it to the apply-offer endpoint and then
 * opens the seat layout screen. The show item comes in the "data" extra and is passed on both when
 * the user skips and when the offer is accepted. Skipping sends "fromofferpage" "0" and the item's
 * MaxTxts as requested seats. An accepted code sends "1", "0" requested seats and the values the
 * server returned. Every error path shows an alert through one shared CustomDialogFragment and
 * hides the progress view; an accepted code finishes the activity instead.
 */
package dranerio.citycinema.ui.widget;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import dranerio.citycinema.ui.BaseActivity;
import dranerio.citycinema.ui.CustomDialogFragment;
import dranerio.citycinema.ui.R;
import dranerio.citycinema.ui.SeatLayoutActivity;
import dranerio.citycinema.ui.dto.GlobalItem;
import dranerio.citycinema.ui.dto.applyofferItem;
import dranerio.citycinema.ui.http.AsyncHttpClient;
import dranerio.citycinema.ui.http.AsyncHttpResponseHandler;
import dranerio.citycinema.ui.parser.JSONParser;
import dranerio.citycinema.ui.utils.LogUtils;
import dranerio.citycinema.ui.utils.Urls;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the dialog listener so alert button clicks come back through onDialogPositiveClick
 * and onDialogNegativeClick with the tag id given to setContent.
 */
public class OfferActivity extends BaseActivity implements
        CustomDialogFragment.CustomDialogListener {

    EditText edt_offer_code;
    private String OfferDesc;
    private String TCUrl;
    CustomDialogFragment cdf ;
    /**
     * Read once in onCreate. The skip and apply paths dereference it, and its eventid and venueid
     * are sent in the request.
     */
    private GlobalItem _gItem;
    private static final String TAG = LogUtils
            .makeLogTag(OfferActivity.class);
    public  String fromofferpage;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setLayoutView(R.layout.offer_activity);

        // A single dialog holder is reused for every alert on this screen.
        cdf = new CustomDialogFragment(getSupportFragmentManager());

         Intent intent =  getIntent();
         _gItem = (GlobalItem) intent.getSerializableExtra("data");

        // OfferDesc becomes the title text and TCUrl is the address the terms link opens.
        Bundle b = getIntent().getExtras();
         OfferDesc = b.getString("OfferDesc");
         TCUrl = b.getString("TCUrl");

        edt_offer_code = (EditText) findViewById(R.id.edt_offer_code);
        Button btn_apply = (Button) findViewById(R.id.btn_apply);
        RobotoTextView txt_offer_title = (RobotoTextView) findViewById(R.id.txt_offer_title);
        RobotoTextView txt_skip = (RobotoTextView) findViewById(R.id.txt_skip);
        RobotoTextView txt_terms = (RobotoTextView) findViewById(R.id.txt_terms);


        txt_offer_title.setText(OfferDesc);

        txt_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip path: marks the seat screen as not coming from an applied offer and passes
                // MaxTxts as the seat count.
                Intent intent = new Intent(OfferActivity.this, SeatLayoutActivity.class);
                intent.putExtra("fromofferpage", "0");
                intent.putExtra("data", _gItem);
                intent.putExtra("reqSeats", _gItem.MaxTxts);
                startActivity(intent);
                // Finishing removes this screen, so going back from the seat layout does not
                // return here.
                finish();

            }
        });

        btn_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A whitespace-only code such as "   " fails the trimmed check and shows the
                // empty-code alert instead of sending a request.
                if (!edt_offer_code.getText().toString().equals("") && !TextUtils.isEmpty(edt_offer_code.getText().toString().trim())) {
                    loadData1();
                } else {
                    cdf.setContent(R.string.dialog_title_alert, R.string.offer_code_empty, false,
                            false);
                }
            }
        });

        txt_terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The terms URL is opened by whatever app handles ACTION_VIEW for it.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(TCUrl));
                startActivity(i);
            }
        });


    }

     /**
      * Filled from the parsed response in onSuccess and forwarded as extras when the offer is
      * accepted.
      */
     String code;
     String datatosend;
     String MinTkt;
     String status ;
     String  status_message;



    /**
     * Builds the JSON body and posts it asynchronously. If the event or venue id is not numeric,
     * Integer.valueOf throws. The outer catch then shows the default error before any request is
     * sent.
     */
    private void loadData1() {


        try {

            AsyncHttpClient client = new AsyncHttpClient();


            JSONObject jsonParams = new JSONObject();

            // All spaces are removed, not only the outer ones, so "AB 12" is sent as "AB12".
            String offercode = edt_offer_code.getText().toString().replace(" ", "");
            jsonParams.put("Code", offercode);
            jsonParams.put("DeviceType", Urls.strVersion);
            jsonParams.put("EventId",Integer.valueOf(_gItem.eventid));
            jsonParams.put("VenueId",Integer.valueOf(_gItem.venueid));

            StringEntity entity = new StringEntity(jsonParams.toString());

            // The body is sent with the application/json content type, and the result arrives in
            // the handler callbacks below.
            client.post(getApplicationContext(), Urls.getApplyOfferURL(getApplicationContext()), entity, "application/json",
                    new AsyncHttpResponseHandler() {


                        @Override
                        public void onStart() {
                            // Initiated the request
                            showProgressView();
                            // The progress view stays visible until an error path hides it or the
                            // activity finishes.
                            super.onStart();
                        }

                        @Override
                        public void onFinish() {
                            // Completed the request (either success or failure)
                            super.onFinish();
                        }

                        @Override
                        public void onSuccess(String content) {
                            try {
                                LogUtils.LOGD(TAG, content);
                                if (content != null) {

                                    JSONParser.applyoffer(content);
                                    super.onSuccess(content);
                                    // Only the first parsed item is used. An empty list throws
                                    // IndexOutOfBoundsException, which ends in the default error
                                    // alert.
                                    applyofferItem applyoffer = JSONParser.applyoffer(content.toString()).get(0);

                                    // String.valueOf turns a null field into the text "null", so
                                    // every extra below is non-null.
                                    code= String.valueOf(applyoffer.getCode());
                                    datatosend = String.valueOf(applyoffer.getData());
                                    MinTkt =String.valueOf(applyoffer.getMinTkt());
                                    status= String.valueOf(applyoffer.getStatus());
                                    status_message = String.valueOf(applyoffer.getStatusMessage());

                                    // Status is compared as text. A boolean true from the parser
                                    // becomes "true" and takes the success branch.
                                    if(status.equals("true")){

                                        Intent intent = new Intent(OfferActivity.this, SeatLayoutActivity.class);
                                        intent.putExtra("data", _gItem);
                                        intent.putExtra("fromofferpage", "1");
                                        // Requested seats are "0" on this path. MinTkt, code and
                                        // datatosend carry the offer's terms to the seat screen.
                                        intent.putExtra("reqSeats", "0");
                                        intent.putExtra("MinTkt", MinTkt);
                                        intent.putExtra("code", code);
                                        intent.putExtra("datatosend", datatosend);
                                        intent.putExtra("status", status);
                                        intent.putExtra("status_message", status_message);
                                        startActivity(intent);
                                        finish();



                                    }
                                    else
                                    {

                                        // This alert has tag 1, so confirming it clears the code
                                        // field through onDialogPositiveClick.
                                        cdf.setContent(R.string.dialog_title_alert,status_message, true,
                                                false,false,1);

                                        hideProgressView();
                                    }

                                } else {
                                    // A null body is treated as a generic failure.
                                    cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false,
                                            true);

                                    hideProgressView();
                                }


                            } catch (IndexOutOfBoundsException e) {

                                cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false,
                                        true);

                                hideProgressView();

                            } catch (JSONException e) {
                                e.printStackTrace();
                                cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false,
                                        true);

                                hideProgressView();
                            }

                            super.onSuccess(content);
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            if (content != null) {
                                // A body of exactly "STO", ignoring surrounding whitespace,
                                // selects the timeout message. Any other body gets the default
                                // error.
                                if (content.trim().equals("STO")) {
                                    cdf.setContent(R.string.dialog_title_alert,
                                            R.string.timeout_error, false, true);

                                } else {
                                    cdf.setContent(R.string.dialog_title_alert,
                                            R.string.default_error, false, true);

                                }
                                LogUtils.LOGD(TAG, content, error);
                            } else {
                                cdf.setContent(R.string.dialog_title_alert,
                                        R.string.default_error, false, true);

                                LogUtils.LOGD(TAG, "null", error);
                            }

                            // Runs for every failure, so the progress view never stays up after an
                            // error.
                            hideProgressView();

                            super.onFailure(error, content);
                        }
                    });
        } catch (Exception e) {
            cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false,
                    true);
            hideProgressView();
        }

    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog, int tagid) {
        // Only the rejected-code alert (tag 1) is handled: the field is cleared for a new attempt.
        // Other tags leave the dialog as it is.
        if (tagid == 1) {

            edt_offer_code.setText("");
            dialog.dismiss();
        }

    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog, int tagid) {
        // For tag 1 the dialog is closed but the entered code is kept.
        if (tagid == 1) {

            dialog.dismiss();
        }
    }

}
