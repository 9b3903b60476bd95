/*
 * Shows the seat classes (price levels) for one chosen show and routes the user on towards seat
 * booking. onCreate fills a header from the GlobalItem passed in the "data" extra, and it fetches
 * the class list only when "fromScreen" is 1. Tapping a class copies that class's fields into the
 * shared _gItem. The user is then either sent to LoginActivity for a result or taken through an
 * offer check, which opens OfferActivity or falls through to the pending-transaction check in
 * loadDATA3. That check chooses between SeatLayoutActivity and SelectSeatActivity, and dialog
 * callbacks and onActivityResult re-enter the same flow by tag id or result code.
 */
package dranerio.citycinema.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;

import dranerio.citycinema.ui.adapter.ClassAdapter;
import dranerio.citycinema.ui.dto.CommonItems;
import dranerio.citycinema.ui.dto.GlobalItem;
import dranerio.citycinema.ui.dto.OfferAvailityItem;
import dranerio.citycinema.ui.http.AsyncHttpClient;
import dranerio.citycinema.ui.http.AsyncHttpResponseHandler;
import dranerio.citycinema.ui.parser.DataParser;
import dranerio.citycinema.ui.parser.JSONParser;
import dranerio.citycinema.ui.utils.ImageLoader;
import dranerio.citycinema.ui.utils.LogUtils;
import dranerio.citycinema.ui.utils.Preferences;
import dranerio.citycinema.ui.utils.Urls;
import dranerio.citycinema.ui.utils.Utils;
import dranerio.citycinema.ui.widget.OfferActivity;
import dranerio.citycinema.ui.widget.RobotoTextView;

/**
 * Implements the dialog listener so that dialog button presses come back through
 * onDialogPositiveClick and onDialogNegativeClick, carrying the tag id set with the dialog
 * content.
 */
public class TheatreClassActivity extends BaseActivity implements CustomDialogFragment.CustomDialogListener {

	private static final String TAG = LogUtils.makeLogTag(TheatreClassActivity.class);
	private ListView listView;
	private ImageLoader imageLoader;
	/**
	 * Holds whichever request was started last; loadDATA, loadDATA3 and isOfferAvailable each
	 * replace it, and onDestroy cancels through it.
	 */
	private AsyncHttpClient client;
	/**
	 * One shared dialog shows every error here, plus the pending-transaction alert whose tag is 2.
	 */
	private CustomDialogFragment cdf;
	private RobotoTextView tvlistScreenName;
	/**
	 * The show record received from the previous screen; the item click mutates it, and it is
	 * forwarded as "data" to every next screen.
	 */
	private GlobalItem _gItem;
	private String tmpLvlmsg;
	/**
	 * Only the value 1 triggers the class list download in onCreate.
	 */
	private int reqFrom = 0;
	private CommonItems _tmpParamItem;
	private Preferences pref;
	private ClassAdapter adapter = null;
	/**
	 * The class tapped last; the no-offer path of isOfferAvailable hands it to loadDATA3.
	 */
	private CommonItems _item;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setLayoutView(R.layout.class_list_layout);
		screenTracker(getResources().getString(R.string.ticket_price_screen));
		cdf = new CustomDialogFragment(getSupportFragmentManager());
		imageLoader = new ImageLoader(getApplicationContext());
		pref = new Preferences(getApplicationContext());
		_gItem = (GlobalItem) getIntent().getSerializableExtra("data");
		// A missing "fromScreen" extra reads as 0, so the list stays empty; an intent with no
		// extras at all throws here.
		reqFrom = getIntent().getExtras().getInt("fromScreen");

		RobotoTextView tvlistviewHeader1 = (RobotoTextView) findViewById(R.id.tvlistviewHeader1);
		RobotoTextView tvlistviewHeader2 = (RobotoTextView) findViewById(R.id.tvlistviewHeader2);
		RobotoTextView itemname = (RobotoTextView) findViewById(R.id.tvMovieName);
		RobotoTextView itemCinema = (RobotoTextView) findViewById(R.id.tvCinema);
		RobotoTextView itemlang = (RobotoTextView) findViewById(R.id.tvLanguage);
		RobotoTextView itemcert = (RobotoTextView) findViewById(R.id.tvCertificate);
		ImageView imgM = (ImageView) findViewById(R.id.imgM);
		tvlistScreenName = (RobotoTextView) findViewById(R.id.tvlistScreenName);

