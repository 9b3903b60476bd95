/*
 * Shows the logged-in user's orders in swipeable tabs and lets the user act on pending ones.
 * onCreate prepares the dialog helper, preferences and the GlobalItem extra, then loadBooking
 * fetches the order list. A non-empty parsed list is stored in _list, and loadDATA1 builds the
 * ViewPager, tab strip and click listener from it. Status-button clicks go to loadDATA2 or
 * loadDATA3. When loadDATA3 gets a "2" reply it keeps the order in reSelectOSItem, so a positive
 * click on the tag-21 dialog can open seat re-selection.
 */
package dranerio.citycinema.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

import dranerio.citycinema.ui.adapter.CommonAdapter;
import dranerio.citycinema.ui.adapter.ViewPagerAdapter;
import dranerio.citycinema.ui.dto.GlobalItem;
import dranerio.citycinema.ui.dto.OSItem;
import dranerio.citycinema.ui.http.AsyncHttpClient;
import dranerio.citycinema.ui.http.AsyncHttpResponseHandler;
import dranerio.citycinema.ui.http.RequestParams;
import dranerio.citycinema.ui.parser.DataParser;
import dranerio.citycinema.ui.utils.LogUtils;
import dranerio.citycinema.ui.utils.Preferences;
import dranerio.citycinema.ui.utils.Urls;
import dranerio.citycinema.ui.widget.PagerSlidingTabStrip;

public class OrderStatusActivity extends BaseActivity implements CustomDialogFragment.CustomDialogListener{

	private static final String TAG = LogUtils
			.makeLogTag(OrderStatusActivity.class);
	private CommonAdapter adapter = null;
	private ListView listView;
	private PagerSlidingTabStrip tabs;
	private ArrayList<LinearLayout> views;
	/**
	 * Orders parsed from the last reply. It is replaced only when loadBooking parses a non-empty
	 * list, and loadDATA1 reads it to build the pages.
	 */
	private ArrayList<OSItem> _list;
	/**
	 * Set only by loadDATA3 on a "2" reply and read in onDialogPositiveClick. While it is null, a
	 * tag-21 positive click does nothing.
	 */
	private OSItem reSelectOSItem;
	 /**
	  * Dialog helper used for every alert here. It must exist before any request starts, because
	  * the request callbacks call setContent on it.
	  */
	 CustomDialogFragment cdf;
	private GlobalItem _gItem;
	private Preferences pref;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayoutView(R.layout.activity_order_status);
		screenTracker(getResources().getString(R.string.order_status));
		cdf = new CustomDialogFragment(getSupportFragmentManager());
		pref = new Preferences(this);
		// Not read in this class beyond being passed on unchanged as the "data" extra to
		// ReSelectSeatActivity.
		_gItem = (GlobalItem) getIntent().getSerializableExtra("data");
		_list = new ArrayList<OSItem>();
		// Failures while finding the tab strip or starting the request are only printed. No alert
		// is shown, so the screen stays empty.
		try {
			tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
			loadBooking();
			
		} catch (Exception e) {
			e.printStackTrace();
			
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		screenTracker(getResources().getString(R.string.order_status));
	}
	
