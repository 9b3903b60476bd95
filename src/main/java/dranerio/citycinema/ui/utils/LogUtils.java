package dranerio.citycinema.ui.utils;

import android.util.Log;

/**
 * Logging helpers. Tags are cut to the 23 characters that Log accepts; a null message is logged
 * as "null", since the app logs raw server answers before it checks them.
 */
public class LogUtils {

	private static final int MAX_TAG_LENGTH = 23;

	public static String makeLogTag(String str) {
		return str.length() > MAX_TAG_LENGTH ? str.substring(0, MAX_TAG_LENGTH) : str;
	}

	public static String makeLogTag(Class<?> cls) {
		return makeLogTag(cls.getSimpleName());
	}

	public static void LOGD(String tag, String message) {
		Log.d(makeLogTag(tag), String.valueOf(message));
	}

	public static void LOGD(String tag, String message, Throwable cause) {
		Log.d(makeLogTag(tag), String.valueOf(message), cause);
	}

	public static void LOGV(String tag, String message) {
		Log.v(makeLogTag(tag), String.valueOf(message));
	}

	public static void LOGI(String tag, String message) {
		Log.i(makeLogTag(tag), String.valueOf(message));
	}

	public static void LOGW(String tag, String message, Throwable cause) {
		Log.w(makeLogTag(tag), String.valueOf(message), cause);
	}

	public static void LOGE(String tag, String message, Throwable cause) {
		Log.e(makeLogTag(tag), String.valueOf(message), cause);
	}
}
