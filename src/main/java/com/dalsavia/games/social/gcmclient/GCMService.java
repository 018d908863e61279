/*
 * Receives callbacks from the GCM client library and relays them through static state held in GCM.
 * Registration and unregistration go to the registration listener; messages, deleted-message
 * counts and errors go to GCM.gcmMessageListener. Each relay is skipped when its listener is null.
 * A message is first rebroadcast under a configured action and then handed to the listener, so a
 * receiver and a listener can both see it.
 */
package com.dalsavia.games.social.gcmclient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dalsavia.games.social.exceptions.IncompleteConfigException;
import com.dalsavia.games.social.util.ConfigManager;
import com.google.android.gcm.GCMBaseIntentService;

public class GCMService extends GCMBaseIntentService {
	
	private static final String TAG = "GCMService";
	
	@Override
	protected String[] getSenderIds(Context context) {
		// The sender id is the project id stored statically by the most recent GCM constructor,
		// and it is null until a GCM has been constructed in this process.
		return new String[] {GCM.PROJECT_ID};
	}

	@Override
	protected void onRegistered(Context context, String regId) {
		
		Log.i(TAG,"Device registered: regId= "+regId);
		
		if(GCM.getGCMRegistrationListener()!=null) {
			GCM.getGCMRegistrationListener().onGCMRegistered(regId);
		}
		
	}

	@Override
	protected void onUnregistered(Context context, String regId) {

		Log.i(TAG,"Device unregistered");

		if(GCM.getGCMRegistrationListener()!=null){
			GCM.getGCMRegistrationListener().onGCMUnRegistered();
		}
		
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		
		Log.i(TAG,"Message received");

		Bundle messageBundle = intent.getExtras();
		if(messageBundle!=null) {
			Log.i(TAG,"Mesage bundle is : " + messageBundle.toString());
			String message = messageBundle.getString("message");
			Log.i(TAG,"Mesage is : "+message);
		} else {
			Log.e(TAG, "Received null message bundle");
		}

		// broadcast the message bundle to the configured receiver
		try {
			// The action name comes from config. It is looked up again for each use, and a missing
			// key throws IncompleteConfigException, which skips the broadcast. A message with no
			// extras has nothing to broadcast.
			if(messageBundle!=null && ConfigManager.getString(context, "BGS_gcm_notification_receiver")!=null){
				// The new intent carries only the configured action and a copy of the received
				// extras; the incoming intent's other fields are not carried over.
				Intent msgBroadcast = new Intent();
				msgBroadcast.setAction(ConfigManager.getString(context, "BGS_gcm_notification_receiver"));
				msgBroadcast.putExtras(messageBundle);
				Log.i(TAG,"Sending broadcast to : "+ConfigManager.getString(context, "BGS_gcm_notification_receiver"));
				sendBroadcast(msgBroadcast);
			}
		} catch (IncompleteConfigException e) {
			e.printStackTrace();
		}
		
		// forward the message to the registered listener
		if(GCM.gcmMessageListener!=null) {
			// The listener gets the original intent, so it is called even when the extras were
			// null and no broadcast was sent.
			GCM.gcmMessageListener.onMessageReceived(context, intent);
		}

	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
	
		Log.i(TAG,"Received deleted messages notification, count: "+total);

		if(GCM.gcmMessageListener!=null) {
			GCM.gcmMessageListener.onMessageDeleted(context, total);
		}

	}

	@Override
	public void onError(Context context, String errorId) {
		
		Log.i(TAG,"Received error: "+errorId);
		
		if(GCM.gcmMessageListener!=null) {
			// The raw error id string is mapped through GCMError.toGCMError before the listener
			// sees it.
			GCM.gcmMessageListener.onError(context, GCMError.toGCMError(errorId) );
		}
		
	}
	
	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		
		Log.i(TAG,"Received recoverable error: "+errorId);
		
		if(GCM.gcmMessageListener!=null) {
			GCM.gcmMessageListener.onError(context, GCMError.toGCMError(errorId) );
		}
		
		// Notifying the listener does not affect retrying; the base class's return value is passed
		// back unchanged.
		return super.onRecoverableError(context, errorId);
	}

}
