/*
 * Static lifecycle hooks that take the activity from UnityPlayer.currentActivity and connect it to
 * Google Analytics EasyTracker, passing campaign or referrer data from the launching intent's URI.
 * onCreate must run first, because it stores the activity that onStart and onStop hand to
 * activityStart and activityStop.
 */
package com.tms.shivaproject;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;
import com.unity3d.player.UnityPlayer;

public class AdRefActivity{

    private static Activity activity;

	public static void onCreate(Bundle savedInstance) {
		Log.v("AdRefActivity", "+onCreate()");
		activity = UnityPlayer.currentActivity;
		// Returning here leaves the tracker context unset and activity null, so a later onStart or
		// onStop passes null.
		if(activity == null) {
			Log.v("AdRefActivity", "Fucking Activity is null");
			return;
		} else {
			Log.v("AdRefActivity", activity.getPackageName());
		}
		
		final Intent intent = activity.getIntent();
		Uri data = intent.getData();
		EasyTracker.getInstance().setContext(activity);
		if(data!=null){
			   Log.v("AdRefActivity", "IntentRef: " + data.getQueryParameter("referrer"));
			   // utm_source takes precedence: the whole URI string becomes the campaign. The
			   // referrer parameter is used only when utm_source is absent.
			   if(data.getQueryParameter("utm_source") != null){
			       EasyTracker.getTracker().setCampaign(data.toString());
			   }else if(data.getQueryParameter("referrer")!=null){
			       EasyTracker.getTracker().setReferrer(data.getQueryParameter("referrer"));
			   }
		}
	}
	public static void onStart() {
		Log.v("AdRefActivity", "+onStart()");
		EasyTracker.getInstance().activityStart(activity);
		Log.v("AdRefActivity", "-onStart()");

	}
	public static void onStop() {
		Log.v("AdRefActivity", "+onStop()");
		EasyTracker.getInstance().activityStop(activity);
		Log.v("AdRefActivity", "-onStop()");

	}
}
