/*
 * Signs a user in with email and password and stores the returned account fields in preferences.
 * The required "fromScreen" extra decides what happens after a successful login. Screen 1 runs an
 * offer-availability check that either opens the offer screen or returns a result. Screen 2 opens
 * the ticket screen, and screen 3 simply closes. Input is checked locally, then the version,
 * email, password and a "true" flag are posted as one "|"-joined field. All errors, the server's
 * own and the network's, are shown through the shared dialog fragment.
 */
package dranerio.citycinema.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import java.net.URLDecoder;
import java.util.List;

import dranerio.citycinema.ui.dto.CommonItems;
import dranerio.citycinema.ui.dto.GlobalItem;
import dranerio.citycinema.ui.dto.OfferAvailityItem;
import dranerio.citycinema.ui.http.AsyncHttpClient;
import dranerio.citycinema.ui.http.AsyncHttpResponseHandler;
import dranerio.citycinema.ui.http.RequestParams;
import dranerio.citycinema.ui.parser.JSONParser;
import dranerio.citycinema.ui.utils.LogUtils;
import dranerio.citycinema.ui.utils.Preferences;
import dranerio.citycinema.ui.utils.Urls;
import dranerio.citycinema.ui.utils.Utils;
import dranerio.citycinema.ui.widget.OfferActivity;
import dranerio.citycinema.ui.widget.RobotoTextView;

public class LoginActivity extends BaseActivity implements CustomDialogFragment.CustomDialogListener {
	private static final String TAG = LogUtils.makeLogTag(LoginActivity.class);
	/**
	 * These hold the trimmed values from the last submit, set before validation runs.
	 */
	String strUserName, strPassword;
	private EditText etUsername, etPassword;
	private CheckBox chkShowPassword;
	private Preferences pref;
	CustomDialogFragment cdf;
	private GlobalItem _gItem;
	/**
	 * Read once in onCreate. Values 1, 2 and 3 choose the post-login route. Any other value stores
	 * the login and stays on this screen.
	 */
	private int fromScreen;
	private String strFirstName;
	private String strUserID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayoutView(R.layout.login_activity);
		screenTracker(getResources().getString(R.string.login_screen));
		getSupportActionBar().hide();

		fromScreen = getIntent().getExtras().getInt("fromScreen");

		cdf = new CustomDialogFragment(getSupportFragmentManager());

		// The "data" item is loaded only when not coming from screen 3. isOfferAvailable reads it,
		// and that runs only for screen 1.
		if (fromScreen != 3)
			_gItem = (GlobalItem) getIntent().getSerializableExtra("data");

		pref = new Preferences(this);

		etUsername = (EditText) findViewById(R.id.etUsername);
		etPassword = (EditText) findViewById(R.id.etPassword);
		chkShowPassword = (CheckBox) findViewById(R.id.chkShowPassword);
		Button btnLogin = (Button) findViewById(R.id.btnLogin);
		RobotoTextView tvForgotPass = (RobotoTextView) findViewById(R.id.tvForgotPass);
		RobotoTextView tvCreateNew = (RobotoTextView) findViewById(R.id.tvCreateNew);

