/*
 * Serves as the dashboard screen. It builds a GlobalItem seeded with the stored region, wires five
 * buttons that open other screens or, for loyalty, a password dialog, may prompt for an app
 * update, may show a small timed ad, and registers for GCM push messages. Stored preferences drive
 * most choices: loyalty visibility, whether login is needed first, the update prompt, and the ad's
 * URL, click link and timeout. The ad countdown and the GCM registration task are kept in fields
 * so onDestroy can cancel them.
 */
package dranerio.citycinema.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;

import dranerio.citycinema.ui.dto.GlobalItem;
import dranerio.citycinema.ui.gcm.ServerUtilities;
import dranerio.citycinema.ui.utils.ImageLoader;
import dranerio.citycinema.ui.utils.LogUtils;
import dranerio.citycinema.ui.utils.Preferences;
import dranerio.citycinema.ui.utils.Utils;

public class TicketNewActivity extends BaseActivity implements
		CustomDialogFragment.CustomDialogListener, CustomInputDialogFragment.CustomInputDialogListener {
	private static final String TAG = LogUtils.makeLogTag(TicketNewActivity.class);

	/**
	 * Passed as the "data" extra to most screens started here; in this class only its region id
	 * and name are filled in.
	 */
	public GlobalItem _gItem;
	private CustomDialogFragment cdf;
	AsyncTask<Void, Void, Void> mRegisterTask;
	private TicketnewApplication tktApp;
	private Preferences pref;

	CountDownTimer countdown;

	/**
	 * Ad display length in milliseconds. Both fields start at 10000 and are replaced by the stored
	 * timeout plus 2000 when the small ad is enabled. currentTime is overwritten on each tick,
	 * while endTime keeps the full length so onFinish can restore it.
	 */
	private long currentTime = 10000;
	private long endTime = 10000;

	private RelativeLayout rlAdsArea;
	private ImageView imgAdView;
	private ScrollView dashboardScrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setLayoutView(R.layout.activity_ticket_new);
		screenTracker(getResources().getString(R.string.dashboard_screen));
		// Shared alert dialog used for the update prompt and for errors; its button callbacks come
		// back through onDialogPositiveClick and onDialogNegativeClick.
		cdf = new CustomDialogFragment(getSupportFragmentManager());

		tktApp = (TicketnewApplication) getApplication();
		pref = new Preferences(this);

		_gItem = new GlobalItem();
		_gItem.regionID = pref.getPref("LOCALREGIONID");
		_gItem.regionName = pref.getPref("LOCALREGIONNAME");

		Button tempBtn;

		RelativeLayout rlCityReward = (RelativeLayout) findViewById(R.id.rlCityReward);
		rlAdsArea = (RelativeLayout) findViewById(R.id.rlAdsArea);
		imgAdView = (ImageView) findViewById(R.id.imgAdView);

		dashboardScrollView = (ScrollView) findViewById(R.id.dashboardScrollView);

		// The rewards block is hidden only for the exact value "0"; any other stored value shows
		// it.
		if (pref.getPref("ISLOYALTYPROGRAM").equals("0")) {
			rlCityReward.setVisibility(View.GONE);
		} else {
			rlCityReward.setVisibility(View.VISIBLE);
		}

		tempBtn = (Button) findViewById(R.id.btnTheatre);
		tempBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TicketNewActivity.this,
						TheatreActivity.class);
				// The theatre and location screens get fromScreen 1 and 2, and the login screen
				// gets 2 or 3, depending on which button sent the user.
				intent.putExtra("data", _gItem);
				intent.putExtra("fromScreen", 1);
				startActivity(intent);

			}
		});

		tempBtn = (Button) findViewById(R.id.btnMovies);
		tempBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TicketNewActivity.this,
						MovieNWActivity.class);
				intent.putExtra("data", _gItem);
				startActivity(intent);

			}
		});

		tempBtn = (Button) findViewById(R.id.btnBooking);
		tempBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null LOGGEDINID counts as not logged in, so the user goes to login first with
				// fromScreen 2. Otherwise the user goes straight to order status.
				if(null==pref.getPref("LOGGEDINID"))
				{
					Intent intent = new Intent(TicketNewActivity.this,
							LoginActivity.class);
					intent.putExtra("data", _gItem);
					intent.putExtra("fromScreen", 2);
					startActivity(intent);					
				}
				else
				{
				Intent intent = new Intent(TicketNewActivity.this,
						OrderStatusActivity.class);
				intent.putExtra("data", _gItem);
				startActivity(intent);	
				}
			}
		});

		tempBtn = (Button) findViewById(R.id.btnLocation);
		tempBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TicketNewActivity.this,
						MovieCSActivity.class);
				intent.putExtra("data", _gItem);
				intent.putExtra("fromScreen", 2);
				startActivity(intent);
			}
		});

		tempBtn = (Button) findViewById(R.id.btnLoyalty);
		tempBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Same login check as the booking button, but the login intent carries only
				// fromScreen 3 and no "data" extra.
				if (null == pref.getPref("LOGGEDINID")) {
					Intent intent = new Intent(TicketNewActivity.this,
							LoginActivity.class);
					intent.putExtra("fromScreen", 3);
					startActivity(intent);
				} else {
					// A new input dialog is built here, apart from the field cdf, with 2 as its
					// last argument. The entered text comes back through
					// onInputDialogPositiveClick.
					CustomInputDialogFragment cdf = new CustomInputDialogFragment(
							getSupportFragmentManager());
					cdf.setContent("alert", true, false, 2);
				}

			}
		});

		// The launch intent must carry extras, because getExtras() is dereferenced directly. When
		// a "notify" extra is present the update check is skipped. Otherwise the prompt shows when
		// CURRENTVERSION, trimmed and lower-cased, equals "true".
		if (getIntent().getExtras().getString("notify") == null) {

			if (!(pref.getPref("CURRENTVERSION").trim().toLowerCase()
					.equals("true"))) {
			} else {
				// Tag 1 links this dialog to the handlers below: positive opens UpdateURL and
				// negative closes the screen.
				cdf.setContent(R.string.dialog_title_alert,
						tktApp.UpdateString, true, false, false, 1);
			}
		}

		String adSmallStatus = pref.getPref("PROPERTY_SMALL_AD_STATUS");

		// The ad block runs only when the stored status is exactly "1"; a missing value leaves the
		// ad area as the layout defines it.
		if (adSmallStatus != null && adSmallStatus.equals("1")) {

			// For example, a stored timeout of "5000" gives 7000 for both currentTime and endTime.
			// A non-numeric value makes parseInt throw here.
			currentTime = Integer.parseInt(pref
					.getPref("PROPERTY_SMALL_AD_TIMEOUT")) + 2000;
			endTime = Integer.parseInt(pref
					.getPref("PROPERTY_SMALL_AD_TIMEOUT")) + 2000;

			ImageLoader imageLoader = new ImageLoader(getApplicationContext());
			imgAdView.setTag(pref.getPref("PROPERTY_SMALL_AD_URL"));
			final int stub_id = R.drawable.loading;
			imageLoader.DisplayImage(pref.getPref("PROPERTY_SMALL_AD_URL"),
					stub_id, imgAdView);

			// A click link of "-" means the ad has no link. Any other value is parsed as a URI and
			// opened with ACTION_VIEW on tap.
			if (!pref.getPref("PROPERTY_SMALL_AD_CLICKLINK").equals("-")) {
				imgAdView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(pref
										.getPref("PROPERTY_SMALL_AD_CLICKLINK")));
						startActivity(browserIntent);
					}
				});
			}

			// Closing the ad by hand hides its area and scrolls the dashboard back to the top.
			Button btnAdClose = (Button) findViewById(R.id.btnAdClose);
			btnAdClose.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					rlAdsArea.setVisibility(View.GONE);
					dashboardScrollView.fullScroll(View.FOCUS_UP);
				}
			});

			rlAdsArea.setVisibility(View.VISIBLE);

			// a timeout of 0 keeps the ad visible until closed by the user
			if (Integer
					.parseInt(pref.getPref("PROPERTY_SMALL_AD_TIMEOUT")) != 0) {
				startCountDownTimer();
			}
		}

		// Runs on every create, whether or not the ad or the update dialog was shown.
		registerGCMClient();
	}

	/**
	 * Counts down from currentTime with a tick about once per second, then hides the ad area and
	 * scrolls to the top, just as the close button does. The timer is kept in countdown so
	 * onDestroy can stop it if the screen goes away first.
	 */
	private void startCountDownTimer() {

		countdown = new CountDownTimer(currentTime, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// The remaining time is saved so currentTime always reflects how much of the ad
				// time is left.
				currentTime = millisUntilFinished;

				int totalsecs = (int) (millisUntilFinished / 1000);
				int mins = totalsecs / 60;
				int secs = totalsecs % 60;
			}

			@Override
			public void onFinish() {

				// currentTime is reset to the full length, so a later startCountDownTimer call
				// would run the whole period again.
				currentTime = endTime;
				rlAdsArea.setVisibility(View.GONE);
				dashboardScrollView.fullScroll(View.FOCUS_UP);
				if (countdown != null) {
					countdown.cancel();
				}
			}
		}.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		screenTracker(getResources().getString(R.string.dashboard_screen));
	}

	/**
	 * Handles three cases. With no stored GCM id, registration with the sender id starts. With an
	 * id the app server already knows, it only logs. Otherwise a background task sends the id to
	 * the server.
	 */
	private void registerGCMClient() {

		// These GCMRegistrar checks throw if the device or the manifest cannot support GCM, so the
		// steps below run only when both pass.
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		final String regId = GCMRegistrar.getRegistrationId(this);
		if (TextUtils.isEmpty(regId)) {
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
		} else if (ServerUtilities.isRegisteredOnServer(this)) {
			LogUtils.LOGI(TAG, "Already registered on the C2DM server");
		} else {
			// Sends the id to the app server off the main thread. If the server rejects it, the
			// device is unregistered from GCM as well, so GCM and the server agree.
			mRegisterTask = new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					boolean registered = ServerUtilities.register(
							TicketNewActivity.this, regId);
					if (!registered) {
						GCMRegistrar.unregister(TicketNewActivity.this);
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					// The field is cleared so onDestroy does not try to cancel a task that has
					// already finished.
					mRegisterTask = null;
				}

			};
			mRegisterTask.execute(null, null, null);
		}
		LogUtils.LOGD(TAG, String.valueOf(GCMRegistrar.isRegistered(this)));
	}

	/**
	 * Returns the id stored in preferences, or "" when none is stored or the app version has
	 * changed. For example, an id saved under version 3 while running version 4 gives "".
	 */
	private String getRegistrationId(Context context) {

		String registrationId = pref.getString("PROPERTY_REG_ID");
		if (TextUtils.isEmpty(registrationId)) {
			LogUtils.LOGI(TAG, "Registration not found.");
			return "";
		}
		int registeredVersion = pref.getInt("PROPERTY_APP_VERSION");
		int currentVersion = Utils.getAppVersion(context);
		if (registeredVersion != currentVersion) {
			LogUtils.LOGD(TAG, "App version changed.");
			return "";
		}
		return registrationId;
	}

	/**
	 * Tag 1 is the update dialog. Its positive button opens UpdateURL in a browser and closes this
	 * screen. If no activity can open the URI, the exception is printed and the screen stays open.
	 */
	public void onDialogPositiveClick(DialogFragment dialog, int tagid) {
		if (tagid == 1) {
			LogUtils.LOGD("update Url :", Uri.parse(tktApp.UpdateURL)
					.toString());
			try {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(tktApp.UpdateURL));
				startActivity(browserIntent);
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Declining the update also closes the dashboard, so the screen is never left open after the
	 * update prompt is answered either way.
	 */
	public void onDialogNegativeClick(DialogFragment dialog, int tagid) {
		if (tagid == 1) {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked. Any returning activity that sets result code 2,
		// whatever the request code, leads to order status; a failure to start it shows the
		// default error.
		if (resultCode == 2) {
			try {
				Intent intent = new Intent(TicketNewActivity.this,
				OrderStatusActivity.class);
				intent.putExtra("data", _gItem);
				startActivity(intent);
			} catch (Exception e) {
				cdf.setContent(R.string.dialog_title_alert,
						R.string.default_error, false, false);
			}

		}
	}

	@Override
	protected void onDestroy() {
		// The registration task and the ad timer are stopped before super.onDestroy so neither
		// calls back into a destroyed activity.
		if (mRegisterTask != null) {
			mRegisterTask.cancel(true);
		}
		if (countdown != null) {
			countdown.cancel();
		}

		// GCMRegistrar.onDestroy errors are only logged, so teardown always reaches
		// super.onDestroy.
		try {
			GCMRegistrar.onDestroy(this);
		} catch (Exception e) {
			LogUtils.LOGW(TAG, "C2DM unregistration error", e);
		}
		super.onDestroy();
	}

	/**
	 * Tags 1 and 2 behave the same way. Empty input shows a toast and leaves the dialog open.
	 * Otherwise the dialog is dismissed and the text and tag go to loadDATA. output must not be
	 * null, since toString() is called on it.
	 */
	@Override
	public void onInputDialogPositiveClick(DialogFragment dialog, int tagid,
			Object output) {
		if (tagid == 1) {

			if (TextUtils.isEmpty(output.toString())) {
				Toast.makeText(this, "Please, supply a password",
						Toast.LENGTH_SHORT).show();
			} else {
				dialog.dismiss();
				loadDATA(output.toString(), tagid, TicketNewActivity.this);
			}

		} else if (tagid == 2) {

			if (TextUtils.isEmpty(output.toString())) {
				Toast.makeText(this, "Please, supply a password",
						Toast.LENGTH_SHORT).show();
			} else {
				dialog.dismiss();
				loadDATA(output.toString(), tagid, TicketNewActivity.this);
			}

		}
	}
}
