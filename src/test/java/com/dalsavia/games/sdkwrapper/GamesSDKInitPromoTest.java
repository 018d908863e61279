package com.dalsavia.games.sdkwrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.dalsavia.games.StandIns;
import com.dalsavia.games.TTRAdReferer.TTRJSLinker;
import com.dalsavia.games.TTRAdReferer.TTRWebUI;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GamesSDKInitPromoTest {

	static final String GAME = "magictemple2";
	/** The secret the promo service issued with the game's config (stubs/data/promo-config.json). */
	static final String SECRET = "mt2-promo-secret";

	UnityPlayerActivity activity;

	@Before
	public void startGame() throws Exception {
		// StandIns.newProcess runs before the activity is built, so whatever process-wide state it
		// resets is in place for everything after it.
		StandIns.newProcess();
		activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		StandIns.registerPromoApp(activity, GAME);
		StandIns.setDeviceIds(activity, "356938035641401", "a4:5e:60:e8:14:01", "5c1d2a3b4e5f1401");
		// Drops Unity messages queued during setup, so the told lookups below see only what this
		// test triggers.
		UnityPlayer.clearMessages();
	}

	@Test
	public void engagementDoneThenItsRedeemOnTheOfferWallRewardsTheGame() throws Exception {
		GamesSDKInit.initGamesSDK(activity, "yes");
		GamesSDKInit.login();
		StandIns.runGcmService(activity);
		StandIns.await(() -> StandIns.told("onLogin") != null);
		String player = StandIns.told("onLogin");
		assertTrue(player.startsWith("BSB|"));

		// The secret and game name go in before the wall opens, and the offers counted below come
		// from this game's config.
		GamesSDKInit.setTTRReferer(SECRET, GAME);
		GamesSDKInit.openTTRPage();
		StandIns.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		// openTTRPage only records a started intent, because Robolectric does not launch started
		// activities, so the test builds the wall activity itself from that intent.
		TTRWebUI wall = Robolectric.buildActivity(TTRWebUI.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		WebView webView = (WebView) wall.findViewById(StandIns.id(wall, "webView"));
		// The bridge object the wall registered on its WebView under the name TTRJSLinker; calling
		// it stands in for the page's JavaScript.
		final TTRJSLinker page = (TTRJSLinker) shadowOf(webView).getJavascriptInterface("TTRJSLinker");
		// the engine started with the game's config: the wall lists its offers
		StandIns.await(() -> page.getJsData() != null);
		assertEquals(5, new JSONObject(page.getJsData()).getJSONArray("actions").length());

		// the player reaches level 5: the game marks engagement 4 done, which unlocks its offer
		GamesSDKInit.setEngagement("4");
		// The engagement flag is written asynchronously under its id in the engagementActivity
		// preferences, so the test waits for it before redeeming.
		StandIns.await(() -> activity.getSharedPreferences("engagementActivity", 0).getBoolean("4", false));
		// Redeems engagement 4's offer with the value 10, which comes back as the string "10" on
		// onTTRActionSuccess.
		page.jsFnCall("4", "Redeem", 10);
		StandIns.await(() -> StandIns.told("onTTRActionSuccess") != null);

		assertEquals("10", StandIns.told("onTTRActionSuccess"));
		assertEquals("success", new JSONObject(page.getJsResponseData()).getString("status"));
		// The kept record lists engagement 4 first in both its engaged and rewarded arrays.
		JSONObject kept = StandIns.promoKept(GAME, player);
		assertEquals("4", kept.getJSONArray("engaged").getString(0));
		assertEquals("4", kept.getJSONArray("rewarded").getString(0));
	}
}
