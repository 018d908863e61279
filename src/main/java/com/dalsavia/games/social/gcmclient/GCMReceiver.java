package com.dalsavia.games.social.gcmclient;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

/**
 * The manifest's GCM receiver: hands GCM's intents to GCMService, which is not in the application's
 * package under the library's default name.
 */
public class GCMReceiver extends GCMBroadcastReceiver {

	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		// Must name the service declared in the manifest, or GCM's intents reach no service.
		return GCMService.class.getName();
	}
}
