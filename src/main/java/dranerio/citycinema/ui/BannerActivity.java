/*
 * Shows a banner image from the "bannerimage" extra and routes the user when they tap the image or
 * the button. A non-empty "externalUrl" opens in a browser. Otherwise a GlobalItem with an
 * externalMid goes to ScheduleDateActivity. Anything else fetches advert data: a logged-out user
 * (no LOGGEDINID preference) goes there directly, while a logged-in user first posts a check
 * request whose reply decides whether to log out and continue. The advert reply stores small-ad
 * fields in Preferences and sends the user either to AdsActivity or to TicketNewActivity. Every
 * network or parse failure shows an alert through CustomDialogFragment.
 */
package dranerio.citycinema.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import dranerio.citycinema.ui.dto.GlobalItem;
import dranerio.citycinema.ui.http.AsyncHttpClient;
import dranerio.citycinema.ui.http.AsyncHttpResponseHandler;
import dranerio.citycinema.ui.http.RequestParams;
import dranerio.citycinema.ui.utils.LogUtils;
import dranerio.citycinema.ui.utils.Preferences;
import dranerio.citycinema.ui.utils.Urls;
import dranerio.citycinema.ui.utils.Utils;

public class BannerActivity extends FragmentActivity implements View.OnClickListener, CustomDialogFragment.CustomDialogListener {