		chkShowPassword
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checking the box sets the password variation alone. Unchecking sets the
						// text class combined with the password variation.
						if (isChecked) {
							etPassword
									.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
						} else {
							etPassword
									.setInputType(InputType.TYPE_CLASS_TEXT
											| InputType.TYPE_TEXT_VARIATION_PASSWORD);
						}

					}
				});

		btnLogin.setOnClickListener(onClickLogin);
		tvForgotPass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						ForgotPassword.class);
				startActivity(intent);
			}
		});
		tvCreateNew.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						RegistrationActivity.class);
				startActivity(intent);
			}
		});

	}

	private View.OnClickListener onClickLogin = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				strUserName = etUsername.getText().toString().trim();
				strPassword = etPassword.getText().toString().trim();

				if (TextUtils.isEmpty(strUserName)) {
					Toast.makeText(LoginActivity.this,
							"Please, supply a username", Toast.LENGTH_SHORT)
							.show();
				} else if (!Utils.isEmail(strUserName)) {
					Toast.makeText(LoginActivity.this,
							"Please, supply a valid email", Toast.LENGTH_SHORT)
							.show();
				} else if (TextUtils.isEmpty(strPassword)) {
					Toast.makeText(LoginActivity.this,
							"Please, supply a password", Toast.LENGTH_SHORT)
							.show();
				} else {

					// The push flag is saved as "true" on every submit that passes validation,
					// before the connectivity check. An offline attempt still sets it.
					pref.setPref("PUSHNOTIFY", "true");
					pref.commit();

					if (!Utils.isOnline(LoginActivity.this)) {
						cdf.setContent(R.string.dialog_title_alert,
								R.string.connection_error, false, true);
					} else {

						// Four fields in a fixed order: version, email, password, "true". The
						// server reads them by position.
						String[] arr = {
								Urls.strVersion,
								strUserName,
								strPassword,
								"true"
						};
						String strFormatString = TextUtils.join("|", arr);
						// Splitting with limit -1 keeps empty trailing pieces, so the count grows
						// only when an input contains "|". For example, the password "a|b" gives 5
						// pieces instead of 4, and the request is not sent.
						if (strFormatString.split("\\|", -1).length != arr.length) {
							Toast.makeText(LoginActivity.this, "Please, do not use | in your details", Toast.LENGTH_SHORT).show();
							return;
						}
						LogUtils.LOGD(TAG,
								Urls.loginUser(getApplicationContext()));

						RequestParams requestParams = new RequestParams();
						requestParams.put("d", strFormatString);

						AsyncHttpClient client = new AsyncHttpClient();
						client.post(Urls.loginUser(getApplicationContext()),
								requestParams,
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
									public void onSuccess(String response) {
										try {
											if (response != null) {
												super.onSuccess(response);
												LogUtils.LOGD(TAG, response);
												// A reply of "0" or a blank reply means the
												// credentials were rejected.
												if (response.trim()
														.equals("0")
														|| response.trim()
																.equals("")) {
													cdf.setContent(
															R.string.dialog_title_alert,
															R.string.error_incorrect_email,
															false, false);
												} else {
													// id^name^email^details
													String[] strSplit = response
															.split("\\^");

													pref.setPref("LOGGEDINID",
															strSplit[0]);
													pref.setPref(
															"LOGGEDINEMAIL",
															strSplit[2]);
													pref.setPref("LOGGEDINNAME",
															strSplit[1]);
													// The details field arrives URL-encoded and is
													// decoded as UTF-8 before it is stored.
													pref.setPref(
															"USERDETAILS",
															URLDecoder
																	.decode(strSplit[3],
																			"UTF-8"));
													// The preferences are committed before any
													// navigation, so the next screen can read the login.
													pref.commit();

													if (fromScreen == 1) {
														isOfferAvailable();
													} else if (fromScreen == 2) {
														TicketNewActivity tna = new TicketNewActivity();
														Intent intent = new Intent(
																LoginActivity.this,
																TicketNewActivity.class);
														intent.putExtra("data",
																tna._gItem);
														// CLEAR_TOP removes the activities above an existing
														// ticket screen in the back stack.
														intent.setFlags(
																Intent.FLAG_ACTIVITY_CLEAR_TOP);
														startActivity(intent);
													} else if (fromScreen == 3) {
														// Screen 3 just returns to the caller, with the
														// login already saved.
														finish();
													}
												}
											} else {
												cdf.setContent(
														R.string.dialog_title_alert,
														R.string.default_error,
														false, false);
											}
										} catch (IndexOutOfBoundsException ee) {
											cdf.setContent(
													R.string.dialog_title_alert,
													R.string.default_error,
													false, false);
										} catch (Exception e) {
											cdf.setContent(
													R.string.dialog_title_alert,
													R.string.default_error,
													false, false);
										}
										super.onSuccess(response);
									}

									@Override
									public void onFailure(Throwable error,
											String content) {
										if (content != null) {
											// A failure body of exactly "STO" means a timeout.
											// Anything else, including null, gets the generic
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
													R.string.default_error,
													false, false);
										}
										super.onFailure(error, content);
									}
								});
					}
				}

			} catch (Exception e) {
				// Catches exceptions thrown while reading the fields or building the request, not
				// those thrown inside the async callbacks.
				cdf.setContent(R.string.dialog_title_alert,
						R.string.default_error, false, false);
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		screenTracker(getResources().getString(R.string.login_screen));

	}

	@Override
	public void onDialogPositiveClick(DialogFragment dialog, int tagid) {
	}

	@Override
	public void onDialogNegativeClick(DialogFragment dialog, int tagid) {
		// Dismissing an alert with the negative button also removes any progress view still on
		// screen.
		hideProgressView();
	}

	/**
	 * Holds the client for the offer check, kept as a field rather than a local variable.
	 */
	private AsyncHttpClient client;

	/**
	 * Asks the server whether the venue and event in _gItem have an offer. If so, it opens the
	 * offer screen. If not, it returns result code 2 to the caller. Either way this activity
	 * finishes.
	 */
	private void isOfferAvailable() {
		String[] arr = {
				_gItem.venueid, _gItem.eventid
		};

		LogUtils.LOGD(TAG,
				Urls.getOfferAvailabilityURL(getApplicationContext(), arr));
		client = new AsyncHttpClient();
		client.get(getApplicationContext(),
				Urls.getOfferAvailabilityURL(getApplicationContext(), arr),
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						showProgressView();
						super.onStart();
					}

					@Override
					public void onFinish() {
						// The progress view is not hidden here. Each success and failure branch
						// hides it itself.
						super.onFinish();
					}

					@Override
					public void onSuccess(String response) {
						try {
							if (response != null) {

								// All backslashes are stripped from the reply before it is parsed
								// as JSON.
								Object o = Utils
										.parseJSONResponse(response.replaceAll(
												"\\\\", ""));

								List<?> list = JSONParser
										.isofferAvailable(o.toString());
								// Only the first parsed item is used. An empty list throws, and
								// the catch below shows the generic error.
								OfferAvailityItem itre = (OfferAvailityItem) list.get(0);
								String IsOfferEnabled = String.valueOf(itre
										.getIsOfferEnabled());

								String OfferDesc = String.valueOf(itre
										.getOfferDesc());
								String TCUrl = String.valueOf(itre.getTCUrl());

								// The flag is compared as text, so a null flag becomes "null" and
								// takes the no-offer branch.
								if (IsOfferEnabled.equals("true")) {
									Intent intent = new Intent(
											LoginActivity.this,
											OfferActivity.class);
									intent.putExtra("data", _gItem);
									intent.putExtra("OfferDesc", OfferDesc);
									intent.putExtra("TCUrl", TCUrl);
									startActivity(intent);
									finish();
								} else {
									Intent intentdata = new Intent();
									intentdata
											.putExtra(
													"citem",
													(CommonItems) getIntent()
															.getExtras()
															.getSerializable(
																	"citem"));
									// Returns result code 2 with the caller's own "citem" extra
									// passed back unchanged.
									setResult(2, intentdata);
									finish();
								}
								hideProgressView();
							} else {
								cdf.setContent(R.string.dialog_title_alert,
										R.string.default_error, false, true);
								hideProgressView();
							}
						} catch (Exception e) {
							LogUtils.LOGD(TAG, "", e);
							cdf.setContent(R.string.dialog_title_alert,
									R.string.default_error, false, true);
							hideProgressView();
						}

						super.onSuccess(response);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						if (content != null) {
							// "STO" maps to the timeout alert, as in the login request.
							if (content.trim().equals("STO")) {
								cdf.setContent(R.string.dialog_title_alert,
										R.string.timeout_error, false, true);
							} else {
								cdf.setContent(R.string.dialog_title_alert,
										R.string.default_error, false, true);
							}
						} else {
							cdf.setContent(R.string.dialog_title_alert,
									R.string.default_error, false, true);
						}
						hideProgressView();
						super.onFailure(error, content);
					}
				});
	}
}
