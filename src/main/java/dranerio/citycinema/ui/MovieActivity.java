/*
 * Shows the movies playing at one venue on one show date, lets the user narrow the list by typing,
 * and hands the chosen movie on to the show-time screen. onCreate reads a GlobalItem from the
 * launching intent's "data" extra, wires up the list and search box, then calls loadDATA. loadDATA
 * fetches the movie list over HTTP for the item's venue id and show date. A tap copies the movie's
 * details into that same GlobalItem and either starts ShowTimeActivity or first shows the movie's
 * message in a dialog whose positive button, tagged 1, continues the same way.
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

import dranerio.citycinema.ui.adapter.MovAdapter;
import dranerio.citycinema.ui.dto.GlobalItem;
import dranerio.citycinema.ui.dto.MovItem;
import dranerio.citycinema.ui.http.AsyncHttpClient;
import dranerio.citycinema.ui.http.AsyncHttpResponseHandler;
import dranerio.citycinema.ui.parser.DataParser;
import dranerio.citycinema.ui.utils.LogUtils;
import dranerio.citycinema.ui.utils.Urls;

public class MovieActivity extends BaseActivity implements
		CustomDialogFragment.CustomDialogListener {

	private static final String TAG = LogUtils.makeLogTag(MovieActivity.class);
	CustomDialogFragment cdf;
	/**
	 * Selection state received from the previous screen; each tap overwrites some of its fields,
	 * and the whole object is forwarded as the "data" extra.
	 */
	private GlobalItem _gItem;
	private ArrayList<MovItem> _list;
	/**
	 * Stays null until a load returns at least one movie, so anything touching it before then must
	 * cope with null.
	 */
	private MovAdapter adapter = null;
	private ListView listView;
	private EditText etSearch;
	private TextView txtNoResults;
	
	/**
	 * Reads the tapped row back from the list view rather than from a stored list, so the position
	 * is resolved against whatever the adapter currently shows after filtering.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try {
				MovItem _item = (MovItem) listView.getItemAtPosition(position);
				// Here movieid takes the item's ID and externalMid takes its ID1, unlike the other
				// movie lists, which put ID into externalMid.
				_gItem.movieid = _item.getID();
				_gItem.moviename = _item.getName();
				_gItem.externalMid = _item.getID1();
				_gItem.lang = _item.getLang();
				_gItem.certificate = _item.getCert();
				// Cleared so values left in the shared _gItem by an earlier step are not passed on
				// with this movie.
				_gItem.actor = "";
				_gItem.director = "";
				_gItem.music = "";
				_gItem.imgURL = _item.getImageUrl();
				// A non-empty message is shown first with tag 1; the user continues only through
				// onDialogPositiveClick, which builds the same intent as the else branch.
				if (!TextUtils.isEmpty(_item.mes)) {
					cdf.setContent(R.string.dialog_title_alert, _item.mes,
							true, false, false, 1);
				} else {
					Intent intent = new Intent(MovieActivity.this,
							ShowTimeActivity.class);
					// FLAG_ACTIVITY_NO_HISTORY keeps the show-time screen out of the back stack
					// once the user leaves it.
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					intent.putExtra("data", _gItem);
					intent.putExtra("fromScreen", 1);
					startActivity(intent);
				}
			} catch (Exception e) {
				// Any failure here, for example a row that is not a MovItem, ends in the generic
				// alert instead of navigating.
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
				// Before the first successful load adapter is null; the exception this raises is
				// caught, so typing early simply does nothing.
				adapter.getFilter().filter(s);
			} catch (Exception e) {
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayoutView(R.layout.theatre_list_layout);

		// Created before loadDATA runs because every error path, including the outer catch there,
		// reports through it.
		cdf = new CustomDialogFragment(getSupportFragmentManager());
		// If the extra is missing this is null, and the first field read in loadDATA throws, which
		// its catch turns into the generic alert.
		_gItem = (GlobalItem) getIntent().getSerializableExtra("data");
		_list = new ArrayList<MovItem>();

		listView = (ListView) findViewById(R.id.lvCommon);
		listView.setOnItemClickListener(onItemClickListener);

		etSearch = (EditText) findViewById(R.id.etSearch);
		etSearch.setVisibility(View.VISIBLE);
		etSearch.setHint("Search by movie or language");
		etSearch.addTextChangedListener(textWatcher);

		// Keeps the keyboard hidden when the screen opens even though the search field is visible.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		txtNoResults = (TextView) findViewById(R.id.txt_no_search);
		// Hidden until the adapter's empty-search callback reports zero matching rows.
		txtNoResults.setVisibility(View.GONE);

		loadDATA();
	}

	private void loadDATA() {
		try {
			// Argument order matters to the URL builder: venue id first, then show date.
			String[] arr = { _gItem.venueid, _gItem.showdate };
			LogUtils.LOGD(TAG, Urls.getMovieURL(getApplicationContext(), arr));

			AsyncHttpClient client = new AsyncHttpClient();
			client.get(getApplicationContext(),
					Urls.getMovieURL(getApplicationContext(), arr),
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
						public void onSuccess(String content) {
							try {
								if (content != null) {
									// The item's daydate is passed to the parser along with the
									// raw response body.
									ArrayList<MovItem> list = DataParser.movie(
											content,
											getApplicationContext(),
											_gItem.daydate);
									super.onSuccess(content);

									// An empty parse result shows the movie_error alert and leaves
									// adapter unset, so the search box keeps doing nothing.
									if (list.size() != 0) {
										adapter = new MovAdapter(
												MovieActivity.this,
												R.layout.movie_list_item_layout,
												list, 1, _gItem.venuename);
										adapter.setOnEmptySearch(new MovAdapter.OnEmptySearch() {
											@Override
											public void onEmptySearch() {
												// Checked against the adapter's filtered count:
												// typing text that matches no movie gives 0 and
												// shows the no-results label.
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
										cdf.setContent(
												R.string.dialog_title_alert,
												R.string.movie_error, false,
												true);
									}
								} else {
									cdf.setContent(
											R.string.dialog_title_alert,
											R.string.default_error, false, true);
								}
							} catch (IndexOutOfBoundsException e) {
								// Only IndexOutOfBoundsException from parsing or adapter setup is
								// turned into an alert here; other exceptions are not caught in
								// this callback.
								cdf.setContent(R.string.dialog_title_alert,
										R.string.default_error, false, true);
							}
							super.onSuccess(content);
						}

						@Override
						public void onFailure(Throwable error, String content) {
							if (content != null) {
								// A body that reads exactly "STO" after trimming selects the
								// timeout message; any other body, or none, gets the generic
								// error.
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
			cdf.setContent(R.string.dialog_title_alert,
					R.string.default_error, false, true);
		}
	}

	@Override
	public void onDialogPositiveClick(DialogFragment dialog, int tagid) {
		// Tag 1 comes from the item-message dialog in onItemClick; this intent must stay in step
		// with the direct path there.
		if (tagid == 1) {
			Intent intent = new Intent(MovieActivity.this,
					ShowTimeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.putExtra("data", _gItem);
			intent.putExtra("fromScreen", 1);
			startActivity(intent);
		}
	}

	@Override
	public void onDialogNegativeClick(DialogFragment dialog, int tagid) {
		// Dismissing an alert also clears any progress view still on screen.
		hideProgressView();
	}

}
