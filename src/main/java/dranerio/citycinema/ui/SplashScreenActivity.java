/*
 * Runs the startup sequence of network calls and then opens the first real screen. When online,
 * loadDATA fetches the app settings, stores them in Preferences and hands update text to the
 * application object. Then it either opens BannerActivity, or goes to the advert request, either
 * directly or after loadDATA2 checks the stored login. loadAdvertDATA saves small-ad settings and
 * opens AdsActivity or TicketNewActivity. Every screen it opens comes with finish(), so the splash
 * leaves the back stack. Failures show an alert through the shared CustomDialogFragment and leave
 * the splash on screen. One retry is made when the first settings request is refused or the
 * service is unavailable.
 */
package dranerio.citycinema.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import dranerio.citycinema.ui.dto.AppItem;
import dranerio.citycinema.ui.dto.GlobalItem;
import dranerio.citycinema.ui.http.AsyncHttpClient;
import dranerio.citycinema.ui.http.AsyncHttpResponseHandler;
import dranerio.citycinema.ui.http.RequestParams;
import dranerio.citycinema.ui.parser.DataParser;
import dranerio.citycinema.ui.utils.LogUtils;
import dranerio.citycinema.ui.utils.Preferences;
import dranerio.citycinema.ui.utils.Urls;
import dranerio.citycinema.ui.utils.Utils;

public class SplashScreenActivity extends FragmentActivity implements CustomDialogFragment.CustomDialogListener {
    private static final String TAG = LogUtils.makeLogTag(SplashScreenActivity.class);
    private ArrayList<AppItem> _list;
    /**
     * Counts settings requests that have been retried: 0 on the first try, 1 after the single
     * retry. It is passed to Urls.getAppUrl on each attempt.
     */
    private int Attempts = 0;
    CustomDialogFragment cdf;
    private AlphaAnimation animation1;
    private TranslateAnimation moveImage;
    private GlobalItem _gItem;
    private Preferences pref;
    /**
     * The application object; the settings response puts the update description and app URL on it.
     */
    private TicketnewApplication tktApp;
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All setup, including the network calls, is skipped when the activity is already
        // finishing.
        if (!isFinishing()) {
            setContentView(R.layout.activity_splash_screen);
            screenTracker(this.getResources().getString(R.string.splash_screen));
            tktApp = ((TicketnewApplication) getApplication());
            pref = new Preferences(this);
            _gItem = new GlobalItem();
            _list = new ArrayList<AppItem>();

            cdf = new CustomDialogFragment(getSupportFragmentManager());

            // Before any request, cached files and emptied folders whose last change is more than
            // two days old are removed.
            clearCacheFolder(getApplicationContext().getCacheDir(), 2);


            // With no connection, only the connection alert is shown and no request is made, so
            // the splash stays on screen.
            if (Utils.isOnline(this)) {
                loadDATA();
            } else {
                cdf.setContent(R.string.dialog_title_alert, R.string.connection_error, false, true);
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        screenTracker(getResources().getString(R.string.splash_screen));

    }


    /**
     * Fetches the app settings that decide where startup goes next; onFailure calls it again once
     * for the retry.
     */
    private void loadDATA() {
        LogUtils.LOGD(TAG, Urls.getAppUrl(this, Attempts));
        // Small-ad values from an earlier run are cleared first, so only a later advert response
        // with a complete small-ad part can set them again.
        pref.removePref("PROPERTY_SMALL_AD_STATUS");
        pref.removePref("PROPERTY_SMALL_AD_URL");
        pref.removePref("PROPERTY_SMALL_AD_TIMEOUT");
        pref.removePref("PROPERTY_SMALL_AD_CLICKLINK");
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(this, Urls.getAppUrl(this, Attempts),
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(String content) {
                        if (content != null) {
                            try {
                                AppItem item = DataParser.app(content);
                                Log.e("Splash Response", content);
                                // A missing or blank ws field counts as a failed response: nothing
                                // is stored and the default error is shown.
                                if (item.ws != null) {
                                    if (item.ws.trim().length() != 0) {

                                        pref.setPref("LOCALURL", item.ws);
                                        pref.setPref("LOCALCURRENCY", item.cs);
                                        pref.setPref("IMAGEURL", item.img);
                                        pref.setPref("CURRENTVERSION", String.valueOf(item.up));
                                        // The favourite locations and venues are reset to empty on
                                        // every successful start.
                                        pref.setPref("FAVIROTELOCATIONS", "");
                                        pref.setPref("FAVIROTEVENUES", "");
                                        pref.setPref("ISLOYALTYPROGRAM", item.lp);
                                        // The settings are committed before any navigation, so the
                                        // next screens can read them.
                                        pref.commit();
                                        tktApp.UpdateString = item.desc;
                                        tktApp.UpdateURL = item.app;


                                        // When the response carries a banner, BannerActivity opens
                                        // with the stored region and the movie from the response,
                                        // and neither the login check nor the advert request runs.
                                        if (item.bannerImage != null) {
                                            _gItem.regionID = pref.getPref("LOCALREGIONID");
                                            _gItem.regionName = pref.getPref("LOCALREGIONNAME");
                                            _gItem.externalMid = item.movieId;
                                            _gItem.moviename = item.movieName;
                                            _gItem.lang = item.movieLang;
                                            _gItem.certificate = item.movieCertificate;
                                            _gItem.imgURL = item.movieImageUrl;

                                            Intent intent = new Intent(SplashScreenActivity.this, BannerActivity.class);
                                            intent.putExtra("bannerimage", item.bannerImage);
                                            intent.putExtra("externalUrl", item.externalUrl);
                                            intent.putExtra("data", _gItem);
                                            startActivity(intent);
                                            finish();
                                        } else {
                                            // A null LOGGEDINID means no stored login, so the
                                            // login check is skipped and the advert request runs
                                            // at once.
                                            if (pref.getPref("LOGGEDINID") == null) {
                                                loadAdvertDATA();
                                            } else {
                                                loadDATA2();
                                            }
                                        }

                                    } else {
                                        cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
                                    }
                                } else {
                                    cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
                                }
                            } catch (IndexOutOfBoundsException e) {
                                e.printStackTrace();
                                cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
                            }
                        }
                        // When content is null, no screen opens and no alert is shown here.
                        super.onSuccess(content);
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        if (content != null) {
                            // A refused connection or a service-unavailable message gets one more
                            // try, with Attempts set to 1. A second such failure shows the server
                            // error. Other failures go by the body, and "STO" selects the timeout
                            // message.
                            if (error.getMessage().equals(getResourceString(R.string.ex_service_unavailable)) || error.getMessage().contains("refused")) {
                                if (Attempts == 0) {
                                    Attempts++;
                                    loadDATA();
                                } else {
                                    cdf.setContent(R.string.dialog_title_alert, R.string.server_error, false, true);
                                }
                            } else {
                                if (content.trim().equals("STO"))
                                    cdf.setContent(R.string.dialog_title_alert, R.string.timeout_error, false, true);
                                else
                                    cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
                            }
                        } else
                            cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
                        super.onFailure(error, content);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();

                    }
                });
    }


