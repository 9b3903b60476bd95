/*
 * Lists upcoming movies for a venue, lets the user narrow them by typing, and plays a movie's
 * trailer through the YouTube standalone player. onCreate records the screen with screenTracker,
 * reads the GlobalItem from the "data" extra and calls loadDATA. loadDATA fetches movies using
 * only the venue id and parses them with DataParser.movie1 in its true mode. A non-empty result
 * fills a MovieNWAdapter whose trailer callback builds a player intent and launches it for result
 * with request code 1 when some activity can handle it. onActivityResult then turns a failed start
 * into an error dialog or a toast.
 */
package dranerio.citycinema.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;

import java.util.ArrayList;
import java.util.List;

import dranerio.citycinema.ui.adapter.MovieNWAdapter;
import dranerio.citycinema.ui.dto.GlobalItem;
import dranerio.citycinema.ui.dto.MovItem;
import dranerio.citycinema.ui.http.AsyncHttpClient;
import dranerio.citycinema.ui.http.AsyncHttpResponseHandler;
import dranerio.citycinema.ui.parser.DataParser;
import dranerio.citycinema.ui.utils.LogUtils;
import dranerio.citycinema.ui.utils.Urls;

public class MovieCSActivity extends BaseActivity implements
		CustomDialogFragment.CustomDialogListener {

	/**
	 * Set to this activity in onCreate.
	 */
	public Context _context;
	private static final String TAG = LogUtils.makeLogTag(MovieCSActivity.class);
	private GlobalItem _gItem;
	private ArrayList<MovItem> _list;
	private MovieNWAdapter adapter = null;
	private ListView listView;
	private EditText etSearch;
	private TextView txtNoResults;
	CustomDialogFragment cdf;

	/**
	 * Copies the tapped movie's id, name, language, certificate and URL into the shared _gItem; it
	 * does not open any other screen.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try {
				MovItem _item = (MovItem) listView.getItemAtPosition(position);
				_gItem.externalMid = _item.getID();
				_gItem.moviename = _item.getName();
				_gItem.lang = _item.getLang();
				_gItem.certificate = _item.getCert();
				// Uses getUrl here, where the other movie lists use getImageUrl.
				_gItem.imgURL = _item.getUrl();
			} catch (Exception e) {
				cdf.setContent(R.string.dialog_title_alert,
						R.string.default_error, false, false);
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
				// Before a successful load adapter is null; the exception this raises is caught,
				// so typing early has no effect.
				adapter.getFilter().filter(s);
			} catch (Exception e) {
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayoutView(R.layout.common_movie_list_layout);
		// screenTracker is called from both onCreate and onResume, and onResume runs right after
		// onCreate, so the first display is recorded twice.
		screenTracker(getResources().getString(R.string.coming_soon));

		cdf = new CustomDialogFragment(getSupportFragmentManager());
		_gItem = (GlobalItem) getIntent().getSerializableExtra("data");
		_context = MovieCSActivity.this;
		_list = new ArrayList<>();

		listView = (ListView) findViewById(R.id.lvCommon);

		etSearch = (EditText) findViewById(R.id.etSearch);
		etSearch.setVisibility(View.VISIBLE);
		etSearch.setHint("Search by movie or language");
		etSearch.addTextChangedListener(textWatcher);

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		txtNoResults = (TextView) findViewById(R.id.txt_no_search);
		txtNoResults.setVisibility(View.GONE);

		loadDATA();
	}

	@Override
	protected void onResume() {
		super.onResume();
		screenTracker(getResources().getString(R.string.coming_soon));
	}

	private void loadDATA() {
		try {
			// Only slot 0 is filled with the venue id; slot 1 is left null when passed to the URL
			// builder.
			String[] arr = new String[2];
			arr[0] = _gItem.venueid;
			LogUtils.LOGD(TAG, Urls.getMovie3URL(getApplicationContext(), arr));

			AsyncHttpClient client = new AsyncHttpClient();
			client.get(getApplicationContext(),
					Urls.getMovie3URL(getApplicationContext(), arr),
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
									// Replaces the empty list created in onCreate with the parsed
									// result.
									_list = DataParser.movie1(content,
											getApplicationContext(), true);
									super.onSuccess(content);

									if (_list.size() != 0) {
										adapter = new MovieNWAdapter(
												MovieCSActivity.this,
												R.layout.movie_list_item_layout,
												_list, 3);
										adapter.setOnEmptySearch(new MovieNWAdapter.OnEmptySearch() {
											@Override
											public void onEmptySearch() {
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
										// The trailer callback is registered after setAdapter, so
										// it is attached only when at least one movie was loaded.
										adapter.OnClickYoutubeListener(new MovieNWAdapter.OnClickYoutubeListener() {
											@Override
											public void onClick(View view,
													String videoID) {
												// Asks for the video to start at 0 ms with autoplay
												// on and lightbox mode off, so it opens full screen.
												Intent intent = YouTubeStandalonePlayer
														.createVideoIntent(
																MovieCSActivity.this,
																"YOUR_YOUTUBE_API_KEY",
																videoID, 0,
																true, false);
												if (intent != null) {
													// Checking first avoids an ActivityNotFoundException
													// when no installed app can play the video.
													if (canResolveIntent(intent)) {
														// Request code 1 is the one onActivityResult checks
														// for player errors.
														startActivityForResult(
																intent, 1);
													} else {
														// Could not resolve
														// the intent - must
														// need to install or
														// update the YouTube
														// API service.
														YouTubeInitializationResult.SERVICE_MISSING
																.getErrorDialog(
																		MovieCSActivity.this,
																		2)
																.show();
													}
												}
											}
										});
									} else {
										// An empty parse result shows movie_error1 and leaves
										// adapter null, so trailers and search stay inactive.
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
								// Only IndexOutOfBoundsException is mapped to the alert; other
								// exceptions are not caught in this callback.
								cdf.setContent(R.string.dialog_title_alert,
										R.string.default_error, false, true);
							}
							super.onSuccess(content);
						}

						@Override
						public void onFailure(Throwable error, String content) {
							if (content != null) {
								// A trimmed body of exactly "STO" selects the timeout message; any
								// other or null body gets the generic error.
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
			// The outer catch covers building the URL and starting the request, for example a null
			// _gItem when the extra was missing.
			e.printStackTrace();
			cdf.setContent(R.string.dialog_title_alert,
					R.string.default_error, false, true);
		}
	}

	private boolean canResolveIntent(Intent intent) {
		// Flags 0 means no extra filtering of the matching activities; a null or empty result
		// means nothing can handle the intent.
		List<ResolveInfo> resolveInfo = getPackageManager()
				.queryIntentActivities(intent, 0);
		return resolveInfo != null && !resolveInfo.isEmpty();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			// Any result other than RESULT_OK, including a user cancel, is looked up as a player
			// initialization result.
			if (resultCode != RESULT_OK) {
				YouTubeInitializationResult errorReason = YouTubeStandalonePlayer
						.getReturnedInitializationResult(data);
				// Recoverable errors get the library's own dialog; the rest are reported as a long
				// toast built from the error_player format string.
				if (errorReason.isUserRecoverableError()) {
					errorReason.getErrorDialog(this, 0).show();
				} else {
					String errorMessage = String.format(
							getString(R.string.error_player),
							errorReason.toString());
					Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	@Override
	public void onDialogPositiveClick(DialogFragment dialog, int tagid) {
		if (tagid == 1) {
			// Logs the selection under the coming-soon category before opening the schedule screen
			// with reqfrom 2.
			eventTracker(getResources().getString(R.string.coming_soon),
					_gItem.moviename);
			Intent intent = new Intent(MovieCSActivity.this,
					ScheduleDateActivity.class);
			intent.putExtra("data", _gItem);
			intent.putExtra("reqfrom", 2);
			startActivity(intent);
		}
	}

	@Override
	public void onDialogNegativeClick(DialogFragment dialog, int tagid) {
		// Dismissing an alert also clears any progress view still showing.
		hideProgressView();
	}

}
