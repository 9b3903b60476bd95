/*
 * Tests the dashboard's drawer menu against a fresh booking server per test: the signed-out and
 * signed-in menus, the password prompt that guards the profile and loyalty screens, its survival
 * when the screen is rebuilt, and the info screens. Host.signIn goes through the login screen and
 * brings the dashboard back to the front. prompt then fills and confirms the dialog fragment
 * tagged "asd" that a guarded menu entry opens. Outcomes are read as the next started activity, a
 * toast or the app's dialog message.
 */
package dranerio.citycinema.ui;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import bookingserver.BookingServer;
import dranerio.citycinema.ui.utils.Preferences;

/** The dashboard's drawer menu: sign in and out, the password prompt, and the info screens. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

	/**
	 * Signed-in tests use this account with password secret1; its loyalty card has the number and
	 * points asserted below.
	 */
	static final String USER = "user@example.com";
	/**
	 * The menu with no one signed in, checked in this order at the start and again after signing
	 * out.
	 */
	private static final List<String> LOGGED_OUT = asList("Sign In", "New Registration", "Forgot Password", "Contact Us", "About Us");

	private BookingServer server;
	private TicketNewActivity dash;

	@Before
	public void setUp() {
		server = Host.serve();
		dash = Host.dashboard();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Types into the drawer's password prompt and taps OK. */
	static CustomInputDialogFragment prompt(TicketNewActivity a, String password) {
		// Idles first so that the fragment transaction started by the menu tap has run and the tag
		// lookup finds the prompt.
		shadowOf(Looper.getMainLooper()).idle();
		CustomInputDialogFragment f = (CustomInputDialogFragment) a.getSupportFragmentManager().findFragmentByTag("asd");
		((EditText) f.getView().findViewById(R.id.etPassword)).setText(password);
		f.getView().findViewById(R.id.bmessageDialogYes).performClick();
		// One idle lets posted work run; callers that need the server's answer still wait with
		// Host.awaitDialog or Host.next.
		shadowOf(Looper.getMainLooper()).idle();
		return f;
	}

	@Test
	public void signInAndSignOutSwitchTheMenu() {
		assertEquals(LOGGED_OUT, Host.menu(dash));
		Host.signIn(dash, USER, "secret1");
		assertEquals(asList("Update Profile", "Loyalty Card", "Sign Out", "Contact Us", "About Us"), Host.menu(dash));
		assertEquals(USER, ((TextView) dash.findViewById(R.id.tvLoggedUser)).getText().toString());
		assertEquals(View.VISIBLE, dash.findViewById(R.id.rlLoggedUser).getVisibility());

		Host.tapMenu(dash, "Sign Out");
		assertEquals(LOGGED_OUT, Host.menu(dash));
		assertEquals(View.GONE, dash.findViewById(R.id.rlLoggedUser).getVisibility());
		// Signing out must also remove the stored LOGGEDINID preference.
		assertNull(new Preferences(dash).getPref("LOGGEDINID"));
	}

	@Test
	public void updateProfileChecksThePasswordThenOpensTheProfileAndTheSessionStaysValid() {
		Host.signIn(dash, USER, "secret1");
		Host.tapMenu(dash, "Update Profile");
		// An empty password is refused before any request: a toast, and the prompt stays added.
		CustomInputDialogFragment first = prompt(dash, "");
		assertEquals("Please, supply a password", ShadowToast.getTextOfLatestToast());
		assertTrue(first.isAdded());
		// A wrong password must show the error dialog and open no screen.
		prompt(dash, "wrong");
		assertEquals(dash.getString(R.string.error_incorrect_email), Host.awaitDialog(dash));
		assertNull(shadowOf(dash).getNextStartedActivity());

		Host.tapMenu(dash, "Update Profile");
		prompt(dash, "secret1");
		assertEquals(ProfileUpdateActivity.class, Host.next(dash).getClass());

		// the login details that the password check stored still pass the session check at the next start
		TicketNewActivity again = Host.dashboard();
		assertEquals(server.data().user(USER).token, new Preferences(again).getPref("USERDETAILS"));
		// "Update Profile" first in the menu shows that the stored token passed the session check.
		assertEquals("Update Profile", Host.menu(again).get(0));
	}

	/** The prompt keeps its cancel button and its purpose when the screen is rebuilt, as on a rotation. */
	@Test
	public void passwordPromptKeepsItsPurposeWhenTheScreenTurns() {
		Host.signIn(dash, USER, "secret1");
		Host.tapMenu(dash, "Update Profile");
		// Idles so the prompt is added before the activity is rebuilt.
		shadowOf(Looper.getMainLooper()).idle();
		TicketNewActivity again = (TicketNewActivity) Host.rotate(dash);
		// The rebuilt activity restores the prompt under the same tag, and its cancel button must
		// still show.
		View cancel = again.getSupportFragmentManager().findFragmentByTag("asd").getView().findViewById(R.id.bmessageDialogNo);
		assertEquals(View.VISIBLE, cancel.getVisibility());
		prompt(again, "secret1");
		assertEquals(ProfileUpdateActivity.class, Host.next(again).getClass());
	}

	@Test
	public void loyaltyCardShowsCardNumberBarcodeAndPoints() {
		Host.signIn(dash, USER, "secret1");
		Host.tapMenu(dash, "Loyalty Card");
		prompt(dash, "secret1");
		Activity card = Host.next(dash);
		assertEquals(LoyaltyCardActivity.class, card.getClass());
		assertEquals("CC000042", ((TextView) card.findViewById(R.id.rtCardNo)).getText().toString());
		// The barcode text is the card number wrapped in asterisks.
		assertEquals("*CC000042*", ((TextView) card.findViewById(R.id.rtLBar)).getText().toString());
		assertEquals("Available Points : 150", ((TextView) card.findViewById(R.id.rtCardPoints)).getText().toString());
	}

	@Test
	public void loyaltyCardOfANonMemberShowsTheSubscribeNotice() {
		// This account is not a loyalty member, so the right password leads to the subscribe
		// notice instead of the card screen.
		Host.signIn(dash, "other@example.com", "secret2");
		Host.tapMenu(dash, "Loyalty Card");
		prompt(dash, "secret2");
		assertEquals(dash.getString(R.string.loyalty_sub), Host.awaitDialog(dash));
		assertNull(shadowOf(dash).getNextStartedActivity());
	}

	@Test
	public void contactAboutAndHomeFromTheMenu() {
		Host.tapMenu(dash, "Contact Us");
		BaseActivity contact = (BaseActivity) Host.next(dash);
		assertEquals(ContactActivity.class, contact.getClass());
		assertEquals(contact.getString(R.string.contact_us_text), ((TextView) contact.findViewById(R.id.tvInfo)).getText().toString());
		// Info screens have a shorter drawer menu, led by Home.
		assertEquals(asList("Home", "Contact Us", "About Us"), Host.menu(contact));

		Host.tapMenu(contact, "About Us");
		BaseActivity about = (BaseActivity) Host.next(contact);
		assertEquals(AboutActivity.class, about.getClass());
		assertEquals(about.getString(R.string.about_us_text), ((TextView) about.findViewById(R.id.tvInfo)).getText().toString());

		Host.tapMenu(about, "Home");
		Intent home = shadowOf(about).getNextStartedActivity();
		assertEquals(TicketNewActivity.class.getName(), home.getComponent().getClassName());
		// Home reaches the dashboard with FLAG_ACTIVITY_CLEAR_TOP set; starting that intent must
		// build a dashboard again.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals(TicketNewActivity.class, Host.start(home).getClass());
	}
}
