package dranerio.citycinema.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bookingserver.BookingServer;

/**
 * The app's start, with Robolectric as its host (left out of the test run; see the README):
 * starts the booking server stand-in, launches SplashScreenActivity as the launcher would, follows
 * each activity that the app starts and prints each screen with its texts and any dialog, up to
 * the dashboard.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		BookingServer server = Host.serve();
		try {
			Activity screen = Host.launch();
			while (true) {
				Intent[] next = new Intent[1];
				String[] dialog = new String[1];
				Activity current = screen;
				Host.idleUntil(() -> (next[0] = shadowOf(current).getNextStartedActivity()) != null
						|| (dialog[0] = Host.dialogMessage((FragmentActivity) current)) != null
						|| current instanceof TicketNewActivity);
				print(screen, dialog[0]);
				if (next[0] == null) {
					break;
				}
				screen = Host.start(next[0]);
			}
		} finally {
			server.stop();
		}
	}

	private static void print(Activity screen, String dialog) {
		System.out.println("== " + screen.getClass().getSimpleName());
		for (String text : Host.texts(screen.getWindow().getDecorView())) {
			System.out.println("   " + text.replace('\n', ' '));
		}
		if (dialog != null) {
			System.out.println("   [dialog] " + dialog);
		}
	}
}
