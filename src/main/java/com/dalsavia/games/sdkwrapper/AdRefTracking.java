/*
 * Handles the install-referrer broadcast. The referrer extra goes to the promotion singleton when
 * it contains the TTR tag. It is then saved under INSTALL_REFERRER in a private preferences file
 * named after TAG and sent to ADNetworkInformer on a background task. Finally the same intent is
 * passed to the analytics campaign receiver. getPrefsValue lets a caller read such a saved value
 * once.
 */
package com.dalsavia.games.sdkwrapper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.dalsavia.games.Promotion.PromoSingleton;
import com.dalsavia.games.TTRAdReferer.TTRUtils;
import com.google.analytics.tracking.android.CampaignTrackingReceiver;

public class AdRefTracking extends BroadcastReceiver {
	static String TAG="AdRefTracking";

	@Override
	public void onReceive(Context context, Intent intent) {
		String referrerString = intent.getExtras().getString("referrer");

		if(referrerString.contains(TTRUtils.TTR_TAG)){
			PromoSingleton.getInstance().setReferrer(context.getApplicationContext(), referrerString);
		}

		Log.d(TAG," got INSTALL_REFERRER: " + referrerString);
		SharedPreferences pref = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putString("INSTALL_REFERRER", referrerString);
		// commit writes synchronously, so the value is stored before the network task starts.
		editor.commit();
		new ADNetworkInformer().execute(referrerString);

		CampaignTrackingReceiver campaignReceiver = new CampaignTrackingReceiver();
		campaignReceiver.onReceive(context, intent);
	}

	/**
	 * Reads the key with an empty-string default and then removes it, so each stored value is
	 * returned once and later calls get an empty string. The handle must be an Activity, or the
	 * cast throws ClassCastException.
	 */
	public static String getPrefsValue(Object activityHandle, String prefFile, String key)
	{
		Log.d(TAG,"+getPrefsValue");
		Activity activity = (Activity) activityHandle;
		Context context = activity.getApplicationContext();
		SharedPreferences pref = activity.getApplicationContext().getSharedPreferences(prefFile, Context.MODE_PRIVATE);
		String value = pref.getString(key, "");
		Editor editor = context.getSharedPreferences(prefFile, Context.MODE_PRIVATE).edit();
		editor.remove(key);
		editor.commit();
		Log.d(TAG,"-getPrefsValue");
		return value;
	}

}
