/*
 * Stand-in for the GCM client library's com.google.android.gcm.GCMBroadcastReceiver (gcm.jar): the
 * manifest's receiver for GCM's REGISTRATION and RECEIVE intents. It starts the GCM intent service named by
 * getGCMIntentServiceClassName (by default <package>.GCMIntentService; apps override it) with the intent.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(intent);
		service.setClassName(context, getGCMIntentServiceClassName(context));
		// No wake lock is taken, unlike gcm.jar.
		context.startService(service);
	}

	protected String getGCMIntentServiceClassName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}
}
