/*
 * Checks the SDK's referral tracking. An install referrer broadcast is routed either to an ad
 * network's callback or, for a promo referrer, into the promo engine's preferences. The activity
 * hooks hand the game activity's view URL to the analytics tracker. Network callbacks are read
 * from each host's /stub/calls list, which is shared across tests, so each test counts the calls
 * before acting and compares after.
 */
package com.dalsavia.games.sdkwrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;

import com.dalsavia.games.StandIns;
import com.google.analytics.tracking.android.CampaignTrackingReceiver;
import com.google.analytics.tracking.android.EasyTracker;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdRefTrackingTest {

	static final String NETWORK_ONE = "track.adnetwork-one.example";
	static final String CLICK_PARTNER = "postback.clickpartner.example";

	/** Play's part: the install referrer goes to the app's package; returns once ADNetworkInformer has run. */
	static void sendInstallReferrer(Context context, String referrer) throws Exception {
		Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");
		// The broadcast goes only to the app's package. Idling the main looper runs the receiver,
		// which queues ADNetworkInformer on AsyncTask's serial executor.
		intent.setPackage(context.getPackageName());
		intent.putExtra("referrer", referrer);
		context.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
		CountDownLatch informed = new CountDownLatch(1);
		// Tasks on the serial executor run one at a time in order, so this marker runs only after
		// the informer's work; the assert fails if that takes over 20 seconds.
		AsyncTask.SERIAL_EXECUTOR.execute(informed::countDown);
		assertTrue(informed.await(20, TimeUnit.SECONDS));
	}

	/** The callbacks a network host has got. */
	static JSONArray calls(String host) throws Exception {
		return new JSONArray(StandIns.get("https://" + host + "/stub/calls"));
	}

	@Test
	public void aNetworksReferrerReachesItsCallbackRenamedAndTheGameOnce() throws Exception {
		Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		// utm_content and clickref arrive renamed as sub1 and transaction_id, and goal install is
		// added. The JSON is compared as a string, so the key order matters too.
		String referrer = "utm_source=clickpartner&utm_medium=cpi&utm_content=banner7&clickref=8812";
		int before = calls(CLICK_PARTNER).length();

		sendInstallReferrer(activity, referrer);

		JSONArray calls = calls(CLICK_PARTNER);
		assertEquals(before + 1, calls.length());
		assertEquals("/conversion", calls.getJSONObject(before).getString("path"));
		assertEquals("{\"utm_source\":\"clickpartner\",\"utm_medium\":\"cpi\",\"sub1\":\"banner7\","
				+ "\"transaction_id\":\"8812\",\"goal\":\"install\"}",
				calls.getJSONObject(before).getJSONObject("params").toString());
		// The referrer also goes to the analytics campaign receiver and into preferences. Reading
		// it a second time gives an empty string, so getPrefsValue consumes the value.
		assertEquals(referrer, CampaignTrackingReceiver.getReferrer());
		assertEquals(referrer, AdRefTracking.getPrefsValue(activity, "AdRefTracking", "INSTALL_REFERRER"));
		assertEquals("", AdRefTracking.getPrefsValue(activity, "AdRefTracking", "INSTALL_REFERRER"));
	}

	@Test
	public void aPromoReferrerGoesToThePromoEngineAndCallsNoNetwork() throws Exception {
		Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		// A TMG_INVITE source marks a promo referrer: it is stored raw under TTRReferrer in
		// TTRPreferences, and neither network host gets a call.
		String referrer = "utm_source=TMG_INVITE&bsb_r=c2VuZGVy&devid_r=ZGV2aWNl&gid=42&aid=7";
		int beforeOne = calls(NETWORK_ONE).length();
		int beforePartner = calls(CLICK_PARTNER).length();

		sendInstallReferrer(activity, referrer);

		assertEquals(referrer, activity.getSharedPreferences("TTRPreferences", Context.MODE_PRIVATE)
				.getString("TTRReferrer", null));
		assertEquals(beforeOne, calls(NETWORK_ONE).length());
		assertEquals(beforePartner, calls(CLICK_PARTNER).length());
	}

	@Test
	public void theGamesActivityPassesItsUtmCampaignAndIsTrackedFromStartToStop() {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://games.example/campaign/spring?utm_source=newsletter&utm_medium=email"));
		Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class, intent).setup().get();

		// The static hooks take no activity, so assertSame checks that the tracker found this
		// activity by itself, with the whole view URL as the campaign.
		AdRefActivity.onCreate(null);
		AdRefActivity.onStart();
		AdRefActivity.onStop();

		assertSame(activity, EasyTracker.getInstance().getContext());
		assertEquals("http://games.example/campaign/spring?utm_source=newsletter&utm_medium=email",
				EasyTracker.getTracker().getCampaign());
		assertTrue(EasyTracker.getInstance().getStartedActivities().contains(activity));
		assertTrue(EasyTracker.getInstance().getStoppedActivities().contains(activity));
	}

	@Test
	public void theOlderCopyPassesTheWholeCampaignLinkAndWaitsForTheGamesActivity() {
		// With no current activity, the first onCreate runs before any game activity exists. The
		// campaign is asserted only after the second onCreate, once the activity holding the link
		// is up.
		UnityPlayer.currentActivity = null;
		com.tms.shivaproject.AdRefActivity.onCreate(null);

		String link = "http://games.example/campaign/autumn?utm_source=partner&utm_campaign=autumn";
		Robolectric.buildActivity(UnityPlayerActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
		com.tms.shivaproject.AdRefActivity.onCreate(null);
		assertEquals(link, EasyTracker.getTracker().getCampaign());
	}
}