		itemname.setText(_gItem.moviename);
		itemCinema.setText(_gItem.venuename);
		itemlang.setText("Language : " + _gItem.lang);
		itemcert.setText("Rating : " + _gItem.certificate);
		tvlistviewHeader2.setText("Show Date : " + _gItem.daydate);
		tvlistviewHeader1.setText("Show Time : " + _gItem.showtime);
		tvlistScreenName.setText(_gItem.theatrename);
		imgM.setTag(_gItem.imgURL);
		int loader = R.drawable.loading;
		imageLoader.DisplayImage(_gItem.imgURL, loader, imgM);

		listView = (ListView) findViewById(R.id.lvCommon);
		listView.setOnItemClickListener(onItemClickListener);
		// For any other origin the list is left without an adapter.
		if (reqFrom == 1) {
			loadDATA();
		}
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			try {
				// The clicked row's CommonItems fields are copied into _gItem, so every later
				// screen reads the chosen level id, rate, description and selection mode from it.
				_item = (CommonItems) listView.getItemAtPosition(arg2);
				_gItem.lvlid = _item.strfield1;
				_gItem.ratevisible = String.valueOf(_item.rateVisible);
				_gItem.tktrate = _item.strField3;
				_gItem.adv = _item.strField4;
				_gItem.lvldesc = _item.strField2;
				_gItem.selmode = String.valueOf(_item.strField5);

				/** Tracker Starts*/
				String action = "Movie Name:" + _gItem.moviename + "," + "Show Date & time:" + _gItem.showdatetime + ","
						+ "Ticket Rate:" + _gItem.tktrate + "," + "Level Description:" + _gItem.lvldesc;

				eventTracker(getResources().getString(R.string.ticket_price_screen), action);
				/** Tracker Ends*/
				if (pref.getPref("LOGGEDINID") == null) {
					Intent intent = new Intent(TheatreClassActivity.this, LoginActivity.class);
					intent.putExtra("data", _gItem);
					intent.putExtra("citem", _item);
					intent.putExtra("fromScreen", 1);
					startActivityForResult(intent, 2);
				} else {

					// A logged-in user goes through the offer check before the pending-transaction
					// check.
					isOfferAvailable();
				}
			} catch (NullPointerException e) {
				// Both catch blocks do the same thing: show the default error and drop the
				// progress view.
				cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
				hideProgressView();
			} catch (Exception e) {
				cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
				hideProgressView();
			}
		}
	};

	/**
	 * Fetches the classes for the show's venue id and event id, then fills the list or shows an
	 * alert.
	 */
	private void loadDATA() {
		try {

			String[] arr = { _gItem.venueid, _gItem.eventid };

			LogUtils.LOGD(TAG, Urls.getClassURL(getApplicationContext(), arr));

			client = new AsyncHttpClient();
			client.get(this, Urls.getClassURL(getApplicationContext(), arr),
					new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {
					showProgressView();
					super.onStart();
				}

				@Override
				public void onFinish() {
					// Progress is hidden here for this request, whereas the other two requests
					// hide it on each branch instead.
					super.onFinish();
					hideProgressView();
				}

				@Override
				public void onSuccess(String content) {

					try {
						if (content != null) {
							// A body of exactly "0" means no seats are available.
							if (content.equals("0")) {
								cdf.setContent(R.string.dialog_title_alert, R.string.no_seats_available, false, true);
							} else {
								// The body is split on "||" and the class data is taken from the
								// second segment; for example "a||b" gives ["a","b"] and parses
								// "b", while a body with no "||" throws an index exception that
								// the catch below turns into the default error.
								String tmpsplitStr[] = content.split("\\|\\|");
								ArrayList<CommonItems> list = DataParser.showclass(tmpsplitStr[1]);

								super.onSuccess(content);
								if (list.size() != 0) {
									// A single item may be the parser's connection-error marker;
									// two or more items are always shown.
									if (list.size() == 1) {
										CommonItems cItem = list.get(0);
										if (cItem.isConnectionErr) {
											cdf.setContent(R.string.dialog_title_alert, R.string.theatre_server_error, false,
													true);
										} else {
											adapter = new ClassAdapter(TheatreClassActivity.this,	R.layout.common_list_item_layout, list);
											listView.setAdapter(adapter);
											adapter.clearFilter();
										}
									} else {
										adapter = new ClassAdapter(TheatreClassActivity.this,	R.layout.common_list_item_layout, list);
										listView.setAdapter(adapter);
										adapter.clearFilter();
									}
								} else {
									// An empty parsed list gets the time_error1 alert.
									cdf.setContent(R.string.dialog_title_alert, R.string.time_error1, false, true);
								}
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
					if (content != null) {
						if (content.trim().equals("STO")) {
							// A failure body of "STO" (after trimming) gets the timeout message;
							// anything else, including null, gets the default error.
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
	 * Asks whether the logged-in user has a pending transaction, sending the stored previous
	 * transaction id or "0" when none is stored, then routes to seat selection.
	 */
	private void loadDATA3(final CommonItems item) {
		try {
			String[] arr = {pref.getPref("LOGGEDINID"), pref.getPref("PREVIOUSTID") == null ? "0" : pref.getPref("PREVIOUSTID") };
			LogUtils.LOGD(TAG, Urls.getPendings(getApplicationContext(), arr));
			client = new AsyncHttpClient();
			client.get(this, Urls.getPendings(getApplicationContext(), arr),
					new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {
					showProgressView();
					super.onStart();
				}

				@Override
				public void onFinish() {
					// Progress is not hidden here because each branch either hides it or finishes
					// the activity.
					super.onFinish();
				}

				@Override
				public void onSuccess(String content) {

					try {

						super.onSuccess(content);
						if (content != null) {
							LogUtils.LOGD("content", content);
							// A trimmed body of "1" means a pending transaction exists; the dialog
							// uses tag 2, so its positive button opens OrderStatusActivity.
							if (content.trim().equals("1")) {
								cdf.setContent("Alert!", R.string.pending_error, true, false, false, 2);// Pending error
								hideProgressView();
							} else {
								LogUtils.LOGD("_gItem.param21", _gItem.selmode);
								// With selmode "0", a MaxTxts of 0 opens SeatLayoutActivity and
								// any other count opens SelectSeatActivity with that count. With
								// any other selmode the limit is inverted: MaxTxts 0 gives 10, and
								// for example MaxTxts "4" gives 0. A non-numeric MaxTxts or a null
								// selmode throws and is caught below as the default error.
								if (_gItem.selmode.equals("0")) {
									if (Integer.parseInt(_gItem.MaxTxts) == 0) {
										Intent intent = new Intent(TheatreClassActivity.this, SeatLayoutActivity.class);
										intent.putExtra("data", _gItem);
										intent.putExtra("fromofferpage", "0");
										intent.putExtra("reqSeats", _gItem.MaxTxts);
										startActivity(intent);
										finish();
									} else {
										Intent intent = new Intent(TheatreClassActivity.this, SelectSeatActivity.class);
										// NO_HISTORY keeps SelectSeatActivity off the back stack
										// once the user leaves it.
										intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
										intent.putExtra("data", _gItem);
										intent.putExtra("maxtkts", Integer.parseInt(_gItem.MaxTxts));
										startActivity(intent);
										finish();
									}
								} else {
									int maxtkts;
									if (Integer.parseInt(_gItem.MaxTxts) == 0) {
										maxtkts = 10;
									} else {
										maxtkts = 0;
									}
									Intent intent = new Intent(TheatreClassActivity.this, SelectSeatActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
									intent.putExtra("data", _gItem);
									intent.putExtra("maxtkts", maxtkts);
									startActivity(intent);
									finish();
								}
							}

						} else {
							cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
							hideProgressView();
						}
					} catch (Exception e) {
						cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
						hideProgressView();
					}
					super.onSuccess(content);
				}

				@Override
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

		} catch (Exception e) {
			cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
		}

	}

	/**
	 * Dispatches on the dialog tag. Tag 1 runs the same seat routing as loadDATA3 but without the
	 * pending check, tag 2 opens the order status screen, tag 3 reruns the pending check, and tag
	 * 4 starts login for a result.
	 */
	@Override
	public void onDialogPositiveClick(DialogFragment dialog, int tagid) {

		if (tagid == 1) {
			LogUtils.LOGD("_gItem.param21", _gItem.selmode);
			if (_gItem.selmode.equals("0")) {
				if (Integer.parseInt(_gItem.MaxTxts) == 0) {
					Intent intent = new Intent(TheatreClassActivity.this, SeatLayoutActivity.class);
					intent.putExtra("data", _gItem);
					intent.putExtra("fromofferpage", "0");
					intent.putExtra("reqSeats", _gItem.MaxTxts);
					startActivity(intent);
					finish();
				} else {
					Intent intent = new Intent(TheatreClassActivity.this, SelectSeatActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					intent.putExtra("data", _gItem);
					intent.putExtra("maxtkts", Integer.parseInt(_gItem.MaxTxts));
					startActivity(intent);
					finish();
				}
			} else {
				int maxtkts;
				if (Integer.parseInt(_gItem.MaxTxts) == 0) {
					maxtkts = 10;
				} else {
					maxtkts = 0;
				}
				Intent intent = new Intent(TheatreClassActivity.this, SelectSeatActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				intent.putExtra("data", _gItem);
				intent.putExtra("maxtkts", maxtkts);
				startActivity(intent);
				finish();
			}
		} else if (tagid == 2) {		
			Intent intent = new Intent(TheatreClassActivity.this, OrderStatusActivity.class);
			intent.putExtra("data", _gItem);
			startActivity(intent);
			finish();
		} else if (tagid == 3) {
			loadDATA3(_tmpParamItem);
		}else if (tagid == 4) {		
			Intent intent = new Intent(TheatreClassActivity.this, LoginActivity.class);
			intent.putExtra("data", _gItem);
			intent.putExtra("citem", _tmpParamItem);
			intent.putExtra("fromScreen", 1);
			startActivityForResult(intent, 2);
		} 

	}

	/**
	 * Result code 2 resumes at the pending check, using the "citem" extra returned by the started
	 * activity. Any other result code, including a cancelled one, closes this screen too. A null
	 * data intent throws and ends in the default error.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		try {
			if (resultCode == 2) {
				// This local shadows the _item field, so the field keeps the class tapped last.
				CommonItems _item = (CommonItems) data.getExtras().getSerializable("citem");
				loadDATA3(_item);
			} else {
				this.finish();
			}
		} catch (Exception e) {
			cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
			hideProgressView();
		}
	}

	/**
	 * Dismissing any dialog only removes the progress view.
	 */
	@Override
	public void onDialogNegativeClick(DialogFragment dialog, int tagid) {
		hideProgressView();
	}

	@Override
	protected void onDestroy() {

		// super.onDestroy runs first; if no request was ever started, client is null and the
		// resulting exception is caught and printed.
		try {
			super.onDestroy();
			client.cancelRequests(this, true);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Asks the offer service about the show's venue and event. If an offer is enabled it opens
	 * OfferActivity with the description and terms URL; otherwise it continues to the
	 * pending-transaction check.
	 */
	private void isOfferAvailable() {

		String[] arr = { _gItem.venueid, _gItem.eventid };
		LogUtils.LOGD(TAG, Urls.getOfferAvailabilityURL(getApplicationContext(), arr));

		client = new AsyncHttpClient();
		client.get(this, Urls.getOfferAvailabilityURL(getApplicationContext(), arr),
				new AsyncHttpResponseHandler() {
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

				try {

					if (content != null) {
						// The regex "\\\\" matches a single backslash, so every backslash is
						// stripped before the response is parsed as JSON.
						Object obj = Utils.parseJSONResponse(content.replaceAll("\\\\", ""));
						
						// Only the first parsed offer item is used; an empty list throws and ends
						// in the default error.
						OfferAvailityItem offerAvailable = JSONParser.isofferAvailable(obj.toString()).get(0);
						
						// Converting to text means any value that does not print as "true" (a null
						// prints as "null") counts as no offer.
						String IsOfferEnabled = String.valueOf(offerAvailable.getIsOfferEnabled());
						String OfferDesc = String.valueOf(offerAvailable.getOfferDesc());
						String TCUrl = String.valueOf(offerAvailable.getTCUrl());
						if (IsOfferEnabled.equals("true")) {							
							Intent intent = new Intent(TheatreClassActivity.this, OfferActivity.class);
							intent.putExtra("data", _gItem);
							intent.putExtra("OfferDesc",OfferDesc);
							intent.putExtra("TCUrl", TCUrl);
							startActivity(intent);
							finish();
						} else {
							loadDATA3(_item);
						}
						hideProgressView();
					} else {
						cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
						hideProgressView();
					}
				} catch (Exception e) {
					LogUtils.LOGD(TAG, "",e);
					cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
					hideProgressView();
				}
				super.onSuccess(content);
			}

			@Override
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
	}
}
