/*
 * Robolectric tests of the booking flow against a booking server started for each test. Each test
 * reaches the seat classes of show 5001, 5002 or 5003 from the dashboard. It then books through
 * the seat map, the ticket count screen or the offer screen, and checks the screens and the
 * server's transactions. Most tests fake a login by writing the three preferences that a real
 * login stores. The helpers at the end walk screens, tap seats by their tag, and replay a
 * WebView's page cycle with real HTTP requests to the server.
 */
package dranerio.citycinema.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import bookingserver.BookingServer;
import bookingserver.Data;
import dranerio.citycinema.ui.utils.Preferences;
import dranerio.citycinema.ui.widget.OfferActivity;

/** Jobs 10-12: seat booking, booking by ticket count and offers, from the seat classes on. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

	private BookingServer server;
	private Preferences pref;
	/**
	 * Created on the first classes() walk and reused by every later walk in the same test.
	 */
	private TicketNewActivity dashboard;

	@Before
	public void setUp() {
		server = Host.serve();
		// Written through the application context; the screens read their login details from the
		// same store.
		pref = new Preferences(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void seatBookingLogsInFirstBlocksTheSeatsAndEndsBookedOncePaid() throws Exception {
		TheatreClassActivity classes = classes("5001");
		Host.tapRow(classes, 0);
		LoginActivity login = (LoginActivity) Host.next(classes);
		((EditText) login.findViewById(R.id.etUsername)).setText("user@example.com");
		((EditText) login.findViewById(R.id.etPassword)).setText("secret1");
		login.findViewById(R.id.btnLogin).performClick();
		Host.idleUntil(login::isFinishing);
		// The login screen's result is handed back to the class screen by hand, which then goes on
		// to the seat map.
		shadowOf(classes).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

		BookingInfoActivity info = book(seatMap(classes), "A1", "A2");
		Data.Transaction t = server.data().transactions().get(0);
		assertEquals(Arrays.asList("A1", "A2"), t.seatIds);
		// The seats are held in a PENDING transaction before any payment.
		assertEquals(Data.Status.PENDING, t.status);
		assertEquals("A1,A2", text(info, R.id.tvSelSeats));
		assertEquals("Rs 303.00", text(info, R.id.tvSTVal));

		info.findViewById(R.id.btnProceed).performClick();
		WebViewActivity pay = (WebViewActivity) Host.next(info);
		// The payment page is the server's URL plus "/payment/" and the transaction id.
		assertEquals(server.url() + "/payment/" + t.id, shadowOf((WebView) pay.findViewById(R.id.webview)).getLastLoadedUrl());
		// Marking the order paid before browsing makes the server's redirects end on the order
		// summary page.
		server.markPaid(String.valueOf(t.id));
		browse(pay);
		assertEquals("Order Summary", text(pay.getSupportActionBar().getCustomView(), R.id.title));
		back(pay);
		OrderStatusActivity orders = (OrderStatusActivity) Host.next(pay);
		// Page 1 of the order pager holds the non-pending orders (see ViewPagerAdapter), and the
		// pager opens on it.
		assertEquals(1, Host.orderPages(orders).get(1).getAdapter().getCount());
		assertEquals(1, ((ViewPager) orders.findViewById(R.id.viewpager)).getCurrentItem());
	}

	@Test
	public void unpaidShowsTheGatewayErrorThenTheOrdersAndThePendingOrderStopsTheNextBooking() throws Exception {
		loggedIn();
		TheatreClassActivity classes = classes("5001");
		Host.tapRow(classes, 1);
		SeatLayoutActivity map = seatMap(classes);
		seat(map, "D1");
		map.findViewById(R.id.btnProceed).performClick();
		// Silver shows its class-level message as a dialog; answering yes leads on to the summary.
		assertEquals("Silver rows D and E are close to the screen.", Host.answer(map, true));
		BookingInfoActivity info = summary(map);
		info.findViewById(R.id.btnProceed).performClick();
		WebViewActivity pay = (WebViewActivity) Host.next(info);
		browse(pay);
		assertEquals(pay.getString(R.string.error_webview), Host.answer(pay, true));
		OrderStatusActivity orders = (OrderStatusActivity) Host.next(pay);
		// The unpaid order stays pending, so it lands on page 0.
		assertEquals(1, Host.orderPages(orders).get(0).getAdapter().getCount());

		classes = classes("5001");
		Host.tapRow(classes, 0);
		// While an order is pending, tapping a class shows pending_error and then opens the orders
		// screen instead of a seat map.
		assertEquals(classes.getString(R.string.pending_error), Host.answer(classes, true));
		assertTrue(Host.next(classes) instanceof OrderStatusActivity);
	}

	@Test
	public void aClassOpenedAfterAnotherGetsNoneOfTheFirstClassLevelMessage() {
		loggedIn();
		TheatreClassActivity classes = classes("5001");
		Host.tapRow(classes, 1);
		seatMap(classes).onBackPressed();
		Host.tapRow(classes, 0);
		SeatLayoutActivity gold = seatMap(classes);
		seat(gold, "A1");
		gold.findViewById(R.id.btnProceed).performClick();
		// No dialog means Silver's message did not carry over to Gold.
		assertNull(Host.dialogMessage(gold));
		assertEquals("A1", text(summary(gold), R.id.tvSelSeats));
	}

	@Test
	public void cancelOnTheSummaryOrThePaymentPageReleasesTheSeats() throws Exception {
		loggedIn();
		TheatreClassActivity classes = classes("5001");
		Host.tapRow(classes, 0);
		BookingInfoActivity info = book(seatMap(classes), "A3");
		info.findViewById(R.id.btnCancel).performClick();
		assertEquals(info.getString(R.string.cancel_alert), Host.answer(info, true));
		Host.idleUntil(info::isFinishing);
		// Cancelling releases the seats and clears PREVIOUSTID.
		assertNull(pref.getPref("PREVIOUSTID"));

		classes = classes("5001");
		Host.tapRow(classes, 0);
		info = book(seatMap(classes), "A3");
		info.findViewById(R.id.btnProceed).performClick();
		WebViewActivity pay = (WebViewActivity) Host.next(info);
		back(pay);
		// Going back from the payment page also asks for confirmation. After yes, the screen
		// closes and both bookings made in this test end up CANCELLED.
		Host.answer(pay, true);
		Host.idleUntil(pay::isFinishing);
		for (Data.Transaction t : server.data().transactions()) {
			assertEquals(Data.Status.CANCELLED, t.status);
		}
	}

	@Test
	public void theSummaryLeadsToPaymentOnlyOnceItsDetailsHaveLoaded() {
		loggedIn();
		TheatreClassActivity classes = classes("5001");
		Host.tapRow(classes, 0);
		SeatLayoutActivity map = seatMap(classes);
		seat(map, "A1");
		map.findViewById(R.id.btnProceed).performClick();
		Intent summary = Host.started(map);
		View proceed;
		synchronized (server.data()) { // the server answers only after this block
			proceed = Host.start(summary).findViewById(R.id.btnProceed);
			// The summary is checked before its details arrive; proceed stays disabled until then.
			assertFalse(proceed.isEnabled());
		}
		Host.idleUntil(proceed::isEnabled);
	}

	@Test
	public void aBookingTheServerRefusesShowsItsErrorWithoutTheSpinner() {
		loggedIn();
		// With a limit of one ticket, the server refuses both two seats and a count of two (one
		// plus tap from the starting 1).
		server.config().put("maxtickets", "1");
		TheatreClassActivity classes = classes("5001");
		Host.tapRow(classes, 0);
		SeatLayoutActivity map = seatMap(classes);
		seat(map, "A1");
		seat(map, "A2");
		map.findViewById(R.id.btnProceed).performClick();
		assertEquals(map.getString(R.string.theatre_server_error), Host.awaitDialog(map));
		// The spinner must be dismissed once the error shows.
		assertFalse(spinning(map));

		SelectSeatActivity count = ticketCount();
		count.findViewById(R.id.btnPlus).performClick();
		count.findViewById(R.id.btnProceed).performClick();
		assertEquals(count.getString(R.string.theatre_server_error), Host.awaitDialog(count));
		assertFalse(spinning(count));
	}

	@Test
	public void classesLeftDuringTheOfferCheckOpenNothingAfterwards() {
		loggedIn();
		TheatreClassActivity classes = classes("5001");
		Host.idleUntil(() -> ((ListView) classes.findViewById(R.id.lvCommon)).getCount() > 0);
		// The tap, the back press and the destroy all happen before the server answers the class
		// screen's request.
		synchronized (server.data()) { // the server answers only after this block
			Host.tapRow(classes, 0);
			classes.onBackPressed();
			Host.destroy(classes);
		}
		// The test waits about a second of wall time, idling all the while, so that a late answer
		// could still act. Then it checks that no "gpt" request was made and that no screen was
		// started.
		long until = System.currentTimeMillis() + 1000;
		Host.idleUntil(() -> System.currentTimeMillis() > until);
		assertEquals(0, server.requests("gpt"));
		assertNull(shadowOf(classes).getNextStartedActivity());
	}

	@Test
	public void theSeatMapRefusesMoreSeatsThanAllowed() {
		loggedIn();
		TheatreClassActivity classes = classes("5001");
		Host.tapRow(classes, 0);
		SeatLayoutActivity map = seatMap(classes);
		// Ten seats reach the limit, so the eleventh is refused with a toast and only the ten are
		// booked.
		for (String s : new String[] {"A1", "A2", "A3", "A4", "A5", "A6", "B1", "B2", "B3", "B6"}) {
			seat(map, s);
		}
		ShadowToast.reset();
		seat(map, "C1");
		assertEquals("Cannot select more than 10 seats.", ShadowToast.getTextOfLatestToast());
		book(map);
		assertEquals(10, server.data().transactions().get(0).seatIds.size());
	}

	@Test
	public void aTwinPairIsPickedAsOneAndCountsAsTwoSeatsOnARightToLeftMap() {
		loggedIn();
		TheatreClassActivity classes = classes("5003");
		Host.tapRow(classes, 2);
		SeatLayoutActivity map = seatMap(classes);
		// The header row reads "T" and then seats 4 down to 1, so this map runs right to left.
		assertEquals(Arrays.asList("T", "4", "3", "2", "1"), Host.texts(((ViewGroup) map.findViewById(R.id.tlSeat)).getChildAt(0)));
		seat(map, "U1"); // and its partner U2
		seat(map, "T1");
		ShadowToast.reset();
		// U1 with its partner U2 counts as two seats, and T1 as one, so 3 of the 10 are taken.
		seat(map, "U3"); // a pair needs an even number of seats left, and 7 are
		assertEquals("Cannot select more than 10 seats.", ShadowToast.getTextOfLatestToast());
		assertEquals("U1,U2,T1", text(book(map), R.id.tvSelSeats));
		assertEquals(Arrays.asList("U1", "U2", "T1"), server.data().transactions().get(0).seatIds);
	}

	@Test
	public void aRowReusedAfterAFullClassLooksAndActsAsAnOrdinaryOne() {
		loggedIn();
		TheatreClassActivity classes = classes("5003");
		Host.tapRow(classes, 0);
		// Eight seats fill Premium. A fresh walk then shows its row 0 in the content_bg colour
		// used for a full class.
		book(seatMap(classes), "P1", "P2", "P3", "P4", "Q1", "Q2", "Q3", "Q4"); // Premium is full
		ListView list = (ListView) classes("5003").findViewById(R.id.lvCommon);
		Host.idleUntil(() -> list.getAdapter() != null);
		View full = list.getAdapter().getView(0, null, list);
		assertEquals(classes.getResources().getColor(R.color.content_bg), colour(full));
		View fresh = list.getAdapter().getView(1, null, list);
		// Passing the full row as convertView checks that the adapter resets colour and
		// clickability when it reuses a row.
		View reused = list.getAdapter().getView(1, full, list); // the list hands the full row on
		assertEquals(colour(fresh), colour(reused));
		assertEquals(fresh.isClickable(), reused.isClickable());
	}

	@Test
	public void ticketCountStaysWithinTheMaximumAndTheTermsLeadOnOrCancel() {
		loggedIn();
		SelectSeatActivity count = ticketCount();
		TextView qty = (TextView) count.findViewById(R.id.tvSeat);
		// Minus stops at 1, and twelve plus taps stop at 10.
		count.findViewById(R.id.btnMinus).performClick();
		assertEquals("1", qty.getText().toString());
		for (int i = 0; i < 12; i++) {
			count.findViewById(R.id.btnPlus).performClick();
		}
		assertEquals("10", qty.getText().toString());
		count.findViewById(R.id.btnProceed).performClick();
		// Declining the terms cancels the transaction already created for 10 tickets and closes
		// the screen.
		assertEquals(server.config().get("terms"), Host.answer(count, false));
		Host.idleUntil(count::isFinishing);
		Data.Transaction declined = server.data().transactions().get(0);
		assertEquals(Data.Status.CANCELLED, declined.status);
		assertEquals(10, declined.count);

		count = ticketCount();
		count.findViewById(R.id.btnPlus).performClick();
		count.findViewById(R.id.btnProceed).performClick();
		Host.answer(count, true);
		BookingInfoActivity info = summary(count);
		assertEquals("2", text(info, R.id.tvTotalTkts));
		// A count booking has no seats, so the selected-seats row is hidden.
		assertEquals(View.GONE, info.findViewById(R.id.trSelSeat).getVisibility());
	}

	@Test
	public void withoutTermsTheTicketCountLeadsStraightToTheSummary() {
		loggedIn();
		// Empty terms skip the terms dialog.
		server.config().put("terms", "");
		SelectSeatActivity count = ticketCount();
		count.findViewById(R.id.btnProceed).performClick();
		assertEquals("1", text(summary(count), R.id.tvTotalTkts));
	}

	@Test
	public void anOfferCodeIsCheckedAndItsMinimumHoldsOnTheSeatMap() {
		loggedIn();
		OfferActivity offer = offer();
		assertEquals("10% off with code OFF10", text(offer, R.id.txt_offer_title));
		EditText code = (EditText) offer.findViewById(R.id.edt_offer_code);
		code.setText("NOPE");
		offer.findViewById(R.id.btn_apply).performClick();
		assertEquals("Invalid offer code", Host.answer(offer, true));
		// A refused code is cleared from the field.
		assertEquals("", code.getText().toString());

		code.setText("PAIR20");
		offer.findViewById(R.id.btn_apply).performClick();
		SeatLayoutActivity map = seatMap(offer);
		seat(map, "A1");
		map.findViewById(R.id.btnProceed).performClick();
		// PAIR20 needs more than one seat, so one seat is refused. After adding A2, the summary
		// shows a discount of Rs 60.00.
		assertEquals(map.getString(R.string.select_seat_minimum), Host.answer(map, true));
		BookingInfoActivity info = book(map, "A2");
		assertEquals("Rs 60.00", text(info, R.id.tvDiscountAmt));
	}

	@Test
	public void leavingTheSeatMapAfterAnAppliedOfferRollsItBack() {
		loggedIn();
		OfferActivity offer = offer();
		((EditText) offer.findViewById(R.id.edt_offer_code)).setText("OFF10");
		offer.findViewById(R.id.btn_apply).performClick();
		SeatLayoutActivity map = seatMap(offer);
		// offerUses counts the codes applied on the server. Leaving the map rolls the offer back
		// before the screen finishes.
		assertEquals(1, server.data().offerUses());
		map.onBackPressed();
		assertFalse(map.isFinishing()); // it closes once the offer is rolled back
		Host.idleUntil(map::isFinishing);
		assertEquals(0, server.data().offerUses());
	}

	// ---- helpers --------------------------------------------------------------------------------

	private void loggedIn() {
		pref.setPref("LOGGEDINID", "42");
		pref.setPref("LOGGEDINEMAIL", "user@example.com");
		pref.setPref("USERDETAILS", "tok42");
		pref.commit();
	}

	/** The seat classes of show 5001, 5002 or 5003, from the dashboard: Theatres, City Cinema Central, today, the movie, the show. */
	private TheatreClassActivity classes(String event) {
		if (dashboard == null) {
			dashboard = Host.dashboard();
		}
		dashboard.findViewById(R.id.btnTheatre).performClick();
		Activity screen = Host.next(dashboard);
		// The rows are venue, day, movie and show. So 5001 takes 0, 0, 0, 1; 5002 takes 0, 0, 0,
		// 2; and 5003 takes 0, 0, 1, 1.
		for (int row : new int[] {0, 0, event.equals("5003") ? 1 : 0, event.equals("5002") ? 2 : 1}) {
			Host.tapRow(screen, row);
			screen = Host.next(screen);
		}
		return (TheatreClassActivity) screen;
	}

	private SelectSeatActivity ticketCount() {
		TheatreClassActivity classes = classes("5003");
		// Class row 1 of show 5003 opens the ticket count screen instead of a seat map.
		Host.tapRow(classes, 1);
		return (SelectSeatActivity) Host.next(classes);
	}

	private OfferActivity offer() {
		TheatreClassActivity classes = classes("5002");
		// Class row 0 of show 5002 opens the offer screen.
		Host.tapRow(classes, 0);
		return (OfferActivity) Host.next(classes);
	}

	/** The seat map that the screen opens, once drawn. */
	private static SeatLayoutActivity seatMap(Activity from) {
		SeatLayoutActivity map = (SeatLayoutActivity) Host.next(from);
		ViewGroup table = (ViewGroup) map.findViewById(R.id.tlSeat);
		// The seat table is built only after the server sends the layout.
		Host.idleUntil(() -> table.getChildCount() > 0);
		return map;
	}

	private static void seat(SeatLayoutActivity map, String id) {
		// Each seat view is tagged with its seat id, such as "A1".
		map.findViewById(R.id.tlSeat).findViewWithTag(id).performClick();
	}

	/** Picks the seats, books them and gives the summary. */
	private static BookingInfoActivity book(SeatLayoutActivity map, String... seats) {
		for (String s : seats) {
			seat(map, s);
		}
		map.findViewById(R.id.btnProceed).performClick();
		return summary(map);
	}

	private static BookingInfoActivity summary(Activity from) {
		BookingInfoActivity info = (BookingInfoActivity) Host.next(from);
		// The summary counts as loaded once its total tickets field has text.
		Host.idleUntil(() -> text(info, R.id.tvTotalTkts).length() > 0);
		return info;
	}

	/** What the WebView does with the page it was asked for: start, follow the server's redirects, finish. */
	private static void browse(WebViewActivity pay) throws Exception {
		WebView web = (WebView) pay.findViewById(R.id.webview);
		WebViewClient client = shadowOf(web).getWebViewClient();
		String url = shadowOf(web).getLastLoadedUrl();
		// Each hop calls onPageStarted and fetches the URL without following redirects. A 3xx
		// answer passes its Location header to shouldOverrideUrlLoading, and the URL the client
		// then loads becomes the next hop. Any other status ends the loop with onPageFinished.
		while (true) {
			client.onPageStarted(web, url, null);
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setInstanceFollowRedirects(false);
			if (c.getResponseCode() / 100 != 3) {
				client.onPageFinished(web, url);
				break;
			}
			client.shouldOverrideUrlLoading(web, c.getHeaderField("Location"));
			url = shadowOf(web).getLastLoadedUrl();
		}
		// Runs the work posted by the page callbacks, such as dialogs and started screens.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Whether the screen's progress spinner shows. */
	private static boolean spinning(Activity screen) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Only a ProgressDialog whose context wraps this screen counts, so a spinner shown by
			// another screen is ignored.
			if (d instanceof ProgressDialog && d.isShowing() && ((ContextWrapper) d.getContext()).getBaseContext() == screen) {
				return true;
			}
		}
		return false;
	}

	private static void back(AppCompatActivity screen) {
		// These screens use a custom action bar view, and its llBack view is the back control.
		screen.getSupportActionBar().getCustomView().findViewById(R.id.llBack).performClick();
	}

	private static int colour(View row) {
		// A row's colour is read from its description text.
		return ((TextView) row.findViewById(R.id.tvItemDesc)).getCurrentTextColor();
	}

	private static String text(Activity screen, int id) {
		// Goes through the decor view, so the same lookup also serves the action bar's custom
		// view.
		return text(screen.getWindow().getDecorView(), id);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
