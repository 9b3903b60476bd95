package dranerio.citycinema.ui;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.widget.TableLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import dranerio.citycinema.ui.adapter.CommonSpinnerAdapter;
import dranerio.citycinema.ui.dto.CommonItems;
import dranerio.citycinema.ui.dto.GlobalItem;
import dranerio.citycinema.ui.utils.LogUtils;
import dranerio.citycinema.ui.utils.Preferences;
import dranerio.citycinema.ui.widget.RobotoTextView;

/**
 * Shows the loyalty card number, its barcode text and the points, all taken from the extras
 * "lcardno" and "lcardpts".
 */
public class LoyaltyCardActivity extends BaseActivity implements
		CustomDialogFragment.CustomDialogListener {

	private static final String TAG = LogUtils
			.makeLogTag(ProfileUpdateActivity.class);
	private ArrayList<CommonItems> _list;
	TableLayout tlLoyalty;
	private CommonSpinnerAdapter adapter = null;
	private CustomDialogFragment cdf;

	private String strLoyaltyEnabled = "0";
	private GlobalItem _gItem;

	private float curBrightnessValue = 0;
	private int curBrightnessMode = 0;

	private Preferences pref;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayoutView(R.layout.loyalty_card_activity);
		screenTracker(getResources().getString(R.string.loyality_screen));

		pref = new Preferences(this);
		cdf = new CustomDialogFragment(getSupportFragmentManager());

		RobotoTextView rtCardNo = (RobotoTextView) findViewById(R.id.rtCardNo);
		RobotoTextView rtLBar = (RobotoTextView) findViewById(R.id.rtLBar);
		RobotoTextView rtCardPoints = (RobotoTextView) findViewById(R.id.rtCardPoints);

		// A missing "lcardno" leaves this field empty but makes the barcode text "*null*".
		rtCardNo.setText(getIntent().getExtras().getString("lcardno"));
		// card number wrapped in asterisks for the barcode font
		rtLBar.setText("*" + getIntent().getExtras().getString("lcardno")
				+ "*");
		rtCardPoints.setText("Available Points : "
				+ getIntent().getExtras().getString("lcardpts"));

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Both checks run, so the second overrides the first. A width of 480 gets size 50, and a
		// width of 320 gets 52.
		if (dm.widthPixels <= 480) {
			LogUtils.LOGD(TAG, "dev less - 480");
			rtLBar.setTextSize(50);
		}
		if (dm.widthPixels <= 320) {
			LogUtils.LOGD(TAG, "dev less - 320");
			rtLBar.setTextSize(52);
		}

		loadDATA();
	}

	private void loadDATA() {
	}

	/**
	 * Deletes, depth first, entries older than numDays × DAY_IN_MILLIS. For example, 2 gives a
	 * cutoff of 172,800,000 ms. Returns the count deleted. A null dir or non-directory returns 0.
	 * Errors are logged and return the count so far.
	 */
	private int clearCacheFolder(final File dir, final int numDays) {

		int deletedFiles = 0;
		if (dir != null && dir.isDirectory()) {

			try {
				for (final File child : dir.listFiles()) {

					// first delete subdirectories recursively
					if (child.isDirectory()) {
						deletedFiles += clearCacheFolder(child, numDays);
					}

					// then delete the files and subdirectories in this dir
					// only empty directories can be deleted, so subdirs have
					// been done first
					if (child.lastModified() < new Date().getTime()
							- numDays * DateUtils.DAY_IN_MILLIS) {
						if (child.delete()) {
							deletedFiles++;
						}
					}
				}
			} catch (Exception e) {
				LogUtils.LOGD("PG Clear Cache", String.format(
						"Failed to clean the cache, error %s", e.getMessage()));
			}
		}
		return deletedFiles;
	}

	@Override
	protected void onResume() {
		super.onResume();
		screenTracker(getResources().getString(R.string.loyality_screen));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
