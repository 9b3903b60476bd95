/*
 * Drives the app's browse screens against a booking server started fresh for each test, walking
 * from the dashboard through list screens by tapping rows and checking what each screen shows.
 * Every step waits through Host, running the main looper until the server's answer fills the
 * shared list view, so assertions always read a loaded adapter. The small helpers at the end all
 * build on list() and shown() to open screens, count, read and filter rows. Besides the two browse
 * paths, the tests cover search filtering, recycled rows, the two trailer outcomes, disabled rows,
 * a screen left before its data arrives and the error dialog of a failing server.
 */
package dranerio.citycinema.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import bookingserver.BookingServer;

/** Jobs 7, 8 and 9: browsing by theatre, by movie, and the coming-soon list with its trailers. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

	/**
	 * Started in setUp and stopped in tearDown, so no test sees another's server or data.
	 */
	private BookingServer server;
	private TicketNewActivity dashboard;

	@Before
	public void setUp() {
		// The server starts and Host.serve points the app's URLs at it before the dashboard is
		// launched, so every request from the first screen on goes to this server.
		server = Host.serve();
		dashboard = Host.dashboard();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void byTheatreSearchDateMovieShowToSeatClasses() {
		Activity theatres = open(R.id.btnTheatre);
		assertEquals(TheatreActivity.class, theatres.getClass());
		assertEquals(Arrays.asList("City Cinema Central", "City Cinema Mall", "City Cinema Riverside"), firstTexts(theatres));
		// search waits until exactly these rows show; lower-case queries matching capitalised
		// names mean the filter is expected to ignore case.
		search(theatres, "mall", "City Cinema Mall");
		search(theatres, "central", "City Cinema Central");

		// The list is still filtered to "central" here, so row 0 is City Cinema Central, the
		// theatre the seat class screen names at the end.
		Activity dates = tap(theatres, 0);
		assertEquals(ScheduleDateActivity.class, dates.getClass());
		assertEquals(View.GONE, dates.findViewById(R.id.etSearch).getVisibility());
		assertEquals(3, rows(dates));

		Activity movies = tap(dates, 0);
		assertEquals(MovieActivity.class, movies.getClass());
		assertEquals(Arrays.asList("The Lighthouse Keeper", "Monsoon Nights"), firstTexts(movies));
		// rowTexts gathers every visible text of the row, so the row must carry its show times and
		// the theatre name as well as the title.
		assertTrue(rowTexts(movies, 0).containsAll(Arrays.asList("07:30 PM", "10:30 PM", "City Cinema Central")));
		// getView with no recycled view builds a fresh row, whose poster must already hold a
		// drawable.
		assertPoster(list(movies).getAdapter().getView(0, null, list(movies)));

		Activity shows = tap(movies, 0);
		assertEquals(ShowTimeActivity.class, shows.getClass());
		assertEquals(Arrays.asList("Screen 3", "07:30 PM", "10:30 PM"), firstTexts(shows));
		assertPoster(shows.getWindow().getDecorView());

		// Row 0 is the "Screen 3" heading, so row 1 is the 07:30 PM show.
		Activity classes = tap(shows, 1);
		assertEquals(TheatreClassActivity.class, classes.getClass());
		assertEquals(Arrays.asList("Gold", "Silver"), descriptions(classes));
		// rowTexts(classes, 0) is the Gold row, whose texts must include the price 150.00.
		assertTrue(rowTexts(classes, 0).contains("150.00"));
		assertTrue(Host.texts(classes.getWindow().getDecorView()).containsAll(Arrays.asList("Screen 3", "City Cinema Central")));
	}

	@Test
	public void byMovieDateVenueShowToSeatClasses() {
		Activity movies = open(R.id.btnMovies);
		assertEquals(MovieNWActivity.class, movies.getClass());
		assertEquals(Arrays.asList("The Lighthouse Keeper", "Monsoon Nights", "Starfall Rescue"), firstTexts(movies));
		assertPoster(list(movies).getAdapter().getView(0, null, list(movies)));
		View noReview = row(movies, 1); // reused by the list for a movie with a review page
		assertEquals(View.GONE, noReview.findViewById(R.id.btnReview).getVisibility());
		// Row 1's view is handed back for row 2, so the adapter must set the review button's
		// visibility on every row instead of keeping the GONE it was given.
		View reused = list(movies).getAdapter().getView(2, noReview, list(movies));
		assertEquals(View.VISIBLE, reused.findViewById(R.id.btnReview).getVisibility());

		// Row 2 is Starfall Rescue, the third movie.
		Activity dates = tap(movies, 2);
		assertEquals(ScheduleDateActivity.class, dates.getClass());
		assertEquals(2, rows(dates));

		Activity venues = tap(dates, 0);
		assertEquals(VenueShowTimeActivity.class, venues.getClass());
		assertEquals(Arrays.asList("City Cinema Mall"), firstTexts(venues));

		Activity shows = tap(venues, 0);
		assertEquals(ShowTimeActivity.class, shows.getClass());
		assertEquals(Arrays.asList("Hall 1", "08:00 PM"), firstTexts(shows));

		// As on the theatre path, row 0 is the hall heading and row 1 the 08:00 PM show.
		Activity classes = tap(shows, 1);
		assertEquals(TheatreClassActivity.class, classes.getClass());
		assertEquals(Arrays.asList("Recliner", "Classic"), descriptions(classes));
	}

	@Test
	public void comingSoonSearchesAndPlaysTrailerThroughThePlayerOrItsMissingDialog() {
		Activity soon = open(R.id.btnLocation);
		assertEquals(MovieCSActivity.class, soon.getClass());
		assertEquals(Arrays.asList("The Glass Orchard", "Paper Lanterns", "Northbound"), firstTexts(soon));
		TextView noResults = (TextView) soon.findViewById(R.id.txt_no_search);
		// With no expected rows, search waits until the list is empty.
		search(soon, "zzz");
		assertEquals(View.VISIBLE, noResults.getVisibility());
		search(soon, "japanese", "Paper Lanterns");
		assertEquals(View.GONE, noResults.getVisibility());
		// Clearing the query must bring back all three rows in their first order, since search
		// compares lists exactly.
		search(soon, "", "The Glass Orchard", "Paper Lanterns", "Northbound");

		assertEquals(View.GONE, row(soon, 2).findViewById(R.id.btnTrailer).getVisibility()); // no trailer

		// Nothing on the device can play it: the stand-in's service-missing dialog.
		row(soon, 0).findViewById(R.id.btnTrailer).performClick();
		// Without a resolvable player the app shows this dialog and starts nothing.
		AlertDialog missing = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(missing).getMessage().toString().contains("SERVICE_MISSING"));
		assertNull(shadowOf(soon).getNextStartedActivity());

		// With the YouTube app installed the player intent is started for its result.
		Intent play = new Intent("com.google.android.youtube.player.standin.PLAY_VIDEO").setPackage("com.google.android.youtube");
		// Registering a match for this exact intent with the package manager makes it resolvable,
		// so the app takes the path that starts the player.
		ResolveInfo player = new ResolveInfo();
		player.activityInfo = new ActivityInfo();
		player.activityInfo.packageName = play.getPackage();
		player.activityInfo.name = "PlayerActivity";
		shadowOf(soon.getPackageManager()).addResolveInfoForIntent(play, player);
		row(soon, 1).findViewById(R.id.btnTrailer).performClick();
		// The player is started for a result, so it shows up among activities started for result,
		// not among plain starts.
		Intent started = shadowOf(soon).getNextStartedActivityForResult().intent;
		assertEquals(play.getAction(), started.getAction());
		assertEquals("CCtrailer02", started.getStringExtra("videoId"));
	}

	@Test
	public void closedShowIsGreyedAndCannotBePicked() {
		// Movie row 0 is The Lighthouse Keeper; its date row 1 offers two venues.
		Activity dates = tap(open(R.id.btnMovies), 0);
		Activity venues = tap(dates, 1);
		assertEquals(Arrays.asList("City Cinema Central", "City Cinema Mall"), firstTexts(venues));
		Activity shows = tap(venues, 0);
		assertEquals(Arrays.asList("Screen 3", "10:00 AM", "07:30 PM"), firstTexts(shows));
		ListAdapter adapter = list(shows).getAdapter();
		// Row 1 is the 10:00 AM show, which must not be selectable; row 2, the 07:30 PM show, must
		// be.
		assertFalse(adapter.isEnabled(1));
		assertTrue(adapter.isEnabled(2));
	}

	@Test
	public void classesLeftBeforeTheyLoadAreNotFilledAfterwards() {
		// Theatre 0, then date 0, then movie 0, ending on the show time screen.
		Activity shows = tap(tap(tap(open(R.id.btnTheatre), 0), 0), 0);
		Host.tapRow(shows, 1);
		// started gives the intent without starting it, so the test decides when the class screen
		// is built.
		Intent intent = Host.started(shows);
		Activity classes;
		synchronized (server.data()) { // the server answers only after this block
			// Starting, leaving and destroying the screen all happen while the server is held
			// back, so the screen is gone before its answer can arrive.
			classes = Host.start(intent);
			classes.onBackPressed();
			Host.destroy(classes);
		}
		// One second of looper work lets the late answer come in; a screen already destroyed must
		// not get an adapter from it.
		long until = System.currentTimeMillis() + 1000;
		Host.idleUntil(() -> System.currentTimeMillis() > until);
		assertNull(list(classes).getAdapter());
	}

	@Test
	public void failedAnswerShowsTheDefaultError() {
		// With the fail option set on the server, the theatre screen is expected to show the
		// default error message.
		server.config().put("fail", "v");
		Activity theatres = open(R.id.btnTheatre);
		assertEquals(theatres.getString(R.string.default_error), Host.awaitDialog((TheatreActivity) theatres));
	}

	// ---- helpers ----------------------------------------------------------------------------

	private Activity open(int button) {
		dashboard.findViewById(button).performClick();
		return Host.next(dashboard);
	}

	/**
	 * Every browse screen keeps its rows in the same list view, lvCommon.
	 */
	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.lvCommon);
	}

	/** Waits for the screen's list and gives its row count. */
	private static int rows(Activity a) {
		ListView lv = list(a);
		// An empty list never meets this condition, so waiting for one times out after ten
		// seconds.
		Host.idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		return lv.getAdapter().getCount();
	}

	private static View row(Activity a, int pos) {
		// Waits for the list first; position must be below the row count.
		rows(a);
		return list(a).getAdapter().getView(pos, null, list(a));
	}

	private static List<String> rowTexts(Activity a, int pos) {
		return Host.texts(row(a, pos));
	}

	/** The first text of every row, once the list is there. */
	private static List<String> firstTexts(Activity a) {
		rows(a);
		return shown(a);
	}

	private static List<String> descriptions(Activity a) {
		List<String> out = new ArrayList<>();
		// Reads only each row's tvItemDesc, the seat class name, not the first text of the row.
		for (int i = 0, n = rows(a); i < n; i++) out.add(((TextView) row(a, i).findViewById(R.id.tvItemDesc)).getText().toString());
		return out;
	}

	/** Types into the screen's search box and waits until the list shows just these rows. */
	private static void search(Activity a, String text, String... expected) {
		((EditText) a.findViewById(R.id.etSearch)).setText(text);
		// equals compares the whole list, so order and row count must match; with no expected rows
		// it waits for an empty list.
		Host.idleUntil(() -> shown(a).equals(Arrays.asList(expected)));
	}

	private static List<String> shown(Activity a) {
		List<String> out = new ArrayList<>();
		ListAdapter adapter = list(a).getAdapter();
		// Host.texts skips hidden and empty views, so this is the first visible non-empty text of
		// each row; a row with none throws from get(0).
		for (int i = 0; i < adapter.getCount(); i++) out.add(Host.texts(adapter.getView(i, null, list(a))).get(0));
		return out;
	}

	private static Activity tap(Activity a, int pos) {
		Host.tapRow(a, pos);
		return Host.next(a);
	}

	private static void assertPoster(View view) {
		// Only checks that the poster view has a drawable, not which image it is.
		ImageView img = (ImageView) view.findViewById(R.id.imgM);
		assertNotNull(img.getDrawable());
	}
}
