/*
 * Stand-in for the old GCM client library's base intent service (see GCMRegistrar): turns the
 * push intents into the onRegistered, onUnregistered, onMessage and onError calls.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Dispatches each push intent in order: a received message, a new registration id (stored first),
 * an unregistration (stored id cleared), otherwise an error; the sender ids are ignored.
 */
public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		if (GCMRegistrar.ACTION_RECEIVE.equals(intent.getAction())) {
			onMessage(context, intent);
		} else if (intent.hasExtra(GCMRegistrar.EXTRA_REGISTRATION_ID)) {
			String regId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
			GCMRegistrar.setRegistrationId(context, regId);
			onRegistered(context, regId);
		} else if (intent.hasExtra(GCMRegistrar.EXTRA_UNREGISTERED)) {
			String regId = GCMRegistrar.getRegistrationId(context);
			GCMRegistrar.setRegistrationId(context, "");
			onUnregistered(context, regId);
		} else {
			onError(context, String.valueOf(intent.getStringExtra("error")));
		}
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);
}
