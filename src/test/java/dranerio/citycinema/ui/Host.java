package dranerio.citycinema.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import androidx.test.platform.app.InstrumentationRegistry;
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

	/** Launches the app as the launcher would. */
	public static SplashScreenActivity launch() {
		return Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
	}

	/** Launches the app as the launcher would and follows it to the dashboard. */
	public static TicketNewActivity dashboard() {
		Activity screen = launch();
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

	/**
	 * Lets the screen's animations run (such as the drawer sliding open or shut): moves the clock
	 * on frame by frame and draws each frame, as the display would.
	 */
	public static void frames(Activity activity) {
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
			activity.getWindow().getDecorView().draw(new android.graphics.Canvas(bitmap));
		}
	}

	/** The labels of the screen's drawer menu, in order. */
	public static List<String> menu(Activity activity) {
		ListView list = (ListView) activity.findViewById(R.id.lvdrawer);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add((String) list.getAdapter().getItem(i));
		}
		return out;
	}

	/** Opens the drawer with the menu button of the action bar, taps this entry and lets the drawer shut. */
	public static void tapMenu(AppCompatActivity activity, String label) {
		activity.getSupportActionBar().getCustomView().findViewById(R.id.llMenu).performClick();
		frames(activity);
		int pos = menu(activity).indexOf(label);
		if (pos < 0) {
			throw new AssertionError("no '" + label + "' in the menu " + menu(activity));
		}
		ListView list = (ListView) activity.findViewById(R.id.lvdrawer);
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		frames(activity);
	}

	/** Brings the activity back to the front, as Android does when the screen above it closes. */
	public static void resume(Activity activity) {
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Destroys the activity as Android does once it has finished: pauses, stops and destroys it. */
	public static void destroy(Activity activity) {
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
		InstrumentationRegistry.getInstrumentation().callActivityOnStop(activity);
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
	}

	/** Rebuilds the activity as Android does when the device is rotated, and gives the new one. */
	public static Activity rotate(Activity activity) {
		activity.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		Activity rebuilt = null;
		for (Activity a : androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry.getInstance()
				.getActivitiesInStage(androidx.test.runner.lifecycle.Stage.RESUMED)) {
			rebuilt = a.getClass() == activity.getClass() ? a : rebuilt;
		}
		return rebuilt;
	}

	/** Signs in on the screen that the drawer's Sign In opens, and comes back to the dashboard. */
	public static void signIn(TicketNewActivity dashboard, String email, String password) {
		tapMenu(dashboard, "Sign In");
		Activity login = next(dashboard);
		login(login, email, password);
		idleUntil(login::isFinishing);
		resume(dashboard);
	}

	/** Types the e-mail and password into the login screen and taps Login. */
	public static void login(Activity login, String email, String password) {
		((TextView) login.findViewById(R.id.etUsername)).setText(email);
		((TextView) login.findViewById(R.id.etPassword)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
	}

	/** Taps a row of the screen's list (lvCommon) once the list has it. */
	public static void tapRow(Activity screen, int row) {
		ListView list = (ListView) screen.findViewById(R.id.lvCommon);
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > row);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
	}

	/** Waits until the activity asks to start another one, and starts it as Android would. */
	public static Activity next(Activity from) {
		return start(started(from));
	}

	/** Waits until the activity asks to start another one, and gives that intent. */
	public static Intent started(Activity from) {
		Intent[] started = new Intent[1];
		idleUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		return started[0];
	}

	/**
	 * Starts the activity that the intent names, as Android does: with its own copy of the intent,
	 * written to a Parcel and read back, its extras read with the app's class loader.
	 */
	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) {
		Parcel parcel = Parcel.obtain();
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			intent.writeToParcel(parcel, 0);
			parcel.setDataPosition(0);
			Intent copy = Intent.CREATOR.createFromParcel(parcel);
			copy.setExtrasClassLoader(type.getClassLoader());
			return Robolectric.buildActivity(type, copy).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		} finally {
			parcel.recycle();
		}
	}

	/** The message of the app's dialog that shows on this activity, or null. */
	public static String dialogMessage(FragmentActivity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		Fragment dialog = dialog(activity);
		return dialog == null ? null : ((TextView) dialog.getView().findViewById(R.id.tvdialogmsg)).getText().toString();
	}

	/** The app's dialog that shows on this activity, or null. */
	private static Fragment dialog(FragmentActivity activity) {
		List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
		if (fragments != null) {
			for (Fragment f : fragments) {
				if (f instanceof CustomDialogFragment && f.isAdded() && f.getView() != null) {
					return f;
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

	/** Waits for the app's dialog on this activity, presses OK (ok) or the other button, and gives its message. */
	public static String answer(FragmentActivity activity, boolean ok) {
		String message = awaitDialog(activity);
		dialog(activity).getView().findViewById(ok ? R.id.bmessageDialogYes : R.id.bmessageDialogNo).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return message;
	}

	/** Posts the form field d (fields joined by '|') to a call of the server, as the app does, and gives the answer. */
	public static String post(String call, String... d) {
		try {
			java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(Urls.WSURL + "/" + call).openConnection();
			c.setDoOutput(true);
			c.getOutputStream().write(("d=" + java.net.URLEncoder.encode(String.join("|", d), "UTF-8")).getBytes("UTF-8"));
			return new String(c.getInputStream().readAllBytes(), "UTF-8");
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	/** The two pages of the order status pager, pending (0) and the others (1), once the orders are in. */
	public static List<android.widget.ListView> orderPages(OrderStatusActivity orders) {
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) orders.findViewById(R.id.viewpager);
		idleUntil(() -> pager.getChildCount() == 2);
		android.widget.ListView[] pages = new android.widget.ListView[2];
		try { // the pager adds its pages in no fixed order; each child's layout params hold its position
			java.lang.reflect.Field position = android.support.v4.view.ViewPager.LayoutParams.class.getDeclaredField("position");
			position.setAccessible(true);
			for (int i = 0; i < 2; i++) {
				pages[position.getInt(pager.getChildAt(i).getLayoutParams())] = (android.widget.ListView) pager.getChildAt(i);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		return java.util.Arrays.asList(pages);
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
