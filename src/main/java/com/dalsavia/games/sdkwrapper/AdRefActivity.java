/*
 * Provides static lifecycle hooks that connect Google Analytics EasyTracker to the Unity player's
 * current activity. onCreate must run first: it stores that activity in the static field that
 * onStart and onStop hand to the tracker. It also records campaign or referrer data taken from the
 * launching intent's URI.
 */
package com.dalsavia.games.sdkwrapper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;
import com.unity3d.player.UnityPlayer;

public class AdRefActivity {
	private static Activity activity;

	public static void onCreate(Bundle savedInstanceState) {
		Log.d("AdRefActivity", "+onCreate()");
		activity = UnityPlayer.currentActivity;
		if (activity == null) {
			Log.d("AdRefActivity", "Activity is null");
			// With no Unity activity, the tracker gets no context and the field stays null for
			// onStart and onStop.
			return;
		} else {
			Log.d("AdRefActivity", activity.getPackageName());
		}
		// Grab the referring intent URL
		Intent intent = activity.getIntent();
		Uri intentUri = intent.getData();
		// Set the Application Context in the Easy Tracker
		EasyTracker.getInstance().setContext(activity);
		// Process the Intent Referrers
		if (intentUri != null) {
			Log.d("AdRefActivity",
					"IntentRef: " + intentUri.getQueryParameter("referrer"));
			// A utm_source parameter makes the whole URI the campaign. A bare referrer parameter
			// is used only when utm_source is absent, and a URI with neither sets nothing.
			if (intentUri.getQueryParameter("utm_source") != null) {
				EasyTracker.getTracker().setCampaign(intentUri.toString());
			} else if (intentUri.getQueryParameter("referrer") != null) {
				EasyTracker.getTracker().setReferrer(
						intentUri.getQueryParameter("referrer"));
			}
		}
	}

	public static void onStart() 
	{
		Log.d("AdRefActivity", "+onStart()");
		EasyTracker.getInstance().activityStart(activity);
		Log.d("AdRefActivity", "-onStart()");
	}

	public static void onStop() 
	{
		Log.d("AdRefActivity", "+onStop()");
		EasyTracker.getInstance().activityStop(activity);
		Log.d("AdRefActivity", "-onStop()");
	}
}
