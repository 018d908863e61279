package com.dalsavia.games.social.gcmclient;

import android.content.Context;
import android.content.Intent;

/**
 * Receives the GCM messages and errors that reach {@link GCMService}.
 */
public interface GCMMessageListener {

	public void onMessageReceived(Context context, Intent intent);

	/**
	 * total is the number of pending messages GCM dropped before they were delivered.
	 */
	public void onMessageDeleted(Context context, int total);

	public void onError(Context context, GCMError error);
}
