package dranerio.citycinema.ui.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Patterns;

import org.json.JSONException;
import org.json.JSONTokener;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.UUID;

/**
 * Device, network and server-answer helpers.
 */
public class Utils {

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Cleans a text answer that the service sends as a JSON string: the surrounding quotes go and
	 * its escapes are undone. Null stays null.
	 */
	public static String formatResponseString(String response) {
		if (response == null) {
			return null;
		}
		String s = unquote(response.trim());
		return s.replace("\\\"", "\"").replace("\\/", "/").replace("\\\\", "\\").trim();
	}

	/**
	 * Parses an answer that is JSON, or a JSON text wrapped in one pair of quotes, into a
	 * JSONObject, JSONArray or plain value (a bare "0" gives the number 0).
	 */
	public static Object parseJSONResponse(String response) throws JSONException {
		return new JSONTokener(unquote(response.trim())).nextValue();
	}

	private static String unquote(String s) {
		if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
			return s.substring(1, s.length() - 1);
		}
		return s;
	}

	/** The first address of this device that is not a loopback one, or "" when there is none. */
	public static String getIPAddress(boolean useIPv4) {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					if (!addr.isLoopbackAddress() && (addr instanceof Inet4Address) == useIPv4) {
						String host = addr.getHostAddress();
						int zone = host.indexOf('%');
						return zone < 0 ? host : host.substring(0, zone);
					}
				}
			}
		} catch (SocketException | NullPointerException e) {
			// no interfaces to read
		}
		return "";
	}

	public static boolean isEmail(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public static String getDeviceID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** A stable id for this device, made from its build description and its Android id. */
	public static String getPseudoUniqueID(Context context) {
		String build = Build.BOARD + Build.BRAND + Build.DEVICE + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
		return new UUID(build.hashCode(), String.valueOf(getDeviceID(context)).hashCode()).toString();
	}

	public static int getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
}
