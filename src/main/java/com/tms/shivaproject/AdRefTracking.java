/*
 * Receives install-referrer broadcasts. It saves the referrer under "INSTALL_REFERRER" in a
 * private preferences file named by TAG, starts an ADNetworkInformer with it, and forwards the
 * same intent to Google Analytics' CampaignTrackingReceiver. getPrefsValue reads a stored value
 * once and deletes it, so a repeat call returns "".
 */
package com.tms.shivaproject;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.analytics.tracking.android.CampaignTrackingReceiver;

public class AdRefTracking extends BroadcastReceiver {
	static String TAG = "AdRefTracking";
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		
		String referrerString = extras.getString("referrer");
	
		Log.d(TAG, " got INSTALL_REFERRER: "+referrerString );
		
		SharedPreferences.Editor editor = context.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit();
		editor.putString("INSTALL_REFERRER", referrerString);
		// commit writes synchronously, so the referrer is stored before the background informer
		// starts.
		editor.commit();		

		(new ADNetworkInformer()).execute(referrerString);
		// Also hand the referrer to Google Analytics
		(new CampaignTrackingReceiver()).onReceive(context, intent);
	}

	/**
	 * activityHandle must be an Activity, or the cast throws ClassCastException. A missing key
	 * gives "", and the key is removed whether or not it existed.
	 */
	public static String getPrefsValue(Object activityHandle, String prefFile, String key) {
		Log.d(TAG, "+getPrefsValue");
		Activity activity = (Activity)activityHandle;
	    Context context = activity.getApplicationContext();
	    String value = activity.getApplicationContext().getSharedPreferences(prefFile, Context.MODE_PRIVATE).getString(key, "");
	    SharedPreferences.Editor editor = context.getSharedPreferences(prefFile, Context.MODE_PRIVATE).edit();
	    editor.remove(key);
		editor.commit();

	    Log.d(TAG, "-getPrefsValue");
	    return value;
	
	}

}
