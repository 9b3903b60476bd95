/*
 * Registration screen that loads two server lists into spinners, checks the form and posts it to
 * the create-user URL. onCreate binds the views, sets a default date of birth, wires listeners
 * that show or hide the loyalty fields, and calls loadDATA. loadDATA fetches the locations and,
 * only when that list is non-empty, calls loadNatDATA for the nationalities, so the two requests
 * always run one after the other. The register click validates the fields, joins sixteen values
 * with '|' and posts them as one parameter. All outcomes are shown through cdf, and
 * onDialogPositiveClick reacts only to dialog tag 1.
 */
package dranerio.citycinema.ui;

import static dranerio.citycinema.ui.utils.LogUtils.LOGD;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import dranerio.citycinema.ui.adapter.CommonSpinnerAdapter;
import dranerio.citycinema.ui.dto.CommonItems;
import dranerio.citycinema.ui.http.AsyncHttpClient;
import dranerio.citycinema.ui.http.AsyncHttpResponseHandler;
import dranerio.citycinema.ui.http.RequestParams;
import dranerio.citycinema.ui.parser.DataParser;
import dranerio.citycinema.ui.utils.LogUtils;
import dranerio.citycinema.ui.utils.Preferences;
import dranerio.citycinema.ui.utils.Urls;
import dranerio.citycinema.ui.utils.Utils;

/**
 * Registration screen
 */
public class RegistrationActivity extends BaseActivity implements CustomDialogFragment.CustomDialogListener {
	
	/**
	 * Log tag used by the LOGD calls for the request URLs and for the exception caught on
	 * register.
	 */
	private static final String TAG = LogUtils.makeLogTag(RegistrationActivity.class);
	/**
	 * Single dialog helper that every alert and result on this screen goes through; it is created
	 * in onCreate, before any request can report back.
	 */
	CustomDialogFragment cdf;
	private CommonSpinnerAdapter adapter = null;
	private CommonSpinnerAdapter nationadapter = null;
	/**
	 * Location items for locationSpinner; loadDATA replaces this list with the parsed server
	 * response.
	 */
	private ArrayList<CommonItems> _list;
	/**
	 * Nationality items for natioSpinner; loadNatDATA replaces this list with the parsed server
	 * response.
	 */
	private ArrayList<CommonItems> _nationlist;
	EditText etUsername, etPassword, etFirstName, etLastName, etPhone, etCPassword, etDOB;
	CheckBox chkMobileAlert, chkEmailAlert, chkLoyalty, chkPhysicalCard;
	private Spinner locationSpinner, natioSpinner;
	private RadioButton virtualCard, physicalCard;
	private TableRow trLocation;
	private RadioGroup rdoCardType;
	private Preferences pref;
	TableLayout tlLoyalty;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Translate to the common layout
		setLayoutView(R.layout.registration_layout);
		screenTracker(getResources().getString(R.string.registration_screen));

		pref = new Preferences(this);
		cdf = new CustomDialogFragment(getSupportFragmentManager());

		_list = new ArrayList<CommonItems>();
		_nationlist = new ArrayList<CommonItems>();
		etUsername = (EditText) findViewById(R.id.etUsername);
		etPassword = (EditText) findViewById(R.id.etPassword);
		etFirstName = (EditText) findViewById(R.id.etFirstName);
		etLastName = (EditText) findViewById(R.id.etLastName);
		etPhone = (EditText) findViewById(R.id.etPhone);
		etCPassword = (EditText) findViewById(R.id.etCPassword);
		Button btnRegister = (Button) findViewById(R.id.btnRegister);
		chkMobileAlert = (CheckBox) findViewById(R.id.chkMobileAlert);
		chkEmailAlert = (CheckBox) findViewById(R.id.chkEmailAlert);
		chkLoyalty = (CheckBox) findViewById(R.id.chkLoyalty);
		chkPhysicalCard = (CheckBox) findViewById(R.id.chkPhysicalCard);
		etDOB = (EditText) findViewById(R.id.etDOB);
		locationSpinner = (Spinner) findViewById(R.id.location_spinner);
		natioSpinner = (Spinner) findViewById(R.id.country_spinner);
		virtualCard = (RadioButton) findViewById(R.id.virtualCard);
		physicalCard = (RadioButton) findViewById(R.id.physicalCard);
		trLocation = (TableRow) findViewById(R.id.trLocation);
		rdoCardType = (RadioGroup) findViewById(R.id.rdoCardType);
		tlLoyalty = (TableLayout) findViewById(R.id.tlLoyalty);
		