    /**
     * The log tag is built from SplashScreenActivity, so this class logs under that name.
     */
    private static final String TAG = LogUtils.makeLogTag(SplashScreenActivity.class);
    private GlobalItem _gItem;
    private ImageView mBannerImage, mBannerClose;
    private TextView mBookTickets;
    private Preferences pref;
    private String imageUrl;
    private String externalUrl;
    private RelativeLayout mMainLayout;
    private CustomDialogFragment cdf;
    /**
     * Set to true when the browser is launched.
     */
    private boolean isBack;
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banner);
        screenTracker(getResources().getString(R.string.banner_screen));
        mBannerImage = (ImageView) findViewById(R.id.banner_container);
        mBookTickets = (TextView) findViewById(R.id.book_tickets);
        mMainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        cdf = new CustomDialogFragment(getSupportFragmentManager());

        // Without extras, imageUrl, externalUrl and _gItem stay null. The button then reads "book
        // tickets", and a tap falls through to closeOption.
        if (getIntent().getExtras() != null) {
            imageUrl = getIntent().getExtras().getString("bannerimage");
            externalUrl = getIntent().getExtras().getString("externalUrl");
            _gItem = (GlobalItem) getIntent().getSerializableExtra("data");
        }

        // TextUtils.isEmpty is true for both null and "", so either value selects the book-tickets
        // label.
        if (TextUtils.isEmpty(externalUrl)) {
            mBookTickets.setText(R.string.book_tickets);
        } else {
            mBookTickets.setText(R.string.click_here);
        }

        pref = new Preferences(this);
        mBannerImage.setOnClickListener(this);
        mBookTickets.setOnClickListener(this);

        // Picasso shows the placeholder while the image loads and also when the load fails. Any
        // exception thrown while setting up the request is only printed.
        try {
            Picasso.with(this)
                    .load(imageUrl)
                    .placeholder(R.drawable.img_placeholder)
                    .error(R.drawable.img_placeholder)
                    .into(mBannerImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        screenTracker(getResources().getString(R.string.banner_screen));
    }

    @Override
    public void onClick(View view) {
        // Both the image and the button run the same redirection.
        switch (view.getId()) {
            case R.id.banner_container:
                bannerRedirection();
                break;
            case R.id.book_tickets:
                bannerRedirection();
                break;
            default:
                break;
        }
    }

    private void closeOption() {
        try {
            // A missing LOGGEDINID preference means no user is logged in, so the check request is
            // skipped.
            if (pref.getPref("LOGGEDINID") == null) {
                loadAdvertDATA();
            } else {
                loadDATA2();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An external URL takes priority over externalMid. The check requires _gItem to be non-null
     * before externalMid is read, so a missing "data" extra ends up in closeOption.
     */
    private void bannerRedirection() {
        // check the external url value is there or not
        if (TextUtils.isEmpty(externalUrl)) {
            // Go for regular operation
            // check the mid having the values or not from API call for normal movie details
            if (_gItem != null && _gItem.externalMid != null && !TextUtils.isEmpty(_gItem.externalMid)) {
                // has values, go for schedule date screen
                scheduleDatePage();
            } else {
                // not having values, go for normal // close option button
                closeOption();
            }
        } else {
            // load the external url into the browser
            loadExternalUrl();
        }
    }

    private void scheduleDatePage() {
        // go for date and time screen
        Intent bookIntent = new Intent(this, ScheduleDateActivity.class);
        bookIntent.putExtra("data", _gItem);
        bookIntent.putExtra("reqfrom", 2); // Banner click
        bookIntent.putExtra("isBack", true);
        startActivity(bookIntent);
        // Finishing removes the banner from the back stack, so Back from the schedule screen does
        // not return here.
        finish();
    }

    private void loadExternalUrl() {
        isBack = true;
        // The banner stays open, so leaving the browser returns to it.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(externalUrl));
        startActivity(browserIntent);
    }

    private void loadDATA2() {
        try {
            String strVersion, strEmail, strUserDetails;
            strVersion = Urls.strVersion;
            strEmail = (pref.getPref("LOGGEDINEMAIL"));
            strUserDetails = (pref.getPref("USERDETAILS"));
            final String[] arr = new String[]{strVersion, strEmail, strUserDetails};
            // The three values are joined with "|", for example version V, email E and details D
            // become "V|E|D". The result is sent as the single "d" POST parameter.
            final String strFormatString = TextUtils.join("|", arr);
            LogUtils.LOGD(TAG, Urls.getCheckURL(getApplicationContext()));
            LogUtils.LOGD(TAG, strFormatString);

            RequestParams requestParams = new RequestParams();
            requestParams.put("d", strFormatString);

            AsyncHttpClient client = new AsyncHttpClient();
            client.post(Urls.getCheckURL(getApplicationContext()), requestParams, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }

                @Override
                public void onSuccess(String response) {
                    try {
                        LogUtils.LOGD(TAG, response);
                        if (response != null) {
                            // Matching is exact and untrimmed. "3" or "2" clears the four login
                            // preferences and then loads adverts, "1" loads adverts, and any other
                            // text, including "1" with whitespace, shows the default error.
                            if (response.equals("3") || response.equals("2")) {
                                // Log out, then go for Advert Data
                                pref.removePref("LOGGEDINID");
                                pref.removePref("LOGGEDINEMAIL");
                                pref.removePref("USERDETAILS");
                                pref.removePref("LOGGEDINNAME");
                                loadAdvertDATA();
                            } else if (response.equals("1")) {
                                // Go for Advert Data
                                loadAdvertDATA();
                            } else {
                                cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
                            }
                        } else {
                            cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
                        }
                    } catch (IndexOutOfBoundsException e) {
                        cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
                    } catch (Exception e) {
                        cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
                    }
                    // The base handler runs after the reply is handled, whatever branch was taken.
                    super.onSuccess(response);
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    if (content != null) {
                        // A failure body of "STO", after trimming, selects the timeout message;
                        // any other body, or none, gives the default error.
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
                    super.onFailure(error, content);
                }

            });
        } catch (Exception e) {
            // Catches exceptions thrown while building or posting the request, as distinct from
            // failures reported through onFailure.
            cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
        }
    }

    private void loadAdvertDATA() {
        try {
            String strVersion, strType;
            strVersion = "1";
            // Both request values are fixed at "1" and passed as an array for Urls to build the
            // GET URL.
            strType = "1";
            final String[] arr = new String[]{strVersion, strType};
            LogUtils.LOGD(TAG, Urls.getAdvertPageURL(getApplicationContext(), arr));
            AsyncHttpClient client = new AsyncHttpClient();
            client.get(getApplicationContext(), Urls.getAdvertPageURL(getApplicationContext(), arr), new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }

                @Override
                public void onSuccess(String response) {
                    try {
                        // A null result from formatResponseString shows an error, while a blank
                        // result goes straight to the home screen.
                        String responseset = Utils.formatResponseString(response);
                        if (responseset != null) {
                            if (responseset.trim().length() > 0) {
                                // The reply is split on "$" into a big part and an optional small
                                // part, and each part is split on "^". Example:
                                // "1^U^9000$1^S^5000^L" gives big ["1","U","9000"] and small
                                // ["1","S","5000","L"].
                                String[] advertDataArray = responseset.split("\\$");
                                String[] bigAdData = advertDataArray[0].split("\\^");
                                // A reply without "$" has no second part, and so no small ad.
                                String[] smallAdData = advertDataArray.length > 1 ? advertDataArray[1].split("\\^") : new String[0];

                                // Small Data Set
                                if (smallAdData.length > 3) {
                                    // Needs all four fields. With fewer (split drops empty
                                    // trailing ones) nothing is stored and no small ad shows.
                                    pref.setPref("PROPERTY_SMALL_AD_STATUS", smallAdData[0]);
                                    pref.setPref("PROPERTY_SMALL_AD_URL", smallAdData[1]);
                                    pref.setPref("PROPERTY_SMALL_AD_TIMEOUT", smallAdData[2]);
                                    pref.setPref("PROPERTY_SMALL_AD_CLICKLINK", smallAdData[3]);
                                    // Commit persists the four small-ad values. When there are too
                                    // few fields, the earlier stored values are left unchanged.
                                    pref.commit();
                                }

                                // Big Data Set
                                if (bigAdData.length > 0) {
                                    // Only a first field of exactly "1" shows the ad. That branch
                                    // also needs fields 1 and 2; if either is missing, the index
                                    // error is caught below and the default error is shown
                                    // instead.
                                    if (bigAdData[0].equals("1")) {
                                        // Advertisement page display setup
                                        Intent intent = new Intent(BannerActivity.this, AdsActivity.class);
                                        intent.putExtra("data", _gItem);
                                        intent.putExtra("adURL", bigAdData[1]);
                                        // AdsActivity parses this field as a countdown in
                                        // milliseconds, so it must be a decimal integer string.
                                        intent.putExtra("adExitTime", bigAdData[2]);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        // No need to display Ad
                                        // Goto Home Page
                                        Intent intent = new Intent(BannerActivity.this, TicketNewActivity.class);
                                        intent.putExtra("data", _gItem);
                                        startActivity(intent);
                                        finish();
                                    }
                                } else {
                                    // Goto Home Page
                                    Intent intent = new Intent(BannerActivity.this, TicketNewActivity.class);
                                    intent.putExtra("data", _gItem);
                                    startActivity(intent);
                                    finish();
                                }
                            } else {
                                // Goto Home Page
                                Intent intent = new Intent(BannerActivity.this, TicketNewActivity.class);
                                intent.putExtra("data", _gItem);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            // Reached only when formatResponseString returns null.
                            cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
                        }
                    } catch (Exception e) {
                        cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
                    }
                    super.onSuccess(response);
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    // Failure handling matches the check request: a trimmed "STO" selects the
                    // timeout message, and anything else, including a null body, selects the
                    // default error.
                    if (content != null) {
                        if (content.trim().equals("STO")) {
                            cdf.setContent(R.string.dialog_title_alert, R.string.timeout_error, false, true);
                        } else {
                            cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
                        }
                    } else {
                        cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
                    }
                    super.onFailure(error, content);
                }

            });
        } catch (Exception e) {
            cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
        }
    }

    /**
     * Sends a screen-view hit through the application's shared tracker. onCreate and onResume both
     * call it, so the first display sends two hits.
     */
    public void screenTracker(String name) {
        // Get tracker.
        mTracker = TicketnewApplication.getDefaultTracker();
        // Enable exception reporting.
        mTracker.enableExceptionReporting(true);
        // Set screen name.
        mTracker.setScreenName(name);
        // Send a screen view.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog, int tagid) {

    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog, int tagid) {

    }

}
