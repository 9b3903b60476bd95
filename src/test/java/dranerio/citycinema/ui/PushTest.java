/*
 * Tests push registration, pushed messages and favourite sync against the local booking server.
 * The app's receiver only records a request to start GCMIntentService. startService builds that
 * service from the recorded intent, and runStartedService waits for it to stop itself, because its
 * work runs off the main thread. Server records show what reached the server: requests per call,
 * device entries and favourites. The server's fail setting makes a named call fail until it is
 * cleared.
 */
package dranerio.citycinema.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bookingserver.BookingServer;
import bookingserver.Data;
import com.google.android.gcm.GCMRegistrar;
import dranerio.citycinema.ui.gcm.GCMIntentService;
import dranerio.citycinema.ui.gcm.ServerUtilities;
import dranerio.citycinema.ui.service.FavoriteService;

/** Jobs 14 and 15: push registration and messages, favourites sync. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private BookingServer server;
	private Application app;

	@Before
	public void setUp() {
		server = Host.serve();
		app = RuntimeEnvironment.getApplication();
		// The push service holds the permission that the app's receiver asks of its sender; here
		// the stand-in and the test send as the app.
		shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Starts the intent service that the app's receiver asked for, as Android would. */
	private Service startService() {
		// The receiver records the service intent instead of running it, and this reads the next
		// recorded one.
		Intent intent = shadowOf(app).getNextStartedService();
		assertNotNull("no service started", intent);
		assertEquals(GCMIntentService.class.getName(), intent.getComponent().getClassName());
		// Start id 1 is passed, as Android would for a first start.
		return Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1).get();
	}

	/** Runs the intent service that the app's receiver asked for, as Android would, to its end. */
	private Service runStartedService() {
		Service service = startService();
		// The service's work runs on its own thread, so the test polls until the service calls
		// stopSelf.
		Host.idleUntil(() -> shadowOf(service).isStoppedBySelf());
		return service;
	}

	@Test
	public void openingDashboardRegistersDeviceWithServer() {
		Host.dashboard();
		runStartedService();
		// The on-server flag is set after the service ends, so it is awaited separately.
		Host.idleUntil(() -> ServerUtilities.isRegisteredOnServer(app));
		List<Data.Device> devices = server.data().devices();
		assertEquals(1, devices.size());
		assertEquals(GCMRegistrar.getRegistrationId(app), devices.get(0).registrationId);
		assertTrue(devices.get(0).registered);

		Host.dashboard(); // registered: nothing to do
		// Once the device is registered, a second dashboard starts no service.
		assertNull(shadowOf(app).getNextStartedService());

		GCMRegistrar.unregister(app); // as the app does when the server refuses the device
		// Idling the main looper lets the unregister request reach the receiver, which records the
		// service start read next.
		shadowOf(Looper.getMainLooper()).idle();
		runStartedService();
		assertFalse(ServerUtilities.isRegisteredOnServer(app));
		assertFalse(server.data().devices().get(0).registered);
	}

	@Test
	public void registrationRefusedByServerIsRetriedAfterABackoff() {
		// Makes the server refuse the rpn call until the setting is cleared.
		server.config().put("fail", "rpn");
		Host.dashboard();
		Service service = startService();
		// Waits for the first, refused rpn attempt while the service is still running its backoff.
		Host.idleUntil(() -> server.requests("rpn") == 1);
		assertFalse(ServerUtilities.isRegisteredOnServer(app));
		assertTrue(server.data().devices().isEmpty());

		server.config().put("fail", "");
		Host.idleUntil(() -> shadowOf(service).isStoppedBySelf());
		assertTrue(ServerUtilities.isRegisteredOnServer(app));
		// Two rpn calls were made: the refused one and the retry after the backoff.
		assertEquals(2, server.requests("rpn"));
		assertEquals(GCMRegistrar.getRegistrationId(app), server.data().devices().get(0).registrationId);
	}

	@Test
	public void pushedMessageShowsNotificationThatOpensApp() throws Exception {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		String[][] messages = {{"movie", "Now showing", "Starfall Rescue opens today"},
				{"venue", "City Cinema Mall", "Hall 1 now has recliners"}};
		for (String[] m : messages) {
			// Built the way the push service would send it: the RECEIVE action, with the app's
			// package as both target and category.
			Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
					.addCategory(app.getPackageName()).putExtra(GCMIntentService.EXTRA_COMMAND, m[0])
					.putExtra(GCMIntentService.EXTRA_TITLE, m[1]).putExtra(GCMIntentService.EXTRA_MESSAGE, m[2])
					.putExtra(GCMIntentService.EXTRA_IMAGE_URL, server.url() + "/img/9300.png");
			app.sendBroadcast(push);
			shadowOf(Looper.getMainLooper()).idle();
			runStartedService();
			List<Notification> shown = shadowOf(manager).getAllNotifications();
			// There is still only one notification after the second message, so each pushed
			// message replaces the one before.
			assertEquals(1, shown.size());
			assertEquals(m[2], shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			// Sending the notification's intent opens the app at SplashScreenActivity.
			shown.get(0).contentIntent.send();
			Intent open = shadowOf(app).getNextStartedActivity();
			assertEquals(SplashScreenActivity.class.getName(), open.getComponent().getClassName());
		}
	}

	@Test
	public void favouriteUpdatesArePostedAfterQuietDelayRepeatedOnesOnce() throws Exception {
		Host.dashboard(); // the config gives the server's address
		// every device has an Android id; Robolectric leaves it unset
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
		// The service is only created, not started; each update below is sent with its own start
		// id, from 1 to 3.
		FavoriteService service = Robolectric.buildService(FavoriteService.class).create().get();
		String[][] updates = {{"venue", "12", "1"}, {"venue", "12", "1"}, {"venue", "14", "0"}};
		int id = 0;
		for (String[] u : updates) {
			service.onStartCommand(new Intent(app, FavoriteService.class).putExtra(FavoriteService.EXTRA_FAVORITE_TYPE, u[0])
					.putExtra(FavoriteService.EXTRA_FAVORITE_VALUE, u[1])
					.putExtra(FavoriteService.EXTRA_FAVORITE_STATUS, u[2]), 0, ++id);
		}
		// After 4900 ms of looper time plus 300 ms of real time for any posting thread, nothing
		// has been posted, so the quiet delay is longer than 4.9 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
		Thread.sleep(300);
		assertTrue(server.data().favourites().isEmpty());

		// 200 ms more, 5.1 s in all, lets the delayed post run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Host.idleUntil(() -> shadowOf(service).isStoppedBySelf());
		List<String> posted = server.data().favourites().stream()
				.map(f -> f.type + "/" + f.value + "/" + f.status + "/" + f.deviceId).collect(Collectors.toList());
		// The two identical venue 12 updates are posted once, and first, in the order they came.
		assertEquals(posted.toString(), 1, Collections.frequency(posted, "venue/12/1/a1b2c3d4"));
		assertTrue(posted.toString(), posted.contains("venue/14/0/a1b2c3d4"));
		assertEquals("venue/12/1/a1b2c3d4", posted.get(0));
		// stopSelf receives the last start id, which is 3 here.
		assertEquals(id, shadowOf(service).getStopSelfId()); // an intent started later keeps it running
	}
}
