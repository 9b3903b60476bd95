/*
 * Lists the show times for one movie on one date. It reads a GlobalItem from the "data" extra and
 * fills the header with the movie's name, language, rating, date and poster. It then fetches the
 * schedule asynchronously and shows it in a list. Tapping a row copies that row's venue fields
 * into the same GlobalItem and opens ShowTimeActivity. Each error path ends in an alert from the
 * shared CustomDialogFragment.
 */
package dranerio.citycinema.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import dranerio.citycinema.ui.adapter.CommonAdapter;
import dranerio.citycinema.ui.dto.CommonItems;
import dranerio.citycinema.ui.dto.GlobalItem;
import dranerio.citycinema.ui.dto.Item;
import dranerio.citycinema.ui.http.AsyncHttpClient;
import dranerio.citycinema.ui.http.AsyncHttpResponseHandler;
import dranerio.citycinema.ui.parser.DataParser;
import dranerio.citycinema.ui.utils.ImageLoader;
import dranerio.citycinema.ui.utils.LogUtils;
import dranerio.citycinema.ui.utils.Urls;

public class VenueShowTimeActivity extends BaseActivity implements
		CustomDialogFragment.CustomDialogListener {

	private static final String TAG = LogUtils.makeLogTag(VenueShowTimeActivity.class);

	private GlobalItem _gItem;
	private ArrayList<Item> _list;
	CustomDialogFragment cdf;
	private ImageLoader imageLoader;
	private ListView listView;
	private CommonAdapter adapter = null;
	
	/**
	 * Maps row fields onto the GlobalItem: strfield1 to venueid, strField2 to venuename, strField3
	 * to movieid, and strField4 to MaxTxts. The same _gItem is changed in place, so a later tap
	 * overwrites the previous choice. A failed cast or start is logged and shown as the default
	 * error.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try {
				CommonItems _selItem = (CommonItems)listView.getItemAtPosition(position);
				_gItem.venueid = _selItem.strfield1;
				_gItem.venuename =	_selItem.strField2;
				_gItem.MaxTxts = _selItem.strField4;
				_gItem.movieid = _selItem.strField3;
				Intent intent=new Intent(VenueShowTimeActivity.this, ShowTimeActivity.class);
				intent.putExtra("data", _gItem);
				intent.putExtra("fromScreen", 2);
				startActivity(intent);	
			} catch (Exception e) {
                LogUtils.LOGD(TAG, e.getMessage());
                cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, false);
			} 		
		}

	 };

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayoutView(R.layout.showtime_list_layout);
		screenTracker(getResources().getString(R.string.venue_show_screen));
		cdf = new CustomDialogFragment(getSupportFragmentManager());

		// The launching intent must supply a GlobalItem under "data"; the header fields below are
		// read from it with no null check.
		_gItem = (GlobalItem) getIntent().getSerializableExtra("data");

		imageLoader = new ImageLoader(getApplicationContext());

		TextView tvlistviewHeader2 = (TextView) findViewById(R.id.tvlistviewHeader2);
		TextView itemname = (TextView) findViewById(R.id.tvMovieName);
		TextView itemlang = (TextView) findViewById(R.id.tvLanguage);
		TextView itemcert = (TextView) findViewById(R.id.tvCertificate);
		TextView view = (TextView) findViewById(R.id.tvDirector);
		ImageView imgM = (ImageView) findViewById(R.id.imgM);

		itemname.setText(_gItem.moviename);
		itemlang.setText("Language : " + _gItem.lang);
		itemcert.setText("Rating : " + _gItem.certificate);

		tvlistviewHeader2.setText("Show Date : " + _gItem.daydate);
		imgM.setTag(_gItem.imgURL);
		final int stub_id = R.drawable.loading;
		// The ImageLoader shows the loading drawable until the poster at imgURL is ready.
		imageLoader.DisplayImage(_gItem.imgURL, stub_id, imgM);

		_list = new ArrayList<Item>();

		listView = (ListView) findViewById(R.id.lvCommon);
		listView.setOnItemClickListener(onItemClickListener);
		loadDATA();
	}

	@Override
	protected void onResume() {
		super.onResume();
		screenTracker(getResources().getString(R.string.venue_show_screen));
	}
	
	/**
	 * Builds the schedule URL from externalMid and showdate and requests it asynchronously. The
	 * progress view is shown in onStart and hidden in onFinish. An exception thrown while setting
	 * up the request is logged and reported with the default error.
	 */
	private void loadDATA() {
		try {

			String param[] = { _gItem.externalMid, _gItem.showdate };

			LogUtils.LOGD(TAG, Urls.getSchedule1URL(getApplicationContext(),param));

			AsyncHttpClient client = new AsyncHttpClient();
			client.get(getApplicationContext(),
					Urls.getSchedule1URL(getApplicationContext(),param), new AsyncHttpResponseHandler() {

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

						@Override
						public void onSuccess(String content) {
							super.onSuccess(content);
							try {
								// A non-empty parse result becomes a CommonAdapter on the list. An
								// empty result shows time_error, and a null body shows the default
								// error.
								if (content != null) {
									ArrayList<CommonItems> list = DataParser
											.showtime2(content);

									if (list.size() != 0) {
										adapter = new CommonAdapter(VenueShowTimeActivity.this,
														R.layout.common_list_item_layout,
														 list);
												 listView.setAdapter(adapter);
												 adapter.clearFilter();
									} else {
										cdf.setContent(
												R.string.dialog_title_alert,
												R.string.time_error, false,
												true);
									}
								} else {
									cdf.setContent(
											R.string.dialog_title_alert,
											R.string.default_error, false, true);
								}

							} catch (IndexOutOfBoundsException e) {

								cdf.setContent(R.string.dialog_title_alert,
										R.string.default_error, false, true);
							}

						}

						@Override
						public void onFailure(Throwable error, String content) {

							// A body that trims to "STO" maps to the timeout message. Any other
							// body, or a null body, shows the default error.
							if (content != null) {
								if (content.trim().equals("STO")) {
									cdf.setContent(R.string.dialog_title_alert,
											R.string.timeout_error, false,
											true);
								} else {
									cdf.setContent(R.string.dialog_title_alert,
											R.string.default_error, false, true);
								}
							} else {
								cdf.setContent(R.string.dialog_title_alert,
										R.string.default_error, false, true);
							}

							super.onFailure(error, content);
						}
					});
		} catch (Exception e) {
			LogUtils.LOGD(TAG, "Venueshowtime_load",e);
			cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
		}
	}	
	

	
	/**
	 * Only the negative button acts here; the positive button does nothing on this screen.
	 */
	public void onDialogPositiveClick(DialogFragment dialog, int tagid) {

	}

	/**
	 * Hides the progress view in case it is still on screen when the alert is dismissed.
	 */
	public void onDialogNegativeClick(DialogFragment dialog, int tagid) {
		hideProgressView();
	}
}
