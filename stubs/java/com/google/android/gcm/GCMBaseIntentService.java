/*
 * Stand-in for the GCM client library's com.google.android.gcm.GCMBaseIntentService (gcm.jar): the
 * IntentService that the app's GCM receiver starts with each intent GCM sends. Only what the SDK uses.
 *
 * REGISTRATION with registration_id -> onRegistered; with unregistered -> onUnregistered; with error ->
 * onRecoverableError for SERVICE_NOT_AVAILABLE (and, if it returns true, registration is asked for again at
 * once with getSenderIds), onError for any other error.
 * RECEIVE -> onMessage; with message_type=deleted_messages -> onDeletedMessages(total_deleted).
 * The registration id itself is kept by GCMRegistrar when it is made.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService() {
		super("GCMIntentService");
	}

	protected abstract String[] getSenderIds(Context context);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onDeletedMessages(Context context, int total);

	protected abstract void onError(Context context, String errorId);

	/** Returns true to have registration retried. */
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		String action = intent.getAction();
		if (GCMRegistrar.INTENT_REGISTRATION.equals(action)) {
			handleRegistration(context, intent);
		} else if (GCMRegistrar.INTENT_RECEIVE.equals(action)) {
			if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
				// A missing or non-numeric total_deleted throws here; gcm.jar logs it and skips
				// the call.
				onDeletedMessages(context, Integer.parseInt(intent.getStringExtra("total_deleted")));
			} else {
				onMessage(context, intent);
			}
		}
	}

	private void handleRegistration(Context context, Intent intent) {
		String registrationId = intent.getStringExtra("registration_id");
		String unregistered = intent.getStringExtra("unregistered");
		String error = intent.getStringExtra("error");
		if (registrationId != null) {
			onRegistered(context, registrationId);
		} else if (unregistered != null) {
			onUnregistered(context, unregistered);
		} else if ("SERVICE_NOT_AVAILABLE".equals(error)) {
			if (onRecoverableError(context, error)) {
				// The retry is at once; gcm.jar schedules it with an alarm and a growing backoff.
				GCMRegistrar.register(context, getSenderIds(context));
			}
		} else if (error != null) {
			onError(context, error);
		}
	}
}
