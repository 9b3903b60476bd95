/*
 * Walks the app's start against the local booking server. It covers the splash screen's config and
 * login checks, the banner and full-screen advert that may follow, and the dashboard's buttons,
 * small advert and update prompt. Each test sets server config keys before launching, then reads
 * the stored preferences, the views, or the intent an activity asked to start. click idles the
 * main looper after a click so posted work runs before the started intent is read, and idleFor
 * advances looper time for the timers. signIn reaches the login screen the way a signed-out user
 * does, through Loyalty.
 */
package dranerio.citycinema.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bookingserver.BookingServer;
import dranerio.citycinema.ui.dto.GlobalItem;
import dranerio.citycinema.ui.utils.Preferences;

/** Jobs 1-4: the start, the banner, the full-screen ad and the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {
	private BookingServer server;

	@Before
	public void setUp() {
		server = Host.serve();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static String pref(String key) {
		// A fresh Preferences reads what the app stored; a cleared key reads as null, which the
		// sign-out checks rely on.
		return new Preferences(RuntimeEnvironment.getApplication()).getPref(key);
	}

	private static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Clicks the view and gives the activity that the screen asks to start (null if none). */
	private static Intent click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Returns null when the click started nothing, as with Loyalty while signed in.
		return shadowOf(screen).getNextStartedActivity();
	}

	private static void assertOpens(Class<?> screen, Intent intent) {
		assertNotNull("nothing opened, expected " + screen.getSimpleName(), intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
	}

	/** Signs in as the app lets a user do from the dashboard: Loyalty, then the login screen. */
	private static void signIn(TicketNewActivity dash, String email, String password) {
		// When signed out, Loyalty opens LoginActivity with fromScreen 3.
		LoginActivity login = (LoginActivity) Host.start(click(dash, R.id.btnLoyalty));
		Host.login(login, email, password);
		// The login screen finishes once the sign-in succeeds.
		Host.idleUntil(login::isFinishing);
	}

	// ---- job 1: start ---------------------------------------------------------------------------

	@Test
	public void startStoresConfigAndOpensDashboardAsItSays() {
		// Loyalty 0 hides the city reward area; with no adverts configured, the advert strip is
		// hidden too.
		server.config().put("loyalty", "0");
		TicketNewActivity dash = Host.dashboard();
		assertEquals(server.url(), pref("LOCALURL"));
		// The image address is stored as a pattern whose %s takes the image id.
		assertEquals(server.url() + "/img/%s.png", pref("IMAGEURL"));
		assertEquals("0", pref("PROPERTY_SMALL_AD_STATUS"));
		assertEquals(View.GONE, dash.findViewById(R.id.rlCityReward).getVisibility());
		assertEquals(View.GONE, dash.findViewById(R.id.rlAdsArea).getVisibility());
	}

	@Test
	public void storedLoginIsKeptWhileValidAndClearedWhenStaleOrUnknown() {
		signIn(Host.dashboard(), "user@example.com", "secret1");
		assertEquals("42", pref("LOGGEDINID"));
		Host.dashboard(); // uv answers 1
		assertEquals("42", pref("LOGGEDINID"));
		assertEquals("user@example.com", pref("LOGGEDINEMAIL"));

		// A new token on the server makes the stored login stale.
		server.data().user("user@example.com").token = "signed-in-elsewhere";
		Host.dashboard(); // uv answers 2
		assertNull(pref("LOGGEDINID"));
		assertNull(pref("USERDETAILS"));

		signIn(Host.dashboard(), "other@example.com", "secret2");
		assertEquals("43", pref("LOGGEDINID"));
		// Changing the email makes the stored user unknown to the server.
		server.data().user("other@example.com").email = "gone@example.com";
		Host.dashboard(); // uv answers 3
		assertNull(pref("LOGGEDINID"));
		assertNull(pref("LOGGEDINEMAIL"));
	}

	/** An advert reply whose unused fields are empty (split drops them) goes on to the dashboard, also from a banner. */
	@Test
	public void advertsWithEmptyTrailingFieldsGoOnToTheDashboard() {
		server.config().put("ads.blank", "");
		assertTrue(Host.next(Host.launch()) instanceof TicketNewActivity);
		// With empty advert fields, the small-advert status is never stored.
		assertNull(pref("PROPERTY_SMALL_AD_STATUS"));
		server.config().put("banner", "plain");
		BannerActivity banner = (BannerActivity) Host.next(Host.launch());
		// Clicking a plain banner goes on to the dashboard here as well.
		banner.findViewById(R.id.banner_container).performClick();
		assertTrue(Host.next(banner) instanceof TicketNewActivity);
	}

	// ---- job 2: banner --------------------------------------------------------------------------

	@Test
	public void bannerOpenedWithoutDataGoesOnToTheDashboard() {
		Host.dashboard();
		// The banner is started with a bare intent that carries no banner data.
		Activity banner = Host.start(new Intent(RuntimeEnvironment.getApplication(), BannerActivity.class));
		banner.findViewById(R.id.banner_container).performClick();
		assertTrue(Host.next(banner) instanceof TicketNewActivity);
	}

	@Test
	public void bannerBookOpensDatesOfItsMovie() {
		server.config().put("banner", "movie");
		BannerActivity banner = (BannerActivity) Host.next(Host.launch());
		TextView book = (TextView) banner.findViewById(R.id.book_tickets);
		assertEquals(banner.getString(R.string.book_tickets), book.getText().toString());
		Intent dates = click(banner, R.id.book_tickets);
		assertOpens(ScheduleDateActivity.class, dates);
		// The movie is passed as a serialized GlobalItem under the key data, alongside reqfrom 2.
		GlobalItem item = (GlobalItem) dates.getSerializableExtra("data");
		assertEquals("9100", item.externalMid);
		assertEquals("The Lighthouse Keeper", item.moviename);
		assertEquals(2, dates.getIntExtra("reqfrom", 0));
		// The banner finishes once it opens the dates.
		assertTrue(banner.isFinishing());
	}

	@Test
	public void bannerWithLinkOpensIt() {
		server.config().put("banner", "link");
		BannerActivity banner = (BannerActivity) Host.next(Host.launch());
		assertEquals(banner.getString(R.string.click_here),
				((TextView) banner.findViewById(R.id.book_tickets)).getText().toString());
		Intent open = click(banner, R.id.banner_container);
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(server.url() + "/promo/banner", open.getDataString());
		// A link banner stays open behind the opened link.
		assertFalse(banner.isFinishing());
	}

	@Test
	public void plainBannerGoesOnToDashboardAndShowsServerErrors() {
		server.config().put("banner", "plain");
		server.config().put("fail", "getAdvertPageURL");
		BannerActivity banner = (BannerActivity) Host.next(Host.launch());
		// With getAdvertPageURL failing, the click starts nothing and shows default_error instead.
		assertNull(click(banner, R.id.banner_container));
		assertEquals(banner.getString(R.string.default_error), Host.awaitDialog(banner));

		server.config().put("fail", "");
		banner.findViewById(R.id.banner_container).performClick();
		assertTrue(Host.next(banner) instanceof TicketNewActivity);
	}

	// ---- job 3: full-screen ad ------------------------------------------------------------------

	@Test
	public void fullScreenAdShowsPageAndCountdownThenDashboard() {
		server.config().put("ads.large", "1");
		AdsActivity ads = (AdsActivity) Host.next(Host.launch());
		assertEquals(server.url() + "/advert/large",
				shadowOf((WebView) ads.findViewById(R.id.webview)).getLastLoadedUrl());
		TextView timer = (TextView) ads.findViewById(R.id.timerValue);
		String shown = timer.getText().toString();
		// The countdown shows 00:05 or 00:04, depending on how much of the first second has passed
		// when it is read.
		assertTrue(shown, shown.matches("00:0[45]"));
		idleFor(1000);
		// One second later it shows one less, for example 00:05 becomes 00:04.
		assertEquals(String.format("00:%02d", Integer.parseInt(shown.substring(3)) - 1), timer.getText().toString());
		assertNull(shadowOf(ads).getNextStartedActivity());
		idleFor(4000);
		// After 5 s in all, the countdown ends and the dashboard opens.
		assertOpens(TicketNewActivity.class, shadowOf(ads).getNextStartedActivity());
		assertTrue(ads.isFinishing());
	}

	@Test
	public void skipOpensDashboardAtOnceAndStopsCountdown() {
		server.config().put("ads.large", "1");
		AdsActivity ads = (AdsActivity) Host.next(Host.launch());
		assertOpens(TicketNewActivity.class, click(ads, R.id.adsSkip));
		// Ten more seconds start nothing, so skipping stopped the countdown.
		idleFor(10_000);
		assertNull(shadowOf(ads).getNextStartedActivity());
	}

	// ---- job 4: dashboard -----------------------------------------------------------------------

	@Test
	public void dashboardButtonsWhenSignedOut() {
		TicketNewActivity dash = Host.dashboard();
		Intent theatres = click(dash, R.id.btnTheatre);
		assertOpens(TheatreActivity.class, theatres);
		// fromScreen tells the opened screen which button sent it: 1 for theatres here, and 2 for
		// bookings and 3 for loyalty when signed out.
		assertEquals(1, theatres.getIntExtra("fromScreen", 0));
		assertOpens(MovieNWActivity.class, click(dash, R.id.btnMovies));
		assertOpens(MovieCSActivity.class, click(dash, R.id.btnLocation));
		Intent bookings = click(dash, R.id.btnBooking);
		assertOpens(LoginActivity.class, bookings);
		assertEquals(2, bookings.getIntExtra("fromScreen", 0));
		Intent loyalty = click(dash, R.id.btnLoyalty);
		assertOpens(LoginActivity.class, loyalty);
		assertEquals(3, loyalty.getIntExtra("fromScreen", 0));
	}

	@Test
	public void dashboardButtonsWhenSignedIn() {
		TicketNewActivity dash = Host.dashboard();
		signIn(dash, "user@example.com", "secret1");
		assertOpens(OrderStatusActivity.class, click(dash, R.id.btnBooking));
		// When signed in, Loyalty opens no screen but shows a password prompt fragment.
		assertNull(click(dash, R.id.btnLoyalty));
		boolean prompt = false;
		for (Fragment f : dash.getSupportFragmentManager().getFragments()) {
			prompt |= f instanceof CustomInputDialogFragment && f.isAdded();
		}
		assertTrue("password prompt", prompt);
	}

	@Test
	public void smallAdvertOpensLinkAndHidesWhenItsTimerEnds() {
		server.config().put("ads.small", "1");
		// The timeout is in milliseconds, as the timings below show.
		server.config().put("ads.small.timeout", "3000");
		TicketNewActivity dash = Host.dashboard();
		View strip = dash.findViewById(R.id.rlAdsArea);
		assertEquals(View.VISIBLE, strip.getVisibility());
		Intent open = click(dash, R.id.imgAdView);
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(server.url() + "/promo/small", open.getDataString());
		idleFor(4800); // the timeout plus 2 s
		assertEquals(View.VISIBLE, strip.getVisibility());
		// At 5.2 s in all the strip is gone, so it hides somewhere between 4.8 and 5.2 s.
		idleFor(400);
		assertEquals(View.GONE, strip.getVisibility());
	}

	@Test
	public void smallAdvertShowsImageAndWithoutTimeoutStaysUntilClosed() throws InterruptedException {
		server.config().put("ads.small", "1");
		TicketNewActivity dash = Host.dashboard();
		View strip = dash.findViewById(R.id.rlAdsArea);
		ImageView image = (ImageView) dash.findViewById(R.id.imgAdView);
		// the server's 16x16 image replaces the loading stub (Picasso batches on its own clock)
		for (int i = 0; i < 100 && image.getDrawable().getIntrinsicWidth() != 16; i++) {
			idleFor(250);
			Thread.sleep(50);
		}
		// A width of 16 means the server's image has replaced the loading stub.
		assertEquals(16, image.getDrawable().getIntrinsicWidth());
		// A minute later the strip is still shown, because no timeout was set.
		idleFor(60_000);
		assertEquals(View.VISIBLE, strip.getVisibility());
		dash.findViewById(R.id.btnAdClose).performClick();
		assertEquals(View.GONE, strip.getVisibility());
	}

	/** A dialog answers for itself when a later one shows over it: here the update prompt under a closing error. */
	@Test
	public void earlierDialogKeepsItsOwnAnswer() {
		server.config().put("update.prompt", "true");
		TicketNewActivity dash = Host.dashboard();
		Host.awaitDialog(dash);
		Fragment prompt = null;
		for (Fragment f : dash.getSupportFragmentManager().getFragments()) {
			// Keeps the last CustomDialogFragment found, which is the update prompt.
			prompt = f instanceof CustomDialogFragment ? f : prompt;
		}
		// Shows a second dialog, an error, over the prompt.
		new CustomDialogFragment(dash.getSupportFragmentManager()).setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
		shadowOf(Looper.getMainLooper()).idle();
		// Clicking Yes on the earlier prompt still opens the update page, not the error dialog's
		// action.
		prompt.getView().findViewById(R.id.bmessageDialogYes).performClick();
		Intent update = shadowOf(dash).getNextStartedActivity();
		assertNotNull("the update page did not open", update);
		assertEquals(server.url() + "/update", update.getDataString());
	}

	@Test
	public void updatePromptShowsWhenConfigAsksAndOpensUpdatePage() {
		server.config().put("update.prompt", "true");
		TicketNewActivity dash = Host.dashboard();
		// Accepting the prompt returns its message, which matches the server's update.message
		// setting.
		assertEquals(server.config().get("update.message"), Host.answer(dash, true));
		Intent update = shadowOf(dash).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, update.getAction());
		assertEquals(server.url() + "/update", update.getDataString());
		// The dashboard finishes after opening the update page.
		assertTrue(dash.isFinishing());
	}
}
