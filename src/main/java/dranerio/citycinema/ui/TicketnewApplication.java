/*
 * Holds process-wide state: a static reference to itself set in onCreate, shared strings such as
 * the update message and URL, and a lazily built analytics Tracker. getInstance and getContext
 * return null until onCreate has run.
 */
package dranerio.citycinema.ui;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

public class TicketnewApplication extends Application {

	public boolean isAppRunning = false;
	private static TicketnewApplication application = null;
	public String seatString;
	private static GoogleAnalytics sAnalytics;
	public String UpdateString;
	public String UpdateURL;
	private static Tracker sTracker;
	@Override
	public void onCreate() {
		super.onCreate();
		application = this;

		sAnalytics = GoogleAnalytics.getInstance(this);
	}

	public static synchronized TicketnewApplication getInstance() {
		return application;
	}

	public static Context getContext() {
		return application != null ? application.getBaseContext() : null;
	}

	/**
	 * Builds the tracker from analytics_release on the first call and returns that same tracker
	 * afterwards. It relies on onCreate having already set sAnalytics.
	 */
	synchronized public static Tracker getDefaultTracker() {
	 if (sTracker == null) {
	      GoogleAnalytics analytics = GoogleAnalytics.getInstance(application);
	     analytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
	      sTracker = sAnalytics.newTracker(R.xml.analytics_release);
	    }
	    return sTracker;
	}
}