    /**
     * Posts the stored login to the check URL. The reply decides whether the stored login is kept,
     * and both accepted replies go on to the advert request.
     */
    private void loadDATA2() {
        try {
            String[] arr = {Urls.strVersion, pref.getPref("LOGGEDINEMAIL"), pref.getPref("USERDETAILS")};

            String joined = TextUtils.join("|", arr);

            LogUtils.LOGD(TAG, Urls.getCheckURL(getApplicationContext()));

            LogUtils.LOGD(TAG, joined);

            RequestParams requestParams = new RequestParams();
            requestParams.put("d", joined);

            AsyncHttpClient client = new AsyncHttpClient();
            client.post(Urls.getCheckURL(getApplicationContext()), requestParams,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onStart() {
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
                                    // A reply of "3" or "2" removes all four stored login values
                                    // before going to the advert request. A reply of "1" keeps
                                    // them, and any other reply shows the default error and stops
                                    // startup.
                                    if (content.equals("3") || content.equals("2")) {
                                        pref.removePref("LOGGEDINID");
                                        pref.removePref("LOGGEDINEMAIL");
                                        pref.removePref("USERDETAILS");
                                        pref.removePref("LOGGEDINNAME");
                                        loadAdvertDATA();
                                    } else if (content.equals("1")) {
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
                            super.onSuccess(content);
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            if (content != null) {
                                if (content.trim().equals("STO"))
                                    cdf.setContent(R.string.dialog_title_alert, R.string.timeout_error, false, true);
                                else
                                    cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
                                // The reply body and the error are logged in both the body and the
                                // no-body case.
                                LogUtils.LOGD(TAG, content, error);
                            } else {
                                cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
                                LogUtils.LOGD(TAG, "null", error);
                            }
                            super.onFailure(error, content);
                        }
                    });
        } catch (Exception e) {
            cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
        }
    }


