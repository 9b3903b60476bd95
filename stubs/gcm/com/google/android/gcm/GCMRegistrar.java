/*
 * Stand-in for the old Google Cloud Messaging client library (com.google.android.gcm), which
 * can't be had here; the push service itself is not rebuilt. Only the members that the app calls.
 * register() hands a generated registration id back to the app as the push service would: the
 * REGISTRATION intent, sent to the app's own receiver, which starts the app's intent service.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/** Every device here can take push messages. */
	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	public static void register(Context context, String... senderIds) {
		Intent reply = new Intent(ACTION_REGISTRATION).setPackage(context.getPackageName());
		reply.putExtra(EXTRA_REGISTRATION_ID, "stand-in-" + UUID.randomUUID());
		context.sendBroadcast(reply);
	}

	public static void unregister(Context context) {
		Intent reply = new Intent(ACTION_REGISTRATION).setPackage(context.getPackageName());
		reply.putExtra(EXTRA_UNREGISTERED, context.getPackageName());
		context.sendBroadcast(reply);
	}

	public static String getRegistrationId(Context context) {
		return prefs(context).getString(PROPERTY_REG_ID, "");
	}

	public static boolean isRegistered(Context context) {
		return getRegistrationId(context).length() > 0;
	}

	public static void onDestroy(Context context) {
	}

	static void setRegistrationId(Context context, String regId) {
		prefs(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