		LinearLayout llLoyaltyProgramInfo = (LinearLayout) findViewById(R.id.llLoyaltyProgramInfo);
		// Only the stored value "0" hides the loyalty information block; any other string shows
		// it.
		if(pref.getPref("ISLOYALTYPROGRAM").equals("0")) {
			llLoyaltyProgramInfo.setVisibility(android.view.View.GONE);
		}
		else {
			llLoyaltyProgramInfo.setVisibility(android.view.View.VISIBLE);
		}

		// The loyalty table starts hidden and is shown only while chkLoyalty is checked, through
		// the listener below.
		tlLoyalty.setVisibility(android.view.View.GONE);

		final Calendar calendar = Calendar.getInstance();
		int yy = calendar.get(Calendar.YEAR);
		// Takes twelve years off the current year for the default birth date.
		yy = yy - 12;
		// Calendar.MONTH counts from zero, so one is added to get the month number written into
		// the tag.
		final int mm = calendar.get(Calendar.MONTH) + 1;
		final int dd = calendar.get(Calendar.DAY_OF_MONTH);
		String strMonthOfDay = "";
		// Pads the month to two digits, but the day is never padded. For example, month 3 and day
		// 5 give a tag ending "-03-5".
		if (mm < 10) {
			strMonthOfDay = "0" + mm;
		} else {
			strMonthOfDay = String.valueOf(mm);
		}

		// The visible text is dd/MM/yyyy, while the tag keeps year-month-day joined with '-', and
		// the tag is what gets sent.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
		sdf.setTimeZone(calendar.getTimeZone());
		// The field shows the date that the tag set below holds and sends: today's day twelve
		// years back, in the device's time zone.
		calendar.set(Calendar.YEAR, yy);
		etDOB.setText(sdf.format(new Date(calendar.getTimeInMillis())));
		etDOB.setTag(yy + "-" + strMonthOfDay + "-" + dd);