    /**
     * Fetches the advert settings and opens the next screen based on them. The reply holds a
     * large-ad part and an optional small-ad part separated by "$", and each part splits into
     * fields on "^".
     */
    private void loadAdvertDATA() {
        try {
            String[] arr = {"1", "1"};

            LogUtils.LOGD(TAG, Urls.getAdvertPageURL(getApplicationContext(), arr));

            AsyncHttpClient client = new AsyncHttpClient();
            client.get(getApplicationContext(), Urls.getAdvertPageURL(getApplicationContext(), arr),
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onStart() {
                            super.onStart();
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                        }

                        @Override
                        public void onSuccess(String content) {
                            try {

                                // A null result shows the default error, and a blank one goes
                                // straight to TicketNewActivity with no ad.
                                String formattedData = Utils.formatResponseString(content);
                                if (formattedData != null) {
                                    if (formattedData.trim().length() > 0) {
                                        // For example, "1^u^5^c$0^v^3^d" gives the large fields
                                        // [1, u, 5, c] and the small fields [0, v, 3, d]. The
                                        // small fields are saved as status, URL, timeout and click
                                        // link, and the large status "1" opens AdsActivity with
                                        // URL "u" and exit time "5".
                                        String[] adsArray = formattedData.split("\\$");
                                        String[] adLargeArray = adsArray[0].split("\\^");
                                        // Large fields 0 to 2 are indexed directly, and fewer
                                        // throws into the outer catch's default error dialog. A
                                        // small half that is missing, or shorter than its four
                                        // fields (split drops empty trailing ones), is not stored.
                                        String[] adSmallArray = adsArray.length > 1 ? adsArray[1].split("\\^") : new String[0];

                                        // The four small-ad values are written only as a complete
                                        // set, so another screen never sees some fields without
                                        // the rest.
                                        if (adSmallArray.length > 3) {
                                            pref.setPref("PROPERTY_SMALL_AD_STATUS", adSmallArray[0]);
                                            pref.setPref("PROPERTY_SMALL_AD_URL", adSmallArray[1]);
                                            pref.setPref("PROPERTY_SMALL_AD_TIMEOUT", adSmallArray[2]);
                                            pref.setPref("PROPERTY_SMALL_AD_CLICKLINK", adSmallArray[3]);
                                            pref.commit();
                                        }

                                        if (adLargeArray.length > 0) {
                                            //status,url,timeout,clicklink
                                            if (adLargeArray[0].equals("1")) {
                                                Intent intent = new Intent(SplashScreenActivity.this, AdsActivity.class);
                                                intent.putExtra("data", _gItem);
                                                intent.putExtra("adURL", adLargeArray[1]);
                                                intent.putExtra("adExitTime", adLargeArray[2]);
                                                startActivity(intent);
                                                finish();
                                            } else {
                                                Intent intent = new Intent(SplashScreenActivity.this, TicketNewActivity.class);
                                                intent.putExtra("data", _gItem);
                                                startActivity(intent);
                                                finish();
                                            }
                                        } else {
                                            Intent intent = new Intent(SplashScreenActivity.this, TicketNewActivity.class);
                                            intent.putExtra("data", _gItem);
                                            startActivity(intent);
                                            finish();
                                        }
                                    } else {
                                        Intent intent = new Intent(SplashScreenActivity.this, TicketNewActivity.class);
                                        intent.putExtra("data", _gItem);
                                        startActivity(intent);
                                        finish();
                                    }
                                } else {
                                    cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
                                }

                            } catch (Exception e) {
                                // Any exception while splitting, indexing or starting the next
                                // screen ends in the default error and leaves the splash open.
                                cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
                            }
                            super.onSuccess(content);
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            if (content != null) {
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


    @Override
    public void onDialogPositiveClick(DialogFragment dialog, int tagid) {

    }


    @Override
    public void onDialogNegativeClick(DialogFragment dialog, int tagid) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed without calling the superclass, so it cannot close the splash while
        // startup is running.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Recursively deletes entries under dir that were last changed more than numDays days ago, and
     * returns how many deletions succeeded. Subfolders are emptied first because File.delete
     * removes a folder only when it is empty. A folder that still holds newer files stays.
     */
    private int clearCacheFolder(final File dir, final int numDays) {

        int deletedFiles = 0;
        if (dir != null && dir.isDirectory()) {
            try {
                for (File child : dir.listFiles()) {

                    //first delete subdirectories recursively
                    if (child.isDirectory()) {
                        deletedFiles += clearCacheFolder(child, numDays);
                    }

                    //then delete the files and subdirectories in this dir
                    //only empty directories can be deleted, so subdirs have been done first
                    if (child.lastModified() < new Date().getTime() - numDays * DateUtils.DAY_IN_MILLIS) {
                        if (child.delete()) {
                            deletedFiles++;
                        }
                    }
                }
            } catch (Exception e) {
                // An error such as a null result from listFiles on an unreadable folder ends the
                // cleanup of this folder and is only logged. The files already deleted stay
                // deleted.
                LogUtils.LOGD("Clear Cache", String.format("Failed to clean the cache, error %s", e.getMessage()));
            }
        }
        return deletedFiles;

    }

    public String getResourceString(int res) {
        return getResources().getString(res);
    }

    public void screenTracker(String str) {
        // The tracker is fetched again on each call. Exception reporting is turned on, the screen
        // name is set, and then a screen view hit is sent.
        mTracker = TicketnewApplication.getDefaultTracker();

     /* Set screen name. */
        Log.e(TAG, "Setting screen name: " + str);
        mTracker.enableExceptionReporting(true);
        mTracker.setScreenName(str);

     /* Send a screen view. */
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());


    }

    public void eventTracker(String cat, String action) {


        // mTracker is assigned only in screenTracker, so this needs screenTracker to have run
        // first, as it does in onCreate.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(cat)
                .setAction(action)

                .build());

    }
}
