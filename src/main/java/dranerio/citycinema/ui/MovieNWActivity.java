/*
 * Lists the movies now showing, filters them as the user types, and sends a chosen movie to
 * ScheduleDateActivity. onCreate records the screen, reads the GlobalItem from the "data" extra
 * and calls loadDATA. loadDATA requests a URL built from the application context alone and parses
 * the response with DataParser.movie1 in its false mode into a MovieNWAdapter. A tap copies the
 * movie into the shared GlobalItem. It then either opens the schedule screen with reqfrom 2 or
 * shows the movie's message in a dialog tagged 1, whose positive button logs an event and opens
 * the same screen.
 */
package dranerio.citycinema.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import dranerio.citycinema.ui.adapter.MovieNWAdapter;
import dranerio.citycinema.ui.dto.GlobalItem;
import dranerio.citycinema.ui.dto.MovItem;
import dranerio.citycinema.ui.http.AsyncHttpClient;
import dranerio.citycinema.ui.http.AsyncHttpResponseHandler;
import dranerio.citycinema.ui.parser.DataParser;
import dranerio.citycinema.ui.utils.LogUtils;
import dranerio.citycinema.ui.utils.Urls;

public class MovieNWActivity extends BaseActivity implements
		CustomDialogFragment.CustomDialogListener {

	private static final String TAG = LogUtils.makeLogTag(MovieNWActivity.class);
	/**
	 * Received from the previous screen, overwritten field by field on each tap, and forwarded
	 * whole as the "data" extra.
	 */
	private GlobalItem _gItem;
	private ArrayList<MovItem> _list;
	/**
	 * Null until a load returns at least one movie; the search watcher relies on its catch until
	 * then.
	 */
	private MovieNWAdapter adapter = null;
	private ListView listView;
	private EditText etSearch;
	private TextView txtNoResults;
	CustomDialogFragment cdf;

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try {
				MovItem _item = (MovItem) listView.getItemAtPosition(position);
				// externalMid takes the item's ID here; movieid is left as it arrived.
				_gItem.externalMid = _item.getID();
				_gItem.moviename = _item.getName();
				_gItem.lang = _item.getLang();
				_gItem.certificate = _item.getCert();
				_gItem.imgURL = _item.getImageUrl();
				// A non-empty message is shown first with tag 1, and navigation then happens only
				// through onDialogPositiveClick.
				if (!TextUtils.isEmpty(_item.mes)) {
					cdf.setContent(R.string.dialog_title_alert, _item.mes,
							true, false, false, 1);
				} else {
					// No history flag is set, so the schedule screen stays in the back stack,
					// unlike the show-time screen opened from MovieActivity.
					Intent intent = new Intent(MovieNWActivity.this,
							ScheduleDateActivity.class);
					intent.putExtra("data", _gItem);
					intent.putExtra("reqfrom", 2);
					startActivity(intent);
				}
			} catch (Exception e) {
				cdf.setContent(R.string.dialog_title_alert, R.string.default_error,
						false, false);
			}
		}
	};
	
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			try {
				// With adapter still null the exception is caught, so typing before the list loads
				// does nothing.
				adapter.getFilter().filter(s);
			} catch (Exception e) {
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayoutView(R.layout.common_movie_list_layout);
		// screenTracker runs here and again in onResume, which follows onCreate, so the first
		// display is recorded twice.
		screenTracker(getResources().getString(R.string.now_showing));

		cdf = new CustomDialogFragment(getSupportFragmentManager());
		_gItem = (GlobalItem) getIntent().getSerializableExtra("data");
		_list = new ArrayList<MovItem>();

		listView = (ListView) findViewById(R.id.lvCommon);
		// Registered before loading starts; taps can only happen once an adapter has rows.
		listView.setOnItemClickListener(onItemClickListener);

		etSearch = (EditText) findViewById(R.id.etSearch);
		etSearch.setVisibility(View.VISIBLE);
		etSearch.setHint("Search by movie or language");
		etSearch.addTextChangedListener(textWatcher);

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		txtNoResults = (TextView) findViewById(R.id.txt_no_search);
		// Hidden until the adapter's empty-search callback finds zero matching rows.
		txtNoResults.setVisibility(View.GONE);

		loadDATA();
	}

	@Override
	protected void onResume() {
		super.onResume();
		screenTracker(getResources().getString(R.string.now_showing));
	}

	private void loadDATA() {
		try {
			String[] arr = { _gItem.regionID };
			LogUtils.LOGD(TAG, Urls.getMovie1URL(getApplicationContext()));

			AsyncHttpClient client = new AsyncHttpClient();
			client.get(getApplicationContext(),
					Urls.getMovie1URL(getApplicationContext()),
					new AsyncHttpResponseHandler() {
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
							try {
								if (content != null) {
									// Logs the whole response body on success.
									LogUtils.LOGD(TAG, content);
									_list = DataParser.movie1(content,
											getApplicationContext(), false);
									super.onSuccess(content);

									if (_list.size() != 0) {
										adapter = new MovieNWAdapter(
												MovieNWActivity.this,
												R.layout.movie_list_item_layout,
												_list, 2);
										adapter.setOnEmptySearch(new MovieNWAdapter.OnEmptySearch() {
											@Override
											public void onEmptySearch() {
												// Uses the filtered count, so a search that matches
												// nothing gives 0 and shows the no-results label.
												if (adapter.getCount() == 0) {
													txtNoResults
															.setVisibility(View.VISIBLE);
												} else {
													txtNoResults
															.setVisibility(View.GONE);
												}
											}
										});
										listView.setAdapter(adapter);
										adapter.clearFilter();
									} else {
										// An empty parse result shows movie_error1 and leaves
										// adapter null.
										cdf.setContent(
												R.string.dialog_title_alert,
												R.string.movie_error1, false,
												true);
									}
								} else {
									cdf.setContent(
											R.string.dialog_title_alert,
											R.string.default_error, false, true);
								}
							} catch (IndexOutOfBoundsException e) {
								// Only IndexOutOfBoundsException is caught here; other exceptions
								// escape this callback.
								cdf.setContent(R.string.dialog_title_alert,
										R.string.default_error, false, true);
							}
							super.onSuccess(content);
						}

						@Override
						public void onFailure(Throwable error, String content) {
							if (content != null) {
								// A trimmed body of exactly "STO" shows the timeout message; any
								// other or null body shows the generic error.
								if (content.trim().equals("STO")) {
									cdf.setContent(
											R.string.dialog_title_alert,
											R.string.timeout_error, false, true);
								} else {
									cdf.setContent(
											R.string.dialog_title_alert,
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
			// Covers failures while building the URL or starting the request, such as a null
			// _gItem.
			e.printStackTrace();
			cdf.setContent(R.string.dialog_title_alert,
					R.string.default_error, false, true);
		}
	}

	@Override
	public void onDialogPositiveClick(DialogFragment dialog, int tagid) {
		if (tagid == 1) {
			// Only the dialog path records this event; a direct tap in onItemClick opens the same
			// screen without it.
			eventTracker(getResources().getString(R.string.now_showing),
					_gItem.moviename);
			Intent intent = new Intent(MovieNWActivity.this,
					ScheduleDateActivity.class);
			intent.putExtra("data", _gItem);
			intent.putExtra("reqfrom", 2);
			startActivity(intent);
		}
	}

	@Override
	public void onDialogNegativeClick(DialogFragment dialog, int tagid) {
		hideProgressView();
	}

}
