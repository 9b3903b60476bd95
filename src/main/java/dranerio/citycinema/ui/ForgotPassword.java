/*
 * Lets a user ask for a password reset by entering the account email. Clicking reset first checks
 * the field locally: it must not be empty and must pass the email check. If the device is online,
 * it posts the app version and the email to the reset URL. The plain-text reply code is turned
 * into an alert shown through the shared dialog fragment. Network failures are turned into a
 * timeout or a generic error alert.
 */
package dranerio.citycinema.ui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import dranerio.citycinema.ui.http.AsyncHttpClient;
import dranerio.citycinema.ui.http.AsyncHttpResponseHandler;
import dranerio.citycinema.ui.http.RequestParams;
import dranerio.citycinema.ui.utils.LogUtils;
import dranerio.citycinema.ui.utils.Urls;
import dranerio.citycinema.ui.utils.Utils;

public class ForgotPassword extends BaseActivity implements CustomDialogFragment.CustomDialogListener {
	private static final String TAG = LogUtils
			.makeLogTag(ForgotPassword.class);
	private EditText etUserName;
	/**
	 * Shows every alert on this screen: offline, reply-code outcomes and network errors.
	 */
	CustomDialogFragment cdf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayoutView(R.layout.user_reset);
		screenTracker(getResources().getString(R.string.forgot_screen));
		getSupportActionBar().hide();

		cdf = new CustomDialogFragment(getSupportFragmentManager());

		etUserName = (EditText) findViewById(R.id.etUsername);
		Button btnReset = (Button) findViewById(R.id.btnReset);
		btnReset.setOnClickListener(onClickReset);

	}

	private View.OnClickListener onClickReset = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The text is trimmed before each check, so a field holding only spaces counts as
			// empty.
			if (TextUtils.isEmpty(etUserName.getText().toString().trim())) {
				Toast.makeText(ForgotPassword.this,
						"Please, supply a username", Toast.LENGTH_SHORT).show();
			} else if (!Utils.isEmail(etUserName.getText().toString().trim())) {
				Toast.makeText(ForgotPassword.this,
						"Please, supply a valid email", Toast.LENGTH_SHORT)
						.show();
			} else {
				// When offline, no request is built and only the connection alert is shown.
				if (!Utils.isOnline(ForgotPassword.this)) {
					cdf.setContent(R.string.dialog_title_alert,
							R.string.connection_error, false, true);
				} else {

					String[] arr = {
							Urls.strVersion,
							etUserName.getText().toString().trim()
					};
					String strFormatString = TextUtils.join("|", arr);
					LogUtils.LOGD(TAG, Urls.getBSURL(getApplicationContext()));
					LogUtils.LOGD(TAG, strFormatString);

					RequestParams requestParams = new RequestParams();
					// The whole payload goes in the single form field "d".
					requestParams.put("d", strFormatString);

					AsyncHttpClient client = new AsyncHttpClient();
					client.post(Urls.resetUser(getApplicationContext()),
							requestParams, new AsyncHttpResponseHandler() {
								@Override
								public void onStart() {
									// The progress view appears when the request starts and is
									// hidden in onFinish, after the superclass call.
									showProgressView();
									super.onStart();
								}

								@Override
								public void onFinish() {
									super.onFinish();
									hideProgressView();
								}

								@Override
								public void onSuccess(String response) {
									// the server replies with a status code
									try {
										if (response != null) {

											// Reply "0" shows a request error, "2" shows the
											// reset-failed message and "1" shows the
											// reset-succeeded message. Surrounding whitespace is
											// ignored. Any other reply shows no dialog.
											if (response.trim().equals("0")) {
												cdf.setContent(
														R.string.dialog_title_alert,
														R.string.request_error,
														false, false);
											} else if (response.trim().equals(
													"2")) {
												cdf.setContent(
														R.string.dialog_title_alert,
														R.string.forgot_pass_fail,
														false, true);
											} else if (response.trim().equals(
													"1")) {
												cdf.setContent(
														R.string.dialog_title_alert,
														R.string.forgot_pass_suc,
														false, true);
											}
										} else {
											cdf.setContent(
													R.string.dialog_title_alert,
													R.string.default_error,
													false, false);
										}
									} catch (Exception e) {
										cdf.setContent(
												R.string.dialog_title_alert,
												R.string.default_error, false,
												false);
									}
									super.onSuccess(response);
								}

								@Override
								public void onFailure(Throwable error,
										String content) {
									if (content != null) {
										// A failure body of exactly "STO" (after trimming) means a
										// timeout. Any other body, or none, gets the generic
										// error.
										if (content.trim().equals("STO")) {
											cdf.setContent(
													R.string.dialog_title_alert,
													R.string.timeout_error,
													false, false);
										} else {
											cdf.setContent(
													R.string.dialog_title_alert,
													R.string.default_error,
													false, false);
										}
									} else {
										cdf.setContent(
												R.string.dialog_title_alert,
												R.string.default_error, false,
												false);
									}
									super.onFailure(error, content);
								}
							});
				}
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		screenTracker(getResources().getString(R.string.forgot_screen));
	}

	/**
	 * Both dialog buttons do nothing on this screen.
	 */
	@Override
	public void onDialogPositiveClick(DialogFragment dialog, int tagid) {
	}

	@Override
	public void onDialogNegativeClick(DialogFragment dialog, int tagid) {
	}
}