		btnRegister.setOnClickListener(onClickRegister);
		etDOB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int[] arrCurrentDate = new int[3];
				// Reads the tag, not the shown text, and splits it on '-' into year, month and day
				// as ints. The month stays in its 1-based form.
				String[] arrSeldate = etDOB.getTag().toString().split("-");
				arrCurrentDate[0] = Integer.valueOf(arrSeldate[0]);
				arrCurrentDate[1] = Integer.valueOf(arrSeldate[1]);
				arrCurrentDate[2] = Integer.valueOf(arrSeldate[2]);
				DatePickerFragment newFragment = new DatePickerFragment(etDOB,arrCurrentDate);
				newFragment.show(getSupportFragmentManager(), "datePicker");
			}
		});

		chkLoyalty.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					tlLoyalty.setVisibility(android.view.View.VISIBLE);
				} else {
					tlLoyalty.setVisibility(android.view.View.GONE);
				}

			}
		});

		// This checkbox shows or hides the location spinner itself, while the card radio listener
		// below handles the trLocation row.
		chkPhysicalCard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					locationSpinner.setVisibility(View.VISIBLE);
				} else {
					locationSpinner.setVisibility(View.GONE);
				}
				
			}
		});
		
		// The two card buttons are kept opposite. Checking one unchecks the other, and unchecking
		// one checks the other. The calls stop after one round because setChecked does not notify
		// listeners when the state is unchanged.
		virtualCard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					physicalCard.setChecked(!isChecked);
					// The location row is visible only while the virtual card is selected.
					trLocation.setVisibility(View.VISIBLE);
				} else {
					physicalCard.setChecked(!isChecked);
					trLocation.setVisibility(View.GONE);
				}

			}
		});
		
		physicalCard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					virtualCard.setChecked(!isChecked);
				} else {
					virtualCard.setChecked(!isChecked);
				}
			}
		});

		loadDATA();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the screen to the tracker again each time the activity resumes.
		screenTracker(getResources().getString(R.string.registration_screen));
	}

	/**
	 * Registration click event
	 * 
	 */
	private View.OnClickListener onClickRegister = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			try {
				
				// If a list never loaded, getSelectedItem returns null, and the first read of
				// strfield1 throws. The outer catch turns that into the default_error dialog.
				CommonItems locSpinnerItem = (CommonItems) locationSpinner.getSelectedItem();
				CommonItems natSpinnerItem = (CommonItems) natioSpinner.getSelectedItem();
				
				// Checks run in a fixed order and the first failure wins: first name, last name,
				// phone, phone length, email, email format, password, confirmation, match. Each
				// shows a toast and sends nothing.
				if(TextUtils.isEmpty(etFirstName.getText().toString().trim())) {
					Toast.makeText(RegistrationActivity.this, "Please, supply a first name", Toast.LENGTH_SHORT).show();
					return;
				}
				else if(TextUtils.isEmpty(etLastName.getText().toString().trim())) {
					Toast.makeText(RegistrationActivity.this, "Please, supply a last name", Toast.LENGTH_SHORT).show();
				} 
				else if(TextUtils.isEmpty(etPhone.getText().toString().trim())) {
					Toast.makeText(RegistrationActivity.this, "Please, supply a mobile number", Toast.LENGTH_SHORT).show();
				}
				else if(etPhone.getText().toString().trim().length() < 8) {
					Toast.makeText(RegistrationActivity.this, "Please, supply a valid mobile number", Toast.LENGTH_SHORT).show();
				} 
				else if(TextUtils.isEmpty(etUsername.getText().toString().trim())) {
					Toast.makeText(RegistrationActivity.this, "Please, supply a email", Toast.LENGTH_SHORT).show();
				} 
				else if(!Utils.isEmail(etUsername.getText().toString().trim())) {
					Toast.makeText(RegistrationActivity.this, "Please, supply a valid email", Toast.LENGTH_SHORT).show();
				} 
				else if(TextUtils.isEmpty(etPassword.getText().toString().trim())) {
					Toast.makeText(RegistrationActivity.this, "Please, supply a password", Toast.LENGTH_SHORT).show();
				}
				else if(TextUtils.isEmpty(etCPassword.getText().toString().trim())) {
					Toast.makeText(RegistrationActivity.this, "Please, supply a confirmation password", Toast.LENGTH_SHORT).show();
				} 
				else if(!etPassword.getText().toString().trim().equals(etCPassword.getText().toString().trim())) {
					Toast.makeText(RegistrationActivity.this, "Password and confirmation password does not match", Toast.LENGTH_SHORT).show();
				} else {
					
					// Loyalty sign-up needs a date of birth. With a virtual card it also needs a
					// location and a nationality. With a physical card it stops with a message to
					// register in person.
					if (chkLoyalty.isChecked()) {
						if(TextUtils.isEmpty(etDOB.getText().toString().trim()) 
								|| TextUtils.isEmpty(etDOB.getTag().toString().trim())) {
							Toast.makeText(RegistrationActivity.this, "Please, select date of birth", Toast.LENGTH_SHORT).show();
							return;
						}
						
						if(virtualCard.isChecked()) {
							
							// A spinner item whose strfield1 is "0" counts as no selection.
							if(locSpinnerItem.strfield1.trim().equals("0")) {
								Toast.makeText(RegistrationActivity.this, "Please, select your Preferred Location for card Collection", Toast.LENGTH_SHORT).show();
								return;
							}
							else if(natSpinnerItem.strfield1.trim().equals("0")) {
								Toast.makeText(RegistrationActivity.this, "Please, select your Nationality", Toast.LENGTH_SHORT).show();
								return;
							}
						} else if(physicalCard.isChecked()) {
							Toast.makeText(RegistrationActivity.this, "Please, Register for City Reward at your nearest City Cinema location to obtain a physical card", Toast.LENGTH_SHORT).show();
							return;
						}
						
					}
					
					// When offline, only the connection alert is shown and no request is made.
					if (!Utils.isOnline(RegistrationActivity.this)) { 
						cdf.setContent(R.string.dialog_title_alert,R.string.connection_error, false, true);
					}
					else {
						// Checkbox states are sent as "1" or "0".
						String strAlert = chkMobileAlert.isChecked() ? "1" : "0";
						String strEmailAlert = chkEmailAlert.isChecked() ? "1" : "0";
						String strLoyalty = chkLoyalty.isChecked() ? "1" : "0";
						String strOS = "Android";
						
										
						// The joined string carries no field names, so this order is the only
						// thing that tells the 16 fields apart. A '|' inside an entered value would
						// add an extra separator and shift every later field, so it is refused below.
						String[] arrData = new String[]{
									Urls.strVersion,
									etUsername.getText().toString().trim(),
									etPassword.getText().toString().trim(),
									etFirstName.getText().toString().trim(),
									etLastName.getText().toString().trim(),
									etPhone.getText().toString().trim(),
									strAlert,
									strEmailAlert,
									Utils.getIPAddress(true),
									strOS,
									strLoyalty,
									etDOB.getTag().toString().trim(),
									(physicalCard.isChecked()) ? "1" : "0",
									locSpinnerItem.strfield1.trim(),
									locSpinnerItem.strField2.trim(),
									natSpinnerItem.strfield1.trim()};
						
						String params = TextUtils.join("|", arrData);
						// The limit -1 keeps trailing empty pieces, so empty fields still count.
						// Sixteen values split back into sixteen pieces, but a value such as "a|b"
						// adds a piece and gives seventeen.
						if (params.split("\\|", -1).length != arrData.length) {
							Toast.makeText(RegistrationActivity.this, "Please, do not use | in your details", Toast.LENGTH_SHORT).show();
							return;
						}
						
						LOGD(TAG, Urls.createUser(getApplicationContext()));
						
						RequestParams p = new RequestParams();
						// The whole form travels as the single "d" parameter.
						p.put("d", params);
						AsyncHttpClient client = new AsyncHttpClient();
						client.post(Urls.createUser(getApplicationContext()), p,new AsyncHttpResponseHandler() {

							// Progress is shown when the request starts and hidden in onFinish,
							// whatever the outcome.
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
							public void onSuccess(String content) {
								try {
									if(null!=content) {
										// A trimmed reply of "0" means registration failed. Any
										// other reply is split on ':' and its second piece is
										// shown, so "1:Welcome" shows "Welcome". A reply without
										// ':' throws there and falls to the default_error dialog.
										if (content.trim().equals("0")) {
											cdf.setContent(R.string.dialog_title_alert,R.string.reg_pass_fail, false, false);
										} else {
											String[] values = content.split(":");
											// This is the only setContent call with an extra
											// argument, 1, and onDialogPositiveClick acts only on
											// tagid 1.
											cdf.setContent(R.string.dialog_title_alert, values[1] , false, false, 1);
										}
									} else {
										cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, false);
									}
								}
								catch (Exception e) {
									try {
										cdf.setContent(R.string.dialog_title_alert,R.string.default_error, false, false);
									}
									catch (Exception ex) {
										cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, false);
									}
								}
								super.onSuccess(content);
							}

							@Override
							public void onFailure(Throwable error, String content) {
								if(null!=content) {
									// A failure body of "STO" selects the timeout message; any
									// other body, or none, selects the generic error.
									if (content.trim().equals("STO")) {
										cdf.setContent(R.string.dialog_title_alert,R.string.timeout_error, false, false);
									} else {
										cdf.setContent(R.string.dialog_title_alert,R.string.default_error, false, false);
									}
								} else {
									cdf.setContent(R.string.dialog_title_alert,R.string.default_error, false, false);
								}
								
								super.onFailure(error, content);
							}
						});
					}
				}

			}
			catch (Exception e) {
				LOGD(TAG, "reg", e);
				cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
			}

		}
	};

	/**
	 * Fetches the location list. A non-empty result fills locationSpinner and chains into
	 * loadNatDATA. An empty list, null content or a parse index error shows an alert and hides
	 * progress.
	 */
	private void loadDATA() {
		try {

			AsyncHttpClient client = new AsyncHttpClient();
			client.get(getApplicationContext(), Urls.getLoyTheatreURL(getApplicationContext()),new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {
					showProgressView();
					super.onStart();
				}

				@Override
				public void onFinish() {
					// Progress is not hidden here, so it stays visible into the nationality
					// request, whose onFinish hides it. Error paths in this request hide it
					// themselves.
					super.onFinish();
				}

				@Override
				public void onSuccess(String content) {
					try {
						if (null != content) {
							// Only IndexOutOfBoundsException is caught around parsing. Other
							// exceptions thrown here are not handled by this block.
							_list = DataParser.svenue(content);
							super.onSuccess(content);
							Resources res = getResources();
							if (_list.size() != 0) {

								adapter = new CommonSpinnerAdapter(RegistrationActivity.this, R.layout.common_spinner_item, _list, res);
								adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								locationSpinner.setAdapter(adapter);
								loadNatDATA();

							} else {
								// An empty location list stops the chain, so the nationality list
								// is never requested.
								cdf.setContent(R.string.dialog_title_alert, R.string.request_error, false, true);
								hideProgressView();
							}
						} else {
							cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
							hideProgressView();
						}
					} catch (IndexOutOfBoundsException e) {
						cdf.setContent(R.string.dialog_title_alert,R.string.default_error, false, true);
						hideProgressView();
					}
					super.onSuccess(content);
				}

				@Override
				public void onFailure(Throwable error, String content) {
					if (null != content) {
						if (content.trim().equals("STO")) {
							cdf.setContent(R.string.dialog_title_alert,R.string.timeout_error, false, true);
						} else {
							cdf.setContent(R.string.dialog_title_alert,R.string.default_error, false, true);
						}
					} else {
						cdf.setContent(R.string.dialog_title_alert,R.string.default_error, false, true);
					}
					// A failed location request also stops the chain before loadNatDATA.
					hideProgressView();
					super.onFailure(error, content);
				}
			});
		} catch (Exception ex) {
			cdf.setContent(R.string.dialog_title_alert,
					R.string.default_error, false, true);
		}
	}
	
	/**
	 * Fetches the nationality list and fills natioSpinner when it is non-empty. It is called only
	 * from loadDATA after the locations loaded.
	 */
	private void loadNatDATA() {
		try {
			LOGD(TAG, Urls.getNationality(getApplicationContext()));
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(getApplicationContext(), Urls.getNationality(getApplicationContext()),new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {
					showProgressView();
					super.onStart();
				}

				@Override
				public void onFinish() {
					super.onFinish();
					// This hides the progress view that loadDATA's request showed and left
					// running.
					hideProgressView();
				}

				@Override
				public void onSuccess(String content) {
					try {
						if (null != content) {
							_nationlist = DataParser
									.snationality(content);
							super.onSuccess(content);
							Resources res = getResources();
							if (_nationlist.size() != 0) {

								nationadapter = new CommonSpinnerAdapter(RegistrationActivity.this,
										R.layout.common_spinner_item,
										_nationlist, res);
								nationadapter.setDropDownViewResource(
										android.R.layout.simple_spinner_dropdown_item);
								natioSpinner.setAdapter(nationadapter);

							} else {
								// An empty nationality list leaves natioSpinner without an
								// adapter, so a later register click finds no selected item there.
								cdf.setContent(R.string.dialog_title_alert, R.string.request_error, false, true);
							}
						} else {
							cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
						}
					} catch (IndexOutOfBoundsException e) {
						cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
					}
					super.onSuccess(content);
				}

				@Override
				public void onFailure(Throwable error, String content) {
					if (null != content) {
						// A failure body of "STO" selects the timeout message, and anything else
						// selects the generic error. Progress is left to onFinish.
						if (content.trim().equals("STO")) {
							cdf.setContent(R.string.dialog_title_alert, R.string.timeout_error, false, true);
						} else {
							cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
						}
					} 
					else {
						cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
					}
					super.onFailure(error, content);
				}
			});
		} catch (Exception ex) {
			cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
		}
	}

	//Listens the user action from the dialog and takes the desire action
	@Override
	public void onDialogPositiveClick(DialogFragment dialog, int tagid) {
		// Only dialog tag 1, set after a successful registration reply, opens TicketNewActivity.
		// FLAG_ACTIVITY_CLEAR_TOP brings an existing instance forward and clears the activities
		// above it.
		if(tagid == 1) {
			TicketNewActivity tna = new TicketNewActivity();
			Intent intent = new Intent(this, TicketNewActivity.class);
			intent.putExtra("data", tna._gItem);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	/**
	 * Negative clicks are ignored for every tag.
	 */
	@Override
	public void onDialogNegativeClick(DialogFragment dialog, int tagid) {
	}

}
