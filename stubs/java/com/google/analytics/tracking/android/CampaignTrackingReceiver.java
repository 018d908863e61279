/*
 * Stand-in for Google Analytics v2's com.google.analytics.tracking.android.CampaignTrackingReceiver, the
 * receiver for Play's INSTALL_REFERRER broadcast. Only what the SDK calls: it keeps the intent's referrer
 * extra for a run to read (receivers are made anew for each broadcast, so it is kept statically) and
 * sends nothing.
 */
package com.google.analytics.tracking.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {

	private static String referrer;

	@Override
	public void onReceive(Context context, Intent intent) {
		referrer = intent.getStringExtra("referrer");
	}

	public static String getReferrer() {
		return referrer;
	}
}
