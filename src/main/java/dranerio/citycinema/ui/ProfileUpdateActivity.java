/*
 * Lets a logged-in user view and edit their profile and loyalty-card details, then send them to
 * the server. onCreate binds the views and wires listeners that show or hide the loyalty sections
 * and keep the two card radio buttons opposite. It then starts three chained GET requests:
 * locations fill one spinner, nationalities fill the other, and the user record fills the form.
 * The update button checks the form against the loyalty state that was loaded and posts every
 * field as one pipe-joined string. The steps share the two item lists, strLoyaltyEnabled and the
 * date tag stored on etDOB.
 */
package dranerio.citycinema.ui;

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
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import dranerio.citycinema.ui.adapter.CommonSpinnerAdapter;
import dranerio.citycinema.ui.dto.CommonItems;
import dranerio.citycinema.ui.dto.GlobalItem;
import dranerio.citycinema.ui.http.AsyncHttpClient;
import dranerio.citycinema.ui.http.AsyncHttpResponseHandler;
import dranerio.citycinema.ui.http.RequestParams;
import dranerio.citycinema.ui.parser.DataParser;
import dranerio.citycinema.ui.utils.LogUtils;
import dranerio.citycinema.ui.utils.Preferences;
import dranerio.citycinema.ui.utils.Urls;
import dranerio.citycinema.ui.utils.Utils;
import dranerio.citycinema.ui.widget.RobotoTextView;

/**
 * Implements the CustomDialogFragment.CustomDialogListener callbacks, so dialogs raised through
 * cdf can report button clicks back to this screen.
 */
public class ProfileUpdateActivity extends BaseActivity implements CustomDialogFragment.CustomDialogListener {
	private static final String TAG = LogUtils.makeLogTag(ProfileUpdateActivity.class);

	TextView tvUserName;
	EditText etPassword, etFirstName, etLastName, etPhone, etCPassword,etDOB;
	CheckBox chkEmailAlert, chkMobileAlert,chkLoyalty,chkPhysicalCard;
	TableLayout tlLoyalty ;
	private RadioButton physicalCard, virtualCard;
	private Spinner natioSpinner,locationSpinner;

	
	/**
	 * trcards holds the virtual/physical card choice and is hidden once the user is already
	 * enrolled; trLocation is shown only while the virtual card is checked.
	 */
	private TableRow trcards, trLocation;
	private CustomDialogFragment cdf;
	private Preferences pref;
	private CommonSpinnerAdapter adapter = null,nationadapter = null;
	/**
	 * _list holds locations and _nationlist holds nationalities. Both stay null until their
	 * responses arrive, and loadDATA1 reads both when it selects the saved spinner entries.
	 */
	private ArrayList<CommonItems> _list,_nationlist;
	/**
	 * Starts as "0" and is replaced by field 9 of the user record in loadDATA1. It chooses which
	 * validation branch the update runs, and it is sent back to the server unchanged.
	 */
	private String strLoyaltyEnabled = "0";

	private GlobalItem _gItem;

