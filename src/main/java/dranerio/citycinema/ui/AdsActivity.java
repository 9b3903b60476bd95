/*
 * Shows a full-screen web ad from the "adURL" extra next to a countdown whose length, in
 * milliseconds, comes from the "adExitTime" extra. When the countdown ends, or the skip label is
 * tapped, it opens TicketNewActivity with a GlobalItem created here and finishes itself. The
 * countdown is held in a field so that the skip handler, onFinish and onDestroy can all cancel it.
 * The nested WebViewClient loads followed links inside the same WebView and shows the progress
 * view from page start until page finish.
 */
package dranerio.citycinema.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import dranerio.citycinema.ui.dto.GlobalItem;
import dranerio.citycinema.ui.utils.LogUtils;

public class AdsActivity extends BaseActivity implements CustomDialogFragment.CustomDialogListener {

    private static final String TAG = LogUtils.makeLogTag(AdsActivity.class);

    private CustomDialogFragment cdf;
    WebView webview;
    /**
     * currentTime is the remaining time in milliseconds and is updated on every tick; endTime
     * keeps the full duration. onCreate overwrites both 10000 defaults.
     */
    private long currentTime = 10000, endTime = 10000;
    CountDownTimer countdown;
    private TextView timerValue;
    private TicketnewApplication tktApp;
    private GlobalItem _gItem;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutView(R.layout.activity_ads);
        screenTracker(getResources().getString(R.string.ad_screen));
        getSupportActionBar().hide();
        cdf = new CustomDialogFragment(getSupportFragmentManager());
        tktApp = (TicketnewApplication) getApplication();
        _gItem = new GlobalItem();
        LogUtils.LOGD(TAG, getIntent().getExtras().getString("adExitTime"));
        // The extra must be a decimal integer string: Integer.parseInt throws
        // NumberFormatException on anything else, including null, and onCreate then fails.
        currentTime = Integer.parseInt(getIntent().getExtras().getString("adExitTime")); //Time is in Milliseconds
        endTime = Integer.parseInt(getIntent().getExtras().getString("adExitTime"));
        timerValue = (TextView) findViewById(R.id.timerValue);
        webview = (WebView) findViewById(R.id.webview);
        webview.getSettings().setBuiltInZoomControls(false);
        webview.getSettings().setDomStorageEnabled(true);
        webview.setWebChromeClient(new WebViewChromeClient());
        webview.setWebViewClient(new AdsWebViewClient());
        webview.getSettings().setJavaScriptEnabled(true);
        // Cache and history are cleared before loading, so the ad is fetched again rather than
        // served from a previous load.
        webview.clearCache(true);
        webview.clearHistory();
        webview.loadUrl(getIntent().getExtras().getString("adURL"));
        TextView adsSkip = (TextView) findViewById(R.id.adsSkip);
        adsSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AdsActivity.this, TicketNewActivity.class);
                intent.putExtra("data", _gItem);
                startActivity(intent);
                finish();
                // Cancelling stops further ticks and keeps onFinish from launching
                // TicketNewActivity a second time after the skip.
                if (countdown != null) {
                    countdown.cancel();
                }
            }
        });
        startCountDownTimer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        screenTracker(getResources().getString(R.string.ad_screen));
    }

    private void startCountDownTimer() {
        // Ticks every 1000 ms, counting down from whatever currentTime holds at the moment of the
        // call.
        countdown = new CountDownTimer(currentTime, 1000) {
            public void onTick(long millisUntilFinished) {
                currentTime = millisUntilFinished;
                //Convert milliseconds into minutes and seconds
                int secs = (int) (millisUntilFinished / 1000);
                int mins = (secs / 60);
                secs = secs % 60;
                timerValue.setText("" + String.format("%02d", mins) + ":" + String.format("%02d", secs));
            }

            public void onFinish() {
                // Restores the full duration, so a later start would run the whole countdown
                // again.
                currentTime = endTime;
                Intent intent = new Intent(AdsActivity.this, TicketNewActivity.class);
                // With CLEAR_TOP, an existing TicketNewActivity in the task is reused and the
                // activities above it are removed. The skip path does not set this flag.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("data", _gItem);
                startActivity(intent);
                finish();
                if (countdown != null) {
                    countdown.cancel();
                }
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.LOGD(TAG, "onDestroy");
        // Cancelling here stops the timer from ticking into, or finishing on, a destroyed
        // activity, for example after the back key.
        if (countdown != null) {
            countdown.cancel();
        }
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog, int tagid) {

    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog, int tagid) {

    }

    private class AdsWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            showProgressView();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            hideProgressView();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) { // Keep navigation inside the WebView.
            view.loadUrl(url);
            return true;
        }

    }

    private class WebViewChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

    }

}