	private void loadBooking() {
		// The order-list URL is built from a single value: the user id stored under "LOGGEDINID".
		String[] arr = {pref.getPref("LOGGEDINID")};

		LogUtils.LOGD(TAG, Urls.getOSURL(getApplicationContext(),arr));
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(this,Urls.getOSURL(getApplicationContext(),arr), new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				showProgressView();
				super.onStart();
			}

			@Override
			public void onFinish() {
				hideProgressView();
				super.onFinish();
			}

			// A body of exactly "0" means the user has no orders. Any other body goes to
			// DataParser.OS, and an empty result gets the same no_orders alert. A parser exception
			// lands in one of the catches and shows default_error instead.
			@Override
			public void onSuccess(String content) {
				try {

					if (content != null) {
						LogUtils.LOGD(TAG, content);
						if(content.equals("0")){
							cdf.setContent(R.string.dialog_title_alert, R.string.no_orders, false, true);
						}else{
						ArrayList<OSItem> list = DataParser.OS(content);
						super.onSuccess(content);
						if(list.size() != 0){
						_list = list;
						loadDATA1();
						}else{
							cdf.setContent(R.string.dialog_title_alert, R.string.no_orders, false, true);
						}
						}
					}else{
						cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
					}
					
				}catch (IndexOutOfBoundsException e) {
					cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
				} 
				catch (Exception e) {
					cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
				}
				
				super.onSuccess(content);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				if(content != null){
					if(content.trim().equals("STO")){
						cdf.setContent(R.string.dialog_title_alert, R.string.timeout_error, false, true);
					}else{
						cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
					}
				}else{
					cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
				}
				super.onFailure(error, content);
			}

			
		});
	}
	
	private void loadDATA1() {
		try {
		// The progress view shown in onStart is hidden here as well as in onFinish, so the pages
		// are not covered while they are built.
		hideProgressView();
			// j works as a flag: the loop breaks at the first status type 5, so j ends as 0 or 1.
			// For statuses [2, 5, 5], j becomes 1 and page 0 opens. For [2, 3], j stays 0 and page
			// 1 opens.
			int j = 0;
			for (int i = 0; i < _list.size(); i++) {
				if (_list.get(i).Status_Type == 5){
					j++;
					break;
				}
			}

			final ViewPagerAdapter adapter = new ViewPagerAdapter(
					OrderStatusActivity.this, _list);
			final ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
			pager.setAdapter(adapter);
			// Open the first tab only when an order with status type 5 exists
			if (j == 0) {
				pager.setCurrentItem(1);
			} else {
				pager.setCurrentItem(0);
			}
			final int pageMargin = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
							.getDisplayMetrics());
			// The tab strip is bound only after the pager has its adapter, so it can read the
			// adapter's pages.
			tabs.setViewPager(pager);
			tabs.setIndicatorColor(getResources().getColor(R.color.order_bg));
			tabs.setDividerColor(getResources().getColor(R.color.order_bg));
			// A row click reacts only to status type 2 and opens OrderStatusViewActivity with the
			// order's u. A status-button click with status true confirms through loadDATA3; with
			// false it calls loadDATA2.
			adapter.OnOrderStatusClickListener(new ViewPagerAdapter.OnOrderStatusClickListener() {

				@Override
				public void onClick(View view, OSItem item) {
					if(item.Status_Type == 2){
						Intent intent = new Intent(OrderStatusActivity.this,OrderStatusViewActivity.class);
						intent.putExtra("u", item.u);
						startActivity(intent);
					}				
				}

				@Override
				public void onStatusButtonClick(View view, OSItem item, boolean status) {
					if(status){
						loadDATA3(item);
					}else{
						loadDATA2(item);
					}
				}

			});
		}catch (IllegalStateException ex) {
			LogUtils.LOGD(TAG, "ViewPagger", ex);
			hideProgressView();
			cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
		}catch (Exception e) {
			LogUtils.LOGD(TAG, "ViewPagger", e);
			hideProgressView();
			cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
		}
					
	}
	
	/**
	 * Sends the order's venueID and ttid plus a fixed "5" by GET to the AbtTrans URL. Any
	 * successful reply closes this screen without reading the body, and failures show an alert.
	 */
	private void loadDATA2(OSItem osItem){
		try {
			String[] intval = {String.valueOf(osItem.venueID), String.valueOf(osItem.ttid), "5"};
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(OrderStatusActivity.this,Urls.getAbtTransURL(getApplicationContext(),intval), new AsyncHttpResponseHandler() {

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
					finish();
				}

				@Override
				public void onFailure(Throwable error, String content) {
					if (content != null) {
						// Unlike the other timeout alerts in this class, this one passes false as
						// the last flag.
						if (content.trim().equals("STO")) {
							cdf.setContent(R.string.dialog_title_alert,
									R.string.timeout_error,false, false);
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
		} catch (Exception e) {
			cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
		}
	}
	
	private void loadDATA3(final OSItem osItem){
		try {
		// Builds the confirm payload from the app version, the order's ttid, the stored user id,
		// the stored email and the order's authcode. Parts A, B, C, D, E are joined as "A|B|C|D|E"
		// and posted as parameter "d".
		String[] intVal = { Urls.strVersion,
				String.valueOf(osItem.ttid),
				pref.getPref("LOGGEDINID"),
				pref.getPref("LOGGEDINEMAIL"),osItem.authcode};
		String strFormatString = TextUtils.join("|", intVal);
		LogUtils.LOGD(TAG, Urls.getBSURL(getApplicationContext()));
		LogUtils.LOGD(TAG, strFormatString);
		RequestParams requestParams = new RequestParams();
		requestParams.put("d", strFormatString);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Urls.confirmPending(getApplicationContext()), requestParams,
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
								super.onSuccess(content);
								LogUtils.LOGD(TAG, content);

								// The reply is split on '^', and the first field selects the
								// outcome. "1" opens the order view and closes this screen. "2"
								// asks for seat re-selection. "3" shows the server's own text from
								// the second field, so "3^Sold out" shows "Sold out". Any other
								// code shows default_error.
								String[] strData = content.split("\\^");

								if (strData.length != 0) {
									// A reply such as "2" with no '^' has no second field. Reading
									// strData[1] then throws, and the IndexOutOfBoundsException
									// catch shows default_error.
									if (strData[0].equals("1")) {
										Intent intent = new Intent(OrderStatusActivity.this,OrderStatusViewActivity.class);
										intent.putExtra("u", osItem.u);
										startActivity(intent);
										finish();
									} else if (strData[0].equals("2")) {
										// Seats must be re-selected; handled in onDialogPositiveClick (tag 21)
										hideProgressView();
										// The order is kept before the dialog opens so
										// onDialogPositiveClick can still reach it after this
										// callback returns.
										reSelectOSItem = osItem;
										// Tag 21 marks this dialog so onDialogPositiveClick can
										// tell it apart from the other alerts.
										cdf.setContent(R.string.dialog_title_alert,
												strData[1], false, false, 21);
									} else if (strData[0].equals("3")) {
										hideProgressView();
										cdf.setContent(R.string.dialog_title_alert,
												strData[1], false, true);
									} else {
										hideProgressView();
										cdf.setContent(R.string.dialog_title_alert,
												R.string.default_error, false, true);
									}
								} else {
									hideProgressView();
									cdf.setContent(R.string.dialog_title_alert,
											R.string.default_error, false, true);
								}
							} else {
								hideProgressView();
								cdf.setContent(R.string.dialog_title_alert,
										R.string.default_error, false, true);
							}
						} catch (IndexOutOfBoundsException e) {
							hideProgressView();
							cdf.setContent(R.string.dialog_title_alert,
									R.string.default_error, false,false);
						} catch (Exception e) {
							hideProgressView();
							cdf.setContent(R.string.dialog_title_alert,
									R.string.default_error, false,false);
						}
						super.onSuccess(content);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						if (content != null) {
							if (content.trim().equals("STO")) {
								cdf.setContent(R.string.dialog_title_alert,
										R.string.timeout_error,false, true);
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
		} catch (Exception e) {
			// Reached if building the payload or starting the POST throws. The progress view is
			// hidden here because no callback will run.
			hideProgressView();
			cdf.setContent(R.string.dialog_title_alert,
					R.string.default_error, false,false);
		}
	}

	@Override
	public void onDialogPositiveClick(DialogFragment dialog, int tagid) {
		if (tagid == 21) {
			if (reSelectOSItem != null) {
				Intent intent = new Intent(OrderStatusActivity.this,
						ReSelectSeatActivity.class);				
				intent.putExtra("venueid", reSelectOSItem.venueID);
				intent.putExtra("eventid", reSelectOSItem.eveID);
				intent.putExtra("levelid", reSelectOSItem.lvlID);
				intent.putExtra("nos", reSelectOSItem.tkts);
				intent.putExtra("transid", reSelectOSItem.ttid);				
				intent.putExtra("aucode", reSelectOSItem.authcode);
				intent.putExtra("venuena", reSelectOSItem.Venue);
				intent.putExtra("dispdate", reSelectOSItem.date);
				intent.putExtra("movdesc", reSelectOSItem.movDesc);
				intent.putExtra("u", reSelectOSItem.u);
				intent.putExtra("data", _gItem);
				startActivity(intent);
				finish();
			}

		}
		
	}

	@Override
	public void onDialogNegativeClick(DialogFragment dialog, int tagid) {	
		hideProgressView();
	}
}
