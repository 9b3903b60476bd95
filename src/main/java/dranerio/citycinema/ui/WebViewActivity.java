/*
 * Hosts a payment page in a WebView and tracks whether the flow has reached its return URL.
 * onCreate reads the start URL and the return URL from the intent, installs a page client and a
 * progress client, then loads the page. The page client raises an alert on an error-like URL and
 * sets resStatus to 2 when a finished page matches the return URL. resStatus then steers the back
 * paths. Before completion, a confirmed cancel sends an abort request. After completion, back goes
 * to the order status screen with the same GlobalItem.
 */
package dranerio.citycinema.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.util.Date;

import dranerio.citycinema.ui.dto.GlobalItem;
import dranerio.citycinema.ui.http.AsyncHttpClient;
import dranerio.citycinema.ui.http.AsyncHttpResponseHandler;
import dranerio.citycinema.ui.utils.LogUtils;
import dranerio.citycinema.ui.utils.Preferences;
import dranerio.citycinema.ui.utils.Urls;

/*
 * Shows the payment gateway page and watches for the return URL
 */
public class WebViewActivity extends BaseActivity implements CustomDialogFragment.CustomDialogListener {

	private String url;
	private String returnUrl;
	private WebView webview;
	/**
	 * Stays 0 until a finished page matches returnUrl, then becomes 2; the back handlers act only
	 * on these two values.
	 */
	private int resStatus = 0;

	private static final String TAG = LogUtils.makeLogTag(WebViewActivity.class);

	/**
	 * Used for the error alert, the cancel confirmation and the abort failures; the trailing 1 or
	 * 2 passed to setContent matches the tagid values checked in onDialogPositiveClick.
	 */
	private CustomDialogFragment customDialog;

	private Preferences pref;
	private GlobalItem _gItem;

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayoutView(R.layout.activity_web_view);
		screenTracker(getResources().getString(R.string.payment_gateway));

		customDialog = new CustomDialogFragment(getSupportFragmentManager());
		pref = new Preferences(this);
		_gItem = (GlobalItem) getIntent().getSerializableExtra("data");
		webview = (WebView) findViewById(R.id.webview);

		// Both extras are read without null checks, and onPageFinished lowercases returnUrl, so
		// the launching intent must carry "u" and "ru".
		url = getIntent().getExtras().getString("u");
		returnUrl = getIntent().getExtras().getString("ru");
		LogUtils.LOGD("webview_url", url);
		LogUtils.LOGD("webview_url1", returnUrl);
		webview.getSettings().setBuiltInZoomControls(false);
		webview.setWebChromeClient(new WebViewChromeClient());
		webview.setWebViewClient(new PaymentWebViewClient());
		webview.getSettings().setJavaScriptEnabled(true);
		webview.clearCache(true);
		// Gives the WebView focus on press and release when it lacks it; returning false leaves
		// the touch to the WebView's own handling.
		webview.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					if (!v.hasFocus())
					{
						v.requestFocus();
					}
					break;
				}
				return false;
			}
		});
		webview.loadUrl(url);
	}

	private String getQueryVariable(String url, String variable) {
		String[] vars = url.split("&");
		String s=null;

		for (int i = 0; i < vars.length; i++) {
			String[] pair = vars[i].split("=");
			if(pair[0].equals(variable)){
				s=pair[1];
				break;
			}
		}
		return s;
	}

	private class PaymentWebViewClient extends WebViewClient {


		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			LogUtils.LOGD(TAG, url);


			// Checked, ignoring case, as each page starts loading. Any dialog tagged "asd" is
			// dismissed first so the alert is not stacked on it, and tag 2 sends a positive click
			// to the order status screen.
			if(url.toLowerCase().contains("pagenotfound") || url.toLowerCase().contains("errorpage") || (url.toLowerCase().contains("failurepage"))) {
				Fragment prev = getSupportFragmentManager().findFragmentByTag("asd");
				if (prev != null) {
					CustomDialogFragment df = (CustomDialogFragment) prev;
					df.dismiss();
				}
				customDialog.setContent(R.string.dialog_title_alert, R.string.error_webview, false, false, 2);


			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			LogUtils.LOGD("testTmpURL", url);
			LogUtils.LOGD("strru", returnUrl.toLowerCase());
			// This is a substring test, so a finished URL such as ".../return?id=7" still matches
			// a return URL of ".../return".
			if(url.toLowerCase().contains(returnUrl.toLowerCase())){
				setTitle("Order Summary");
				resStatus = 2;
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every navigation the page makes is loaded in this same WebView; returning true marks
			// it as handled by the app.
			view.loadUrl(url);
			return true;
		}

	}

	private class WebViewChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view,int newProgress) {

			super.onProgressChanged(view,newProgress);
			// The progress view is shown again for each value below 100 and hidden only when a
			// load reaches 100.
			if (newProgress == 100) {

				hideProgressView();
			} else {
				showProgressView();
			}
		}

	}

	private void abortTrans() {
		// The request carries the venue id, the transaction id and the fixed code "5", in that
		// order.
		String[] arr = new String[] { _gItem.venueid, _gItem.transId, "5" };
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(this.getApplicationContext(), Urls.getAbtTransURL(this.getApplicationContext(), arr), new AsyncHttpResponseHandler() {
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
				pref.removePref("PREVIOUSTID");
				finish();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				if (content != null) {
					// A trimmed body of "STO" selects the timeout message; any other body, or
					// none, gets the generic error.
					if(content.trim().equals("STO")){
						customDialog.setContent(R.string.dialog_title_alert, R.string.timeout_error, false, true);
					}else{
						customDialog.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
					}
				} else {
					customDialog.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
				}
				hideProgressView();
				super.onFailure(error, content);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back key presses never reach the superclass; the key is reported as handled only
			// once resStatus is 2.
			return resStatus == 2;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDialogPositiveClick(DialogFragment dialog, int tagid) {
		if (tagid == 1) {
			// The abort is skipped if the return URL finished loading while the confirmation was
			// open.
			if(resStatus!=2){
				abortTrans();
			}
		} else if (tagid == 2) {
			Intent intent;
			intent = new Intent(WebViewActivity.this, OrderStatusActivity.class);
			intent.putExtra("data", _gItem);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onDialogNegativeClick(DialogFragment dialog, int tagid) {
		hideProgressView();
	}

	@Override
	public void onActionBarBackButtonPress() {
		// Before completion this asks for confirmation with tag 1; after completion it opens the
		// order status screen directly.
		if(resStatus == 0) {
			customDialog.setContent(R.string.dialog_title_alert, R.string.cancel_alert, true, false, false, 1);
		} else if(resStatus==2) {
			Intent intent;
			intent = new Intent(WebViewActivity.this, OrderStatusActivity.class);
			intent.putExtra("data", _gItem);
			startActivity(intent);
			finish();
		}
	}

	private int clearCacheFolder(final File dir, final int numDays) {

		int deletedFiles = 0;
		if (dir!= null && dir.isDirectory())
		{
			try
			{
				for (final File child : dir.listFiles())
				{
					if (child.isDirectory())
						deletedFiles += clearCacheFolder(child, numDays);
					if (child.lastModified() < new Date().getTime() - numDays * DateUtils.DAY_IN_MILLIS)
					{
						if (child.delete())
						{
							deletedFiles++;
						}
					}
				}
			}
			catch(Exception e)
			{
				LogUtils.LOGD("PG Clear Cache", String.format("Failed to clean the cache, error %s", e.getMessage()));
			}
		}
		return deletedFiles;
	}
}
