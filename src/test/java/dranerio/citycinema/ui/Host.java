package dranerio.citycinema.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import bookingserver.BookingServer;
import dranerio.citycinema.ui.utils.Urls;

/**
 * The host's part for tests and the start: runs the main looper until the app's answers arrive,
 * starts the activities that the app asks for, and reads what a screen or dialog shows.
 */
public final class Host {

	private Host() {
	}

	/** Starts the booking server stand-in and points the app at it. */
	public static BookingServer serve() {
		BookingServer server = BookingServer.start();
		Urls.WSURL = server.url();
		Urls.AWSURL = server.url() + "/";
		return server;
	}

	/** Launches the app as the launcher would and follows it to the dashboard. */
	public static TicketNewActivity dashboard() {
		Activity screen = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		while (!(screen instanceof TicketNewActivity)) {
			screen = next(screen);
		}
		return (TicketNewActivity) screen;
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void idleUntil(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 10_000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting for the app");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until the activity asks to start another one, and starts it as Android would. */
	public static Activity next(Activity from) {
		Intent[] started = new Intent[1];
		idleUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		return start(started[0]);
	}

	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The message of the app's dialog that shows on this activity, or null. */
	public static String dialogMessage(FragmentActivity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
		if (fragments != null) {
			for (Fragment f : fragments) {
				if (f instanceof CustomDialogFragment && f.isAdded() && f.getView() != null) {
					return ((TextView) f.getView().findViewById(R.id.tvdialogmsg)).getText().toString();
				}
			}
		}
		return null;
	}

	/** Waits for the app's dialog on this activity and gives its message. */
	public static String awaitDialog(FragmentActivity activity) {
		String[] message = new String[1];
		idleUntil(() -> (message[0] = dialogMessage(activity)) != null);
		return message[0];
	}

	/** Every text that the screen shows, in layout order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
