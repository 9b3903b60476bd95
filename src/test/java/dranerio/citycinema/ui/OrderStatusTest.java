/*
 * Drives the My bookings screen against a local booking server. Each test creates orders directly
 * on the server with the bn call and may mark them paid. It then opens the screen from the
 * dashboard's booking button and checks the tabs, rows and buttons. setUp stores a signed-in user
 * 42 before the dashboard starts, so the booking button opens OrderStatusActivity instead of the
 * login screen. Row buttons are clicked on views built fresh from the list adapter, and the ticket
 * check follows the started activity to the address its web view loads.
 */
package dranerio.citycinema.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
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
import org.robolectric.RuntimeEnvironment;

import bookingserver.BookingServer;
import bookingserver.Data;
import dranerio.citycinema.ui.dto.OSItem;
import dranerio.citycinema.ui.utils.Preferences;

/** Job 13: My bookings, with orders that bn calls made for Silver seats (the level with a message) of event 5001. */
@RunWith(RobolectricTestRunner.class)
public class OrderStatusTest {

	private BookingServer server;
	private TicketNewActivity dashboard;

	@Before
	public void setUp() {
		server = Host.serve();
		// The sign-in keys are written and committed before the dashboard is created, so the app
		// treats user 42 as signed in from its start.
		Preferences pref = new Preferences(RuntimeEnvironment.getApplication());
		pref.setPref("LOGGEDINID", "42");
		pref.setPref("LOGGEDINEMAIL", "user@example.com");
		pref.setPref("USERDETAILS", "tok42");
		pref.commit();
		dashboard = Host.dashboard();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void pendingAndBookedOrdersHaveTheirTabsAndABookedOrderOpensItsTicket() {
		int pending = order(42, "D1");
		int booked = paid(order(42, "D2"));
		OrderStatusActivity orders = myBookings();
		List<ListView> pages = Host.orderPages(orders);
		// With a pending order present, the pager opens on the first tab, index 0.
		assertEquals(0, ((ViewPager) orders.findViewById(R.id.viewpager)).getCurrentItem());
		assertEquals(Arrays.asList("Pending", "Booked"), Host.texts(orders.findViewById(R.id.tabs)));
		assertEquals(pending, row(pages.get(0), 0).ttid);
		assertEquals(1, pages.get(1).getAdapter().getCount());

		ListView list = pages.get(1);
		// Clicking the only Booked row opens the ticket view at the server's ticket address for
		// that order id.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals(server.url() + "/ticket/" + booked, ticketShown(orders));
	}

	@Test
	public void withoutPendingOrdersTheBookedTabOpensAndWithoutOrdersTheDialog() {
		// With no orders at all, the screen shows the no_orders dialog instead of tabs.
		assertEquals(dashboard.getString(R.string.no_orders), Host.awaitDialog(myBookings()));
		paid(order(42, "D1"));
		OrderStatusActivity orders = myBookings();
		Host.orderPages(orders);
		// Only a booked order exists, so the pager opens on index 1, the Booked tab.
		assertEquals(1, ((ViewPager) orders.findViewById(R.id.viewpager)).getCurrentItem());
	}

	@Test
	public void refundTakesAnOrderOffThePendingTabAndConfirmRefusesAnUnpaidOne() {
		int kept = order(42, "D1");
		order(42, "D2");
		OrderStatusActivity orders = myBookings();
		// Row 0 is the D2 order here, because the D1 order is the one left after the refund, so
		// the pending tab lists the later order first.
		button(Host.orderPages(orders).get(0), 0, R.id.btnRefund);
		// The screen finishes after a refund, so it is reopened to load the server's new list.
		Host.idleUntil(orders::isFinishing);

		orders = myBookings();
		ListView pending = Host.orderPages(orders).get(0);
		assertEquals(1, pending.getAdapter().getCount());
		assertEquals(kept, row(pending, 0).ttid);
		button(pending, 0, R.id.btnConfirm);
		// Confirm on an unpaid order only shows this message, and the server status stays PENDING.
		assertEquals("This booking has not been paid.", Host.awaitDialog(orders));
		assertEquals(Data.Status.PENDING, server.data().transaction(kept).status);
	}

	@Test
	public void aPaidOrderWhoseSeatsWereTakenIsBookedByConfirmOnceTheyAreFreeAgain() {
		int mine = order(42, "D1");
		// With a zero-minute hold, the server lets user 43 order D1 although user 42's order holds
		// it; going back to 15 minutes makes user 43's hold count again.
		server.config().put("seathold.minutes", "0");
		order(43, "D1");
		server.config().put("seathold.minutes", "15");
		paid(mine); // the other user's booking holds D1: it stays pending
		OrderStatusActivity orders = myBookings();
		button(Host.orderPages(orders).get(0), 0, R.id.btnConfirm);
		// Declining the prompt keeps the order pending and the screen open, so Confirm can be
		// pressed again below.
		assertEquals("The seats of this booking are no longer available. Please choose new seats.", Host.answer(orders, false));

		server.config().put("seathold.minutes", "0"); // the other user's hold lapses
		// This second Confirm finds D1 free, books the order and opens its ticket.
		button(Host.orderPages(orders).get(0), 0, R.id.btnConfirm);
		assertEquals(server.url() + "/ticket/" + mine, ticketShown(orders));
		assertEquals(Data.Status.BOOKED, server.data().transaction(mine).status);
	}

	@Test
	public void theChargesOfA3dShowOrderAndItsTicketAmountAddUpToItsTotal() {
		order("5007", "5", "14", 42, "R1", "R2"); // Recliner: 220.00 a ticket, 15.00 3D charge, 1.50 fee
		ListView pending = Host.orderPages(myBookings()).get(0);
		View row = pending.getAdapter().getView(0, null, pending);
		List<String> shown = new ArrayList<>();
		for (int id : new int[] {R.id.tvTktRt, R.id.tvTotalCh, R.id.tvTotalAmt}) {
			shown.add(((TextView) row.findViewById(id)).getText().toString());
		}
		// Worked: two Recliner tickets at 220.00 give 440.0, the charges are (15.00 + 1.50) × 2 =
		// 33.0, and 440.0 + 33.0 = 473.0.
		assertEquals(Arrays.asList("440.0", "33.0", "473.0"), shown);
	}

	@Test
	public void seatsTakenMeanwhileAreReselectedAndTheNewSeatsBooked() {
		// A zero-minute hold lets user 43 order D1 while user 42's order covers D1 and D2.
		server.config().put("seathold.minutes", "0");
		int mine = order(42, "D1", "D2");
		paid(order(43, "D1"));
		paid(mine); // the other user's booking holds D1: it stays pending
		OrderStatusActivity orders = myBookings();
		button(Host.orderPages(orders).get(0), 0, R.id.btnConfirm);
		// Accepting the prompt leads on to seat reselection instead of just closing it.
		Host.answer(orders, true);
		ReSelectSeatActivity reselect = (ReSelectSeatActivity) Host.next(orders);
		View seats = reselect.findViewById(R.id.tlSeat);
		// The seat table fills in later, so the test waits for D6 to appear before looking up
		// seats.
		Host.idleUntil(() -> seats.findViewWithTag("D6") != null);
		assertNull(seats.findViewWithTag("D1")); // taken by the other user
		seats.findViewWithTag("D3").performClick();
		seats.findViewWithTag("D4").performClick();
		reselect.findViewById(R.id.btnProceed).performClick();
		assertEquals("Seats changed and booking confirmed", Host.answer(reselect, true));
		assertEquals(server.url() + "/ticket/" + mine, ticketShown(reselect));
		// The order keeps its id but now holds the newly chosen seats D3 and D4.
		assertEquals(Arrays.asList("D3", "D4"), server.data().transaction(mine).seatIds);
		assertEquals(Data.Status.BOOKED, server.data().transaction(mine).status);
	}

	// ---- helpers --------------------------------------------------------------------------------

	private OrderStatusActivity myBookings() {
		// This works only because setUp signed the user in; when signed out, this button opens
		// LoginActivity.
		dashboard.findViewById(R.id.btnBooking).performClick();
		return (OrderStatusActivity) Host.next(dashboard);
	}

	/** A pending order of the user for Silver seats of event 5001, made with the bn call; gives its id. */
	private static int order(int user, String... seats) {
		return order("5001", "2", "12", user, seats);
	}

	/** A pending order of the user for seats of that event, level and venue, made with the bn call; gives its id. */
	private static int order(String event, String level, String venue, int user, String... seats) {
		String ids = String.join(",", seats);
		String answer = Host.post("bn", java.time.LocalDate.now() + " 19:30", event, "127.0.0.1", String.valueOf(user),
				user == 42 ? "user@example.com" : "other@example.com", level, ids, ids, String.valueOf(seats.length), "0.0",
				"Android v3.0", venue, "0", "0", "Android", "1", "Silver", "0", "100.00", "3", "Screen 3", "100",
				"The Lighthouse Keeper", "301", "Evening Show");
		// The answer is pipe-separated, and its first field is the new transaction id; a
		// non-numeric first field makes parseInt throw and fails the test.
		return Integer.parseInt(answer.split("\\|")[0]);
	}

	private int paid(int transId) {
		// Marks the order paid on the server side only, so the app learns of it when it next loads
		// the list; returning the id allows paid(order(...)).
		server.markPaid(String.valueOf(transId));
		return transId;
	}

	private static OSItem row(ListView page, int position) {
		return (OSItem) page.getAdapter().getItem(position);
	}

	private static void button(ListView page, int position, int id) {
		// Builds a new row view for the position and clicks the button inside it, which runs
		// whatever handler the adapter set on that view.
		page.getAdapter().getView(position, null, page).findViewById(id).performClick();
	}

	/** The address that the ticket view, opened by the screen, shows. */
	private static String ticketShown(Activity from) {
		// The cast fails the test if the screen started any activity other than the ticket view.
		OrderStatusViewActivity ticket = (OrderStatusViewActivity) Host.next(from);
		return shadowOf((WebView) ticket.findViewById(R.id.webview)).getLastLoadedUrl();
	}
}
