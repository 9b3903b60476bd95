/*
 * Robolectric tests that drive the account screens against a booking server started for each test.
 * Each test starts from the dashboard and reaches a screen through the drawer menu or a dashboard
 * button. It types into fields and taps buttons, then checks toasts and dialogs, the preferences a
 * login stores, and the user record the server keeps. The tapClassOfShow walk shows how login fits
 * into booking: with nobody signed in, tapping a seat class opens login, and login then returns
 * the class or opens the offer screen.
 */
package dranerio.citycinema.ui;

import static dranerio.citycinema.ui.DrawerTest.USER;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import bookingserver.BookingServer;
import bookingserver.Data;
import dranerio.citycinema.ui.dto.CommonItems;
import dranerio.citycinema.ui.utils.Preferences;

/** The account screens: login, registration, forgot password and profile update. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * A new server for each test, so a user created by one test, such as the registration below,
	 * is never seen by another.
	 */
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

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the button and gives the toast it shows. */
	private static String toastOf(Activity a, int button) {
		// Resetting first keeps a toast from an earlier tap from being read as this one. Idling
		// the main looper lets posted work run before the toast is read; the result is null when
		// no toast appeared.
		ShadowToast.reset();
		a.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	private static List<String> labels(Spinner spinner) {
		List<String> out = new ArrayList<>();
		SpinnerAdapter adapter = spinner.getAdapter();
		// A null convertView makes the adapter build a fresh row for each position; the cast
		// relies on CommonSpinnerAdapter's rows being TextViews showing strField2.
		for (int i = 0; i < adapter.getCount(); i++) out.add(((TextView) adapter.getView(i, null, spinner)).getText().toString());
		return out;
	}

	private static String selected(Activity a, int spinner) {
		// Gives the item's strfield1, not the label shown, for example "12" for the profile's
		// stored location.
		return ((CommonItems) ((Spinner) a.findViewById(spinner)).getSelectedItem()).strfield1;
	}

	/** Walks by theatre from the dashboard to the seat classes of the show in this row and taps the first class. */
	private Activity[] tapClassOfShow(int showRow) {
		dash.findViewById(R.id.btnTheatre).performClick();
		Activity a = Host.next(dash);
		// The first three taps take row 0 at each step and the last takes the show. Each list
		// fills only after a server answer, so the walk waits until the row it taps exists.
		for (int row : new int[] {0, 0, 0, showRow}) {
			ListView list = (ListView) a.findViewById(R.id.lvCommon);
			Host.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > row);
			list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
			a = Host.next(a);
		}
		ListView classes = (ListView) a.findViewById(R.id.lvCommon);
		Host.idleUntil(() -> classes.getAdapter() != null && classes.getAdapter().getCount() > 0);
		classes.performItemClick(classes.getAdapter().getView(0, null, classes), 0, classes.getAdapter().getItemId(0));
		// Index 0 is the seat-class screen and index 1 is the screen the first class opened, which
		// is login while nobody is signed in.
		return new Activity[] {a, Host.next(a)};
	}

	@Test
	public void loginChecksEmailAndPasswordBeforeAndAfterAsking() {
		Host.tapMenu(dash, "Sign In");
		Activity login = Host.next(dash);
		assertEquals(LoginActivity.class, login.getClass());
		// The checks fire in order: empty username, then email form, then empty password. Each
		// shows a toast before any request is sent.
		assertEquals("Please, supply a username", toastOf(login, R.id.btnLogin));
		type(login, R.id.etUsername, "user@example");
		assertEquals("Please, supply a valid email", toastOf(login, R.id.btnLogin));
		type(login, R.id.etUsername, USER);
		assertEquals("Please, supply a password", toastOf(login, R.id.btnLogin));
		// "secret2" is the wrong password for USER. The server's refusal shows as a dialog, no
		// login id is stored and the screen stays open.
		Host.login(login, USER, "secret2");
		assertEquals(login.getString(R.string.error_incorrect_email), Host.awaitDialog((FragmentActivity) login));
		assertNull(new Preferences(login).getPref("LOGGEDINID"));
		assertFalse(login.isFinishing());

		login.findViewById(R.id.tvForgotPass).performClick();
		assertEquals(ForgotPassword.class.getName(), Host.started(login).getComponent().getClassName());
		login.findViewById(R.id.tvCreateNew).performClick();
		assertEquals(RegistrationActivity.class.getName(), Host.started(login).getComponent().getClassName());
	}

	@Test
	public void loginFromMyBookingsGoesBackToTheDashboard() {
		dash.findViewById(R.id.btnBooking).performClick();
		Activity login = Host.next(dash);
		Host.login(login, USER, "secret1");
		Intent back = Host.started(login);
		assertEquals(TicketNewActivity.class.getName(), back.getComponent().getClassName());
		// CLEAR_TOP brings back the dashboard already under login rather than stacking a second
		// one.
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		Preferences pref = new Preferences(login);
		// "42" and "tok42" are what the server gives for USER; BookingTest writes the same three
		// values to fake a login.
		assertEquals("42", pref.getPref("LOGGEDINID"));
		assertEquals(USER, pref.getPref("LOGGEDINEMAIL"));
		assertEquals("tok42", pref.getPref("USERDETAILS"));
	}

	@Test
	public void loginFromASeatClassHandsTheClassBackToItsScreen() {
		Activity[] screens = tapClassOfShow(1);
		Activity classes = screens[0], login = screens[1];
		assertEquals(LoginActivity.class, login.getClass());
		Host.login(login, USER, "secret1");
		Host.idleUntil(login::isFinishing);
		// Login finishes with result code 2 and the chosen class in "citem". Replaying that on the
		// class screen with request code 2 makes it go on to the seat map.
		assertEquals(2, shadowOf(login).getResultCode());
		Intent result = shadowOf(login).getResultIntent();
		assertEquals("Gold", ((CommonItems) result.getSerializableExtra("citem")).strField2);

		shadowOf(classes).callOnActivityResult(2, 2, result);
		assertEquals(SeatLayoutActivity.class.getName(), Host.started(classes).getComponent().getClassName());
	}

	@Test
	public void loginFromASeatClassOfAShowWithOffersOpensTheOfferScreen() {
		// With show row 2, login opens the offer screen itself and finishes, rather than handing a
		// result back.
		Activity login = tapClassOfShow(2)[1];
		Host.login(login, USER, "secret1");
		Intent offer = Host.started(login);
		assertEquals(dranerio.citycinema.ui.widget.OfferActivity.class.getName(), offer.getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void registrationWithLoyaltyCardCreatesTheUser() {
		Host.tapMenu(dash, "New Registration");
		Activity reg = Host.next(dash);
		assertEquals(RegistrationActivity.class, reg.getClass());
		Spinner location = (Spinner) reg.findViewById(R.id.location_spinner);
		Spinner nation = (Spinner) reg.findViewById(R.id.country_spinner);
		Host.idleUntil(() -> nation.getAdapter() != null);
		// Position 0 of each spinner is a prompt entry. So setSelection(2) below picks the second
		// venue, whose card venue code is "14", and the second nationality, "Malaysian".
		assertEquals(asList("Collect in location", "City Cinema Central", "City Cinema Mall"), labels(location));
		assertEquals(asList("Choose nationality", "Singaporean", "Malaysian", "Indian", "Indonesian", "Filipino", "Other"), labels(nation));

		type(reg, R.id.etFirstName, "Ann");
		type(reg, R.id.etLastName, "Lee");
		type(reg, R.id.etPhone, "81234567");
		type(reg, R.id.etUsername, "ann.lee@example");
		type(reg, R.id.etPassword, "pass123");
		type(reg, R.id.etCPassword, "pass123");
		assertEquals("Please, supply a valid email", toastOf(reg, R.id.btnRegister));
		type(reg, R.id.etUsername, "ann.lee@example.com");

		((CheckBox) reg.findViewById(R.id.chkLoyalty)).setChecked(true);
		reg.findViewById(R.id.etDOB).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) ((FragmentActivity) reg).getSupportFragmentManager()
				.findFragmentByTag("datePicker")).getDialog();
		// The picker opens twelve years before the current year.
		assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 12, picker.getDatePicker().getYear());
		// DatePicker months start at 0, so month 6 is July. The field shows day/month/year,
		// "09/07/1995", and the server stores 9 July 1995.
		picker.updateDate(1995, 6, 9);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("09/07/1995", text(reg, R.id.etDOB));
		location.setSelection(2);
		nation.setSelection(2);

		reg.findViewById(R.id.btnRegister).performClick();
		assertEquals("Registration successful. Please sign in.", Host.answer((FragmentActivity) reg, true));
		Data.User u = server.data().user("ann.lee@example.com");
		assertEquals("Ann Lee 81234567 pass123", u.name() + " " + u.mobile + " " + u.password);
		assertTrue(u.loyaltyMember);
		assertEquals(LocalDate.of(1995, 7, 9), u.dateOfBirth);
		assertEquals("14", u.cardVenue);
		assertEquals("Malaysian", u.nationality);
		assertEquals(TicketNewActivity.class.getName(), Host.started(reg).getComponent().getClassName());
	}

	/** The picked day is shown as picked, whatever the device's time zone (one of these two is a day off UTC at any hour). */
	@Test
	public void dateOfBirthShowsThePickedDayFarFromUtc() {
		// The default zone is global to the JVM, so it is put back in finally, even when an
		// assertion fails.
		java.util.TimeZone saved = java.util.TimeZone.getDefault();
		try {
			// The Etc sign is reversed: "Etc/GMT+12" is twelve hours behind UTC, while Kiritimati
			// is fourteen hours ahead.
			for (String zone : asList("Pacific/Kiritimati", "Etc/GMT+12")) {
				java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(zone));
				android.widget.EditText dob = new android.widget.EditText(dash);
				// onDateSet is called directly with a null picker, so only the fragment's target
				// field is needed.
				new DatePickerFragment(dob).onDateSet(null, 1995, 6, 9);
				assertEquals(zone, "09/07/1995", dob.getText().toString());
				// The tag holds the ISO form that is sent, kept apart from the day/month/year text
				// shown.
				assertEquals("1995-07-09", dob.getTag());
			}
		} finally {
			java.util.TimeZone.setDefault(saved);
		}
	}

	/** The picker still writes into the field after the screen is rebuilt, as on a rotation. */
	@Test
	public void dateOfBirthIsPickedAfterTheScreenTurns() {
		Host.tapMenu(dash, "New Registration");
		Activity reg = Host.next(dash);
		reg.findViewById(R.id.etDOB).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The picker found after the rebuild must write into the new screen's etDOB, not the
		// destroyed one's.
		FragmentActivity again = (FragmentActivity) Host.rotate(reg);
		DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) again.getSupportFragmentManager()
				.findFragmentByTag("datePicker")).getDialog();
		picker.updateDate(1995, 6, 9);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("09/07/1995", text(again, R.id.etDOB));
	}

	/** Before a date is picked, registration and a non-member's profile show the date they send. */
	@Test
	public void defaultDateOfBirthShowsTheDateItSends() {
		// The expected text is built the same way as the default date: today minus twelve years,
		// as dd/MM/yyyy.
		String sent = LocalDate.now().minusYears(12).format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy"));
		Host.tapMenu(dash, "New Registration");
		assertEquals(sent, text(Host.next(dash), R.id.etDOB));
		// This account's profile is read only to see the default date shown before any date is
		// picked.
		Host.signIn(dash, "other@example.com", "secret2");
		Host.tapMenu(dash, "Update Profile");
		// The drawer asks for the password again before it opens the profile.
		DrawerTest.prompt(dash, "secret2");
		Activity p = Host.next(dash);
		// The profile fields fill only after the server answers, so the test waits for the first
		// name.
		Host.idleUntil(() -> text(p, R.id.etFirstName).length() > 0);
		assertEquals(sent, text(p, R.id.etDOB));
	}

	/** A '|' typed into registration or the profile is refused, not sent to shift the server's fields. */
	@Test
	public void detailsHoldingTheSeparatorAreRefused() {
		Host.tapMenu(dash, "New Registration");
		Activity reg = Host.next(dash);
		Host.idleUntil(() -> ((Spinner) reg.findViewById(R.id.country_spinner)).getAdapter() != null);
		type(reg, R.id.etFirstName, "Ann|Lee");
		type(reg, R.id.etLastName, "Lee");
		type(reg, R.id.etPhone, "81234567");
		type(reg, R.id.etUsername, "ann@example.com");
		type(reg, R.id.etPassword, "pass123");
		type(reg, R.id.etCPassword, "pass123");
		assertEquals("Please, do not use | in your details", toastOf(reg, R.id.btnRegister));
		// The check fires before any request, so the server holds no such user.
		assertNull(server.data().user("ann@example.com"));

		Host.tapMenu(dash, "Sign In");
		Activity login = Host.next(dash);
		type(login, R.id.etUsername, USER);
		type(login, R.id.etPassword, "secret1|x");
		assertEquals("Please, do not use | in your details", toastOf(login, R.id.btnLogin));
		// The login screen is closed so that the next sign-in starts from the dashboard.
		login.finish();

		Host.signIn(dash, USER, "secret1");
		Host.tapMenu(dash, "Update Profile");
		DrawerTest.prompt(dash, "secret1");
		Activity p = Host.next(dash);
		Host.idleUntil(() -> text(p, R.id.etFirstName).length() > 0);
		type(p, R.id.etPassword, "new|pass");
		type(p, R.id.etCPassword, "new|pass");
		assertEquals("Please, do not use | in your details", toastOf(p, R.id.btnUpdate));
		// The unchanged stored password shows the update was never sent.
		assertEquals("secret1", server.data().user(USER).password);
	}

	@Test
	public void forgotPasswordHasTheServerIssueANewPassword() {
		Host.tapMenu(dash, "Forgot Password");
		Activity forgot = Host.next(dash);
		assertEquals(ForgotPassword.class, forgot.getClass());
		assertEquals("Please, supply a username", toastOf(forgot, R.id.btnReset));
		type(forgot, R.id.etUsername, USER);
		forgot.findViewById(R.id.btnReset).performClick();
		assertEquals(forgot.getString(R.string.forgot_pass_suc), Host.answer((FragmentActivity) forgot, true));
		// The new password is chosen by the server, so the test only checks that it changed.
		assertFalse(server.data().user(USER).password.equals("secret1"));
		assertTrue(forgot.isFinishing());
	}

	@Test
	public void profileUpdateLoadsTheProfileAndSavesChanges() {
		Host.signIn(dash, USER, "secret1");
		Host.tapMenu(dash, "Update Profile");
		DrawerTest.prompt(dash, "secret1");
		Activity p = Host.next(dash);
		Host.idleUntil(() -> text(p, R.id.etFirstName).length() > 0);
		// The password fields start empty rather than showing the stored password, and the points
		// value comes with its label.
		assertEquals(asList(USER, "Jane", "Doe", "98765432", "", "", "05/03/1990", "Total Loyalty Points : 150"),
				asList(text(p, R.id.tvUserName), text(p, R.id.etFirstName), text(p, R.id.etLastName), text(p, R.id.etPhone),
						text(p, R.id.etPassword), text(p, R.id.etCPassword), text(p, R.id.etDOB), text(p, R.id.tvTotPoints)));
		assertEquals("12", selected(p, R.id.location_spinner));
		assertEquals("Singaporean", selected(p, R.id.country_spinner));

		// An empty password gets the same toast as on login, before any request.
		type(p, R.id.etPassword, "");
		assertEquals("Please, supply a password", toastOf(p, R.id.btnUpdate));
		type(p, R.id.etPassword, "secret9");
		type(p, R.id.etCPassword, "secret9");
		type(p, R.id.etLastName, "Lim");
		((Spinner) p.findViewById(R.id.country_spinner)).setSelection(3);
		p.findViewById(R.id.btnUpdate).performClick();
		assertEquals("Profile updated successfully", Host.answer((FragmentActivity) p, true));
		Data.User u = server.data().user(USER);
		// The location was left as loaded, so cardVenue stays "12". The date of birth is sent back
		// unchanged from "05/03/1990", that is 5 March 1990.
		assertEquals("Jane Lim secret9 Indian 12", u.name() + " " + u.password + " " + u.nationality + " " + u.cardVenue);
		assertEquals(LocalDate.of(1990, 3, 5), u.dateOfBirth);
		// After the update the stored token equals the server's current token for the user.
		assertEquals(u.token, new Preferences(p).getPref("USERDETAILS"));
		assertEquals(TicketNewActivity.class.getName(), Host.started(p).getComponent().getClassName());
	}
}