	/**
	 * Validates the form in a fixed order and shows a toast for the first failure. If everything
	 * passes, it posts the profile asynchronously and reports the server's answer through cdf.
	 */
	private View.OnClickListener onClickUpdate = new View.OnClickListener() {
		public void onClick(View v) {
			try{
				// Whenever the physical card is selected the update is blocked outright, whatever
				// the loyalty state.
				if (physicalCard.isChecked()) {
					Toast.makeText(ProfileUpdateActivity.this, "Please, Register for City Reward at your nearest City Cinema location to obtain a physical card", Toast.LENGTH_SHORT).show();
				} else {
					
					// These are read before validation. If a spinner has no adapter yet,
					// getSelectedItem returns null, the later strfield1 access throws, and the
					// outer catch shows the default error.
					final CommonItems locSpinnerItem = (CommonItems) locationSpinner.getSelectedItem();
					final CommonItems natSpinnerItem = (CommonItems) natioSpinner.getSelectedItem();

					// A missing id, or an id of "0", counts as not logged in and ends at the
					// "Invalid profile details" toast.
					if (pref.getPref("LOGGEDINID") != null && !pref.getPref("LOGGEDINID").equals("0")) {
						if (TextUtils.isEmpty(etFirstName.getText().toString().trim())) {
							Toast.makeText(ProfileUpdateActivity.this, "Please, supply a first name",
									Toast.LENGTH_SHORT).show();
						} else if (TextUtils.isEmpty(etLastName.getText().toString().trim())) {
							Toast.makeText(ProfileUpdateActivity.this, "Please, supply a last name", Toast.LENGTH_SHORT)
							.show();
						} else if (TextUtils.isEmpty(etPhone.getText().toString().trim())) {
							Toast.makeText(ProfileUpdateActivity.this, "Please, supply a mobile number",
									Toast.LENGTH_SHORT).show();
						} else if (etPhone.getText().toString().trim().length() < 8) {
							Toast.makeText(ProfileUpdateActivity.this, "Please, supply a valid mobile number",
									Toast.LENGTH_SHORT).show();
						} else if (TextUtils.isEmpty(etPassword.getText().toString().trim())) {
							Toast.makeText(ProfileUpdateActivity.this, "Please, supply a password", Toast.LENGTH_SHORT)
							.show();
						} else if (TextUtils.isEmpty(etCPassword.getText().toString().trim())) {
							Toast.makeText(ProfileUpdateActivity.this, "Please, supply a confirmation password", Toast.LENGTH_SHORT)
							.show();
						} else if (!etPassword.getText().toString().trim()
								.equals(etCPassword.getText().toString().trim())) {
							Toast.makeText(ProfileUpdateActivity.this, "Password and confirmation password does not match", Toast.LENGTH_SHORT)
							.show();
						} else {
							// Not yet enrolled but ticking loyalty now: a date of birth is needed,
							// and a virtual card also needs a location and a nationality.
							if (strLoyaltyEnabled.equals("0") && chkLoyalty.isChecked()) {
								if (TextUtils.isEmpty(etDOB.getText().toString().trim())){
									Toast.makeText(ProfileUpdateActivity.this, "Please, select date of birth", Toast.LENGTH_SHORT).show();
									return;
								} else {
									if (virtualCard.isChecked()) {
										// An id of "0" in strfield1 is treated as no selection.
										if (locSpinnerItem.strfield1.trim().equals("0")) {
											Toast.makeText(ProfileUpdateActivity.this, "Please, select your Preferred Location for card Collection", Toast.LENGTH_SHORT).show();
											return;
										} else if (natSpinnerItem.strfield1.trim().equals("0")) {
											Toast.makeText(ProfileUpdateActivity.this, "Please, select your Nationality", Toast.LENGTH_SHORT).show();
											return;
										}
									}else if (physicalCard.isChecked()) {
										Toast.makeText(ProfileUpdateActivity.this, "Please, Register for City Reward at your nearest City Cinema location to obtain a physical card", Toast.LENGTH_SHORT).show();
										return;
									}
								}
							} else {
								// Already enrolled: date of birth, location and nationality are
								// all required. The card type is not checked because trcards is
								// hidden in this state.
								if (strLoyaltyEnabled.equals("1")) {
									if (TextUtils.isEmpty(etDOB.getText().toString().trim())){
										Toast.makeText(ProfileUpdateActivity.this, "Please, select date of birth", Toast.LENGTH_SHORT).show();
										return;
									} else if (locSpinnerItem.strfield1.trim().equals("0")) {
										Toast.makeText(ProfileUpdateActivity.this, "Please, select your Preferred Location for card Collection", Toast.LENGTH_SHORT).show();
										return;
									}  else if (natSpinnerItem.strfield1.trim().equals("0")) {
										Toast.makeText(ProfileUpdateActivity.this, "Please, select your Nationality", Toast.LENGTH_SHORT).show();
										return;
									}
								}
							}

							// When offline, only the connection dialog is shown and no request is
							// made.
							if (!Utils.isOnline(ProfileUpdateActivity.this)) {
								cdf.setContent(R.string.dialog_title_alert, R.string.connection_error, false, true);
							} else {

								// Sixteen values in a fixed order: version, id, email, password,
								// first name, last name, phone, mobile alert, email alert,
								// loyalty, DOB tag, physical flag, location id, location
								// strField2, loyalty-enabled state, nationality id.
								String[] arr = new String[]{
										Urls.strVersion,
										pref.getPref("LOGGEDINID"),
										pref.getPref("LOGGEDINEMAIL"),
										etPassword.getText().toString().trim(),
										etFirstName.getText().toString().trim(),
										etLastName.getText().toString().trim(),
										etPhone.getText().toString().trim(),
										chkMobileAlert.isChecked()?"1":"0",
										chkEmailAlert.isChecked()?"1":"0",
										chkLoyalty.isChecked()?"1":"0",
										etDOB.getTag().toString().trim(),
										physicalCard.isChecked()?"1":"0",
										locSpinnerItem.strfield1.trim(),
										locSpinnerItem.strField2.trim(),
										strLoyaltyEnabled,
										natSpinnerItem.strfield1.trim()
								};
								String strFormatString = TextUtils.join("|", arr);
								// The server splits on '|' by position, so a value holding '|' is refused.
								if (strFormatString.split("\\|", -1).length != arr.length) {
									Toast.makeText(ProfileUpdateActivity.this, "Please, do not use | in your details", Toast.LENGTH_SHORT).show();
									return;
								}
								LogUtils.LOGD(TAG, Urls.updateUser(getApplicationContext()));
								RequestParams requestParams = new RequestParams();
								requestParams.put("d", strFormatString);
								AsyncHttpClient client = new AsyncHttpClient();
								// The whole record travels as the single form parameter "d".
								client.post(Urls.updateUser(getApplicationContext()), requestParams, new AsyncHttpResponseHandler() {

									// The progress view is shown when the request starts and
									// hidden in onFinish, on both success and failure.
									public void onStart() {
										showProgressView();
										super.onStart();
									}

									public void onFinish() {
										hideProgressView();
										super.onFinish();

									}

									public void onSuccess(String content) {
										try {
											if (content != null) {
												// A reply of "0" means the server rejected the
												// update.
												if (content.trim().equals("0")) {
													cdf.setContent(R.string.dialog_title_alert, "Invalid Profile Details", false, true);
												} else {
													LogUtils.LOGD("content", content);
													// The reply is split on ':'. Part 0 is URL-decoded
													// and stored under USERDETAILS, and part 1 is the
													// message shown to the user. A reply with no ':'
													// throws on strdata[1] and lands in the
													// default-error catch.
													String[] strdata = content.split(":");
													pref.setPref("LOGGEDINNAME",etFirstName.getText().toString().trim()+ " " + etLastName.getText().toString().trim());
													pref.setPref("USERDETAILS", URLDecoder.decode(strdata[0],"UTF-8"));
													pref.commit();
													// This is the only call that passes a fifth
													// argument. Its value of 1 is the tag that
													// onDialogPositiveClick acts on.
													cdf.setContent(R.string.dialog_title_alert, strdata[1], false,false,1);
												}
											} else {
												cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
											}
										} catch (Exception ex) {
											cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
										}
										super.onSuccess(content);

									}

									public void onFailure(Throwable error, String content) {
										if (content != null) {
											// A body of "STO" selects the timeout message; any
											// other body, or none, gets the default error.
											if (content.trim().equals("STO")) {
												cdf.setContent(R.string.dialog_title_alert, R.string.timeout_error, false,
														true);
											} else {
												cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false,
														true);
											}
										} else {
											cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
										}
										super.onFailure(error, content);
									}
								});
							}
						}
					} else {
						Toast.makeText(ProfileUpdateActivity.this, "Invalid profile details", Toast.LENGTH_SHORT).show();
					}
				}
				}catch (Exception ex) {
				// Any exception thrown while reading the form or building the request ends here as
				// the generic error dialog.
				cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
			}
		}
	};

	/**
	 * Binds the views and listeners first, then starts the network chain, so the spinners and form
	 * fields exist before any response tries to fill them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayoutView(R.layout.update_profile_layout);
		screenTracker(getResources().getString(R.string.profile_update));
		// pref and cdf are created before any listener or network callback that uses them can run.
		pref = new Preferences(this);
		cdf = new CustomDialogFragment(getSupportFragmentManager());

		tvUserName = (TextView) findViewById(R.id.tvUserName);
		etPassword = (EditText) findViewById(R.id.etPassword);
		etFirstName = (EditText) findViewById(R.id.etFirstName);
		etLastName = (EditText) findViewById(R.id.etLastName);
		etPhone = (EditText) findViewById(R.id.etPhone);
		etCPassword = (EditText) findViewById(R.id.etCPassword);
		chkEmailAlert = (CheckBox) findViewById(R.id.chkEmailAlert);
		chkMobileAlert = (CheckBox) findViewById(R.id.chkMobileAlert);
		Button btnUpdate = (Button) findViewById(R.id.btnUpdate);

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
		trcards = (TableRow) findViewById(R.id.trcards);
		tlLoyalty = (TableLayout) findViewById(R.id.tlLoyalty);
		
		LinearLayout llLoyaltyProgramInfo = (LinearLayout) findViewById(R.id.llLoyaltyProgramInfo);
		// A value of "0" hides the loyalty-program info panel; any other value shows it.
		if (pref.getPref("ISLOYALTYPROGRAM").equals("0")) {
			llLoyaltyProgramInfo.setVisibility(View.GONE);
		} else {
			llLoyaltyProgramInfo.setVisibility(View.VISIBLE);
		}

		btnUpdate.setOnClickListener(onClickUpdate);
		
		// Opens a date picker seeded from the etDOB tag, which holds year-month-day. For example,
		// a tag of "1990-05-9" becomes {1990, 5, 9}. The tag is written in loadDATA1.
		etDOB.setOnClickListener(new View.OnClickListener() {
			  public void onClick(View v) {
				  
				String[] arrSeldate = (etDOB.getTag().toString()).split("-");
				
				int[] arrCurrentDate = new int[]{ Integer.valueOf(arrSeldate[0]), Integer.valueOf(arrSeldate[1]), Integer.valueOf(arrSeldate[2])};
				
				DatePickerFragment newFragment = new DatePickerFragment(etDOB,arrCurrentDate);
				newFragment.show(getSupportFragmentManager(), "datePicker");
				  }
			 });
		
		// Ticking loyalty reveals the loyalty fields; unticking hides them again.
		chkLoyalty.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		        if (isChecked) {
		        	tlLoyalty.setVisibility(View.VISIBLE);
		        } else {
		        	tlLoyalty.setVisibility(View.GONE);
		        }

		    }
		});

		// chkPhysicalCard only shows or hides the location spinner.
		chkPhysicalCard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		        if (isChecked) {
		        	locationSpinner.setVisibility(View.VISIBLE);
		        } else {
		        	locationSpinner.setVisibility(View.GONE);
		        }

		    }
		});
		
		// The two radio listeners mirror each other, so exactly one card type stays checked.
		// CompoundButton fires a listener only when the state changes, so each round trip stops
		// after one hop. For example, checking virtual unchecks physical, whose listener re-checks
		// virtual, which is already checked, so nothing more fires.
		virtualCard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					physicalCard.setChecked(false);
					trLocation.setVisibility(View.VISIBLE);
				} else {
					physicalCard.setChecked(true);
					trLocation.setVisibility(View.GONE);
				}

			}
		});

		// Same mirroring from the physical side: checking physical unchecks virtual, and
		// unchecking it re-checks virtual.
		physicalCard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					virtualCard.setChecked(false);
				} else {
					virtualCard.setChecked(true);
				}

			}
		});


		// Starts the chain: locations, then nationalities, then the user record.
		loadDATA();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Tracks the screen again on resume, so returning to it is counted as well as first
		// opening it.
		screenTracker(getResources().getString(R.string.profile_update));
	}

	// Get location
	private void loadDATA() {
		// First step of the chain. The progress view shown here is hidden only on an error path or
		// in loadDATA1's onFinish, so this onFinish leaves it visible across the later steps.
		try{
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(getApplicationContext(), Urls.getLoyTheatreURL(getApplicationContext()), new AsyncHttpResponseHandler() {
			public void onStart() {
				showProgressView();
				super.onStart();
			}

			public void onFinish() {
				super.onFinish();
			}

			public void onSuccess(String content) {
				try{
					if (content != null) {
						// An empty parsed list is reported as a request error, and the chain stops
						// there.
						_list = DataParser.svenue(content);
						super.onSuccess(content);
						Resources res = getResources();
						if (_list.size() != 0) {
							adapter = new CommonSpinnerAdapter(ProfileUpdateActivity.this, R.layout.common_spinner_item, _list, res);
							adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							locationSpinner.setAdapter(adapter);
							// Nationalities are requested only after the location adapter is set,
							// so the later steps can rely on _list being filled.
							loadNatDATA();
						} else {
							cdf.setContent(R.string.dialog_title_alert, R.string.request_error, false, true);
							hideProgressView();
						}
					} else {
						cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
						hideProgressView();
					}
				}catch (IndexOutOfBoundsException e) {
					cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
					hideProgressView();
				}
				super.onSuccess(content);
			}

			public void onFailure(Throwable error, String content) {
				if (content != null) {
					if (content.trim().equals("STO")) {
						cdf.setContent(R.string.dialog_title_alert, R.string.timeout_error, false, true);
					} else {
						cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
					}
				} else {
					cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
				}
				hideProgressView();
				super.onFailure(error, content);
			}
		});
		}catch (Exception e) {
			cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
			hideProgressView();
		}
	}
	
	// Get Nationality
	private void loadNatDATA() {
		// Second step, with the same pattern as loadDATA. It fills natioSpinner from _nationlist
		// and hands on to loadDATA1 only if that list is non-empty.
		try{
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(getApplicationContext(), Urls.getNationality(getApplicationContext()), new AsyncHttpResponseHandler() {
			public void onStart() {
				showProgressView();
				super.onStart();
			}

			public void onFinish() {
				super.onFinish();
			}

			public void onSuccess(String content) {
				try{
					if (content != null) {
						_nationlist = DataParser.snationality(content);
						super.onSuccess(content);
						Resources res = getResources();
						if (_nationlist.size() != 0) {
							nationadapter = new CommonSpinnerAdapter(ProfileUpdateActivity.this, R.layout.common_spinner_item, _nationlist, res);
							nationadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							natioSpinner.setAdapter(nationadapter);
							// Both lists are filled at this point, which the spinner-selection
							// loops in loadDATA1 depend on.
							loadDATA1();
						} else {
							cdf.setContent(R.string.dialog_title_alert, R.string.request_error, false, true);
							hideProgressView();
						}
					} else {
						cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
						hideProgressView();
					}
				}catch (IndexOutOfBoundsException e) {
					cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
					hideProgressView();
				}
				super.onSuccess(content);
			}

			public void onFailure(Throwable error, String content) {
				if (content != null) {
					if (content.trim().equals("STO")) {
						cdf.setContent(R.string.dialog_title_alert, R.string.timeout_error, false, true);
					} else {
						cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
					}
				} else {
					cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
				}
				hideProgressView();
				super.onFailure(error, content);
			}
		});
		}catch (Exception e) {
			cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
			hideProgressView();
		}
	}

	/**
	 * Final step: fetches the user record by the stored email and fills the form. Its onFinish
	 * hides the progress view that loadDATA showed.
	 */
	private void loadDATA1() {
		String[] arr=new String[]{
			pref.getPref("LOGGEDINEMAIL")
		};
		LogUtils.LOGD(TAG, Urls.getUser(getApplicationContext(),arr));
		AsyncHttpClient client = new AsyncHttpClient();
		
		client.get(this, Urls.getUser(getApplicationContext(),arr), new AsyncHttpResponseHandler() {
			public void onStart() {
				super.onStart();
			}

			public void onFinish() {
				hideProgressView();
				super.onFinish();
			}

			public void onSuccess(String content) {
				try{
					if (content != null) {
						try {
							// The record is ':'-separated. The code uses field 0 (id), 1 (first
							// name), 3 (last name), 5 (phone), 7 and 8 (alert flags), 9 (loyalty
							// state), 10 (points), 12 (DOB as dd/MM/yyyy), 13 (nationality id) and
							// 14 (location id). A short record throws an index error and shows the
							// default error.
							String[] list = content.split(":");
							super.onSuccess(content);

							if (list.length > 0) {
								// The record is used only if its id matches the stored LOGGEDINID;
								// otherwise "Invalid Profile Details" is shown.
								if (list[0].equals(pref.getPref("LOGGEDINID"))) {
									tvUserName.setText(pref.getPref("LOGGEDINEMAIL"));
									// The password (list[4]) is not shown: the user types it, as the update sends it.
									etFirstName.setText(list[1]);
									etLastName.setText(list[3]);
									etPhone.setText(list[5]);

									if (list[7].equals("1")) {
										chkMobileAlert.setChecked(true);
									} else {
										chkMobileAlert.setChecked(false);
									}

									if (list[8].equals("1")) {
										chkEmailAlert.setChecked(true);
									} else {
										chkEmailAlert.setChecked(false);
									}

									// Saved here for onClickUpdate, which uses it to choose its
									// validation branch and sends it back to the server.
									strLoyaltyEnabled = list[9];
									TableLayout tlLoyaltyInfo =(TableLayout)findViewById(R.id.tlLoyaltyInfo);
									
									tlLoyaltyInfo.setVisibility(View.VISIBLE);
									
									tlLoyalty.setVisibility(View.VISIBLE);
									RobotoTextView tvTotPoints = (RobotoTextView) findViewById(R.id.tvTotPoints);
									tvTotPoints.setVisibility(View.VISIBLE);
									tvTotPoints.setText("Total Loyalty Points : "+list[10]);
									// Already enrolled: the checkbox is hidden but stays checked,
									// so the update still sends loyalty as "1", and the card-type
									// row is hidden.
									if (list[9].equals("1")) {
										chkLoyalty.setVisibility(View.GONE);
										chkLoyalty.setChecked(true);
										trcards.setVisibility(View.GONE);
										
										// A DOB of "09/05/1990" splits into {09, 05, 1990}, giving
										// the tag "1990-05-09". That year-month-day order is what
										// the date click listener parses and what the update
										// sends.
										String[] arrDB = list[12].split("/");
										
										etDOB.setText(list[12]);
										etDOB.setTag(arrDB[2]+"-"+arrDB[1]+"-"+arrDB[0]);
										
										for (int i = 0; i < _nationlist.size(); i++) {
											CommonItems tmpi = _nationlist.get(i);
											if (tmpi.strfield1.equals(list[14])) {
												locationSpinner.setSelection(i);
											}
										}
										// Spinner positions are found by matching strfield1
										// against the record's location id. If several entries
										// match, the last one wins; if none match, the current
										// selection stays.
										for (int i = 0; i < _list.size(); i++) {
											CommonItems tmpi = _list.get(i);
											if (tmpi.strfield1.equals(list[14])) {
												locationSpinner.setSelection(i);
											}
										}
										// The nationality is selected by matching strfield1
										// against field 13 of the record.
										for (int j = 0; j < _nationlist.size(); j++) {
											CommonItems tmpi = _nationlist.get(j);
											if (tmpi.strfield1.equals(list[13])){
												natioSpinner.setSelection(j);
											}
										}	
										
									} else {
										// Not enrolled: the card choice is shown, and the DOB
										// defaults to today's day and month, twelve years back.
										chkLoyalty.setChecked(false);
										trcards.setVisibility(View.VISIBLE);
										 Calendar c = Calendar.getInstance();
		                                 
										 int year = c.get(Calendar.YEAR) - 12;
										 
										 // Calendar.MONTH counts from zero, so 1 is added to get
										 // the month number used in the tag.
										 int month = c.get(Calendar.MONTH)+1;
										 
										 int day = c.get(Calendar.DAY_OF_MONTH);
										 
										 String strMonthOfDay;
										 
										 if(month < 10){
										     
										     // The month is zero-padded but the day is not, so
										     // month 3, day 7 gives "...-03-7". The date click
										     // listener still parses that with Integer.valueOf.
										     strMonthOfDay = "0" + month;
										 } 
										 else {
											 strMonthOfDay=String.valueOf(month);
										 }

										
										// The calendar's year is moved back the same twelve years
										// before formatting, so the shown text and the tag
										// describe the same date.
										SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
										sdf.setTimeZone(c.getTimeZone());
										c.set(Calendar.YEAR, year);
										etDOB.setText(sdf.format(new Date(c.getTimeInMillis())));
										
										etDOB.setTag(year+"-"+strMonthOfDay+"-"+day);
										
									}
								} else {
									cdf.setContent(R.string.dialog_title_alert, "Invalid Profile Details", false, true);
								}
							}
						} catch (IndexOutOfBoundsException e) {
							cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
						}
					} else {
						cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
					}
				} catch (Exception ex) {
					cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
				}
				super.onSuccess(content);
			}

			public void onFailure(Throwable error, String content) {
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
	}
	
	/**
	 * Acts only on tag 1, the success dialog after an update. It opens TicketNewActivity with
	 * FLAG_ACTIVITY_CLEAR_TOP, passing as "data" the _gItem field of a TicketNewActivity object
	 * built here with its constructor.
	 */
	public void onDialogPositiveClick(DialogFragment dialog, int tagid) {
		if (tagid == 1) {
			TicketNewActivity tna = new TicketNewActivity();
			Intent intent = new Intent(ProfileUpdateActivity.this, TicketNewActivity.class);
			intent.putExtra("data", tna._gItem);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);

		}
	}

	/**
	 * Negative clicks need no action on this screen.
	 */
	public void onDialogNegativeClick(DialogFragment dialog, int id) {
	}
}
