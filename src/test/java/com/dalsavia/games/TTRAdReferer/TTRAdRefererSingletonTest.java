/*
 * Drives the promo engine end to end under Robolectric, against the promo, offers and SMS servers
 * the build runs beside the tests. Each test registers the app's certificate with the promo
 * server, starts the engine for a fresh player, and then acts as the offer-wall page, the Play
 * store or the phone network would. The engine is one shared object from getInstance, so every
 * start re-inits it for a new player. The tests wait on getTtrAdData, on the page bridge's
 * response data or on server state rather than on fixed delays, and then read the rewards and
 * failures the shared listener collected.
 */
package com.dalsavia.games.TTRAdReferer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import com.dalsavia.games.StandIns;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TTRAdRefererSingletonTest {

	/**
	 * The game id for the certificate registration, every init and every promoKept lookup; if
	 * these differ, promoKept reads another game's record.
	 */
	static final String GAME = "magictemple2";
	/** The secret the promo service issued with the game's config (stubs/data/promo-config.json). */
	static final String SECRET = "mt2-promo-secret";

	/**
	 * The Unity player activity that hosts the engine and starts the offer wall; each test builds
	 * a new one in setUp.
	 */
	Activity game;
	/**
	 * Set by openOfferWall and used to resolve the dialog's view ids, so the wall must be open
	 * before a test looks those ids up.
	 */
	TTRWebUI wall;
	/**
	 * Quantities from onActionSuccess in arrival order; JUnit makes a new test instance per test,
	 * so this list and the failure count start empty each time.
	 */
	final List<Integer> rewards = new ArrayList<Integer>();
	int failures;
	final TTRRewardListener listener = new TTRRewardListener() {
		@Override
		public void onActionSuccess(Integer quantity) {
			rewards.add(quantity);
		}

		@Override
		public void onActionFailure() {
			failures++;
		}
	};

	/**
	 * Registration comes before any init because the engine's cipher key is built from the
	 * certificate set here plus the secret, and the server must hold the same certificate to read
	 * what the engine sends.
	 */
	@Before
	public void setUp() throws Exception {
		game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		StandIns.registerPromoApp(game, GAME);
		// With dev mode on, openOfferWall expects the page at the test index URL.
		TTRAdRefererSingleton.setDevMode(true);
	}

	/** The engine started for the player; waits for the promo config. */
	TTRAdRefererSingleton start(String player) throws Exception {
		// init starts the config fetch in the background; await keeps idling the main looper until
		// the data arrives, and throws AssertionError after 20 seconds.
		final TTRAdRefererSingleton ttr = TTRAdRefererSingleton.getInstance();
		ttr.init(game, GAME, player, SECRET, listener);
		StandIns.await(() -> ttr.getTtrAdData() != null);
		return ttr;
	}

	/** Opens the offer wall and waits for its page; returns the page's bridge, as the page uses it. */
	TTRJSLinker openOfferWall(TTRAdRefererSingleton ttr) throws Exception {
		// showTTROfferWall asks the game activity to start TTRWebUI. Robolectric only records that
		// start, so the recorded intent is built into a real activity here.
		ttr.showTTROfferWall(game);
		shadowOf(Looper.getMainLooper()).idle();
		wall = Robolectric.buildActivity(TTRWebUI.class, shadowOf(game).getNextStartedActivity()).setup().get();
		final WebView webView = (WebView) wall.findViewById(StandIns.id(wall, "webView"));
		// The page loads only after background work, so the URL is polled rather than read at
		// once.
		StandIns.await(() -> shadowOf(webView).getLastLoadedUrl() != null);
		assertEquals("http://offers.example/common/oui/index_test.html", shadowOf(webView).getLastLoadedUrl());
		// The bridge registered under the name the page's script uses, so jsFnCall, getJsData and
		// getJsResponseData behave as they would for the page.
		return (TTRJSLinker) shadowOf(webView).getJavascriptInterface("TTRJSLinker");
	}

	/**
	 * The friend's invite link brings the player to the store; the player's new install starts the engine
	 * with the referrer Play hands it.
	 */
	void installFromInvite(String friend, String player) throws Exception {
		TTRAdRefererSingleton ttr = start(friend);
		// Builds the link the friend would share for action 1; its referrer parameter is what Play
		// hands the new install.
		String invite = new TTRRequestMessage("TMG_INVITE", friend, GAME, "1")
				.getRequestContent(ttr.getTtrAdData().getAction("1").getData(), game);
		// setReferrer stores the referrer before the player's engine starts, so that start reports
		// it. drain then waits for the report and for its result on the main looper.
		ttr.setReferrer(game.getApplicationContext(), Uri.parse(invite).getQueryParameter("referrer"));
		assertEquals(6, start(player).getTtrAdData().getActions().size());
		StandIns.drain();
	}

	@Test
	public void initFetchesTheConfigAndReportsAReferrerGivenEarlierOnce() throws Exception {
		// The second init for the same player must not report the referrer again: the friend still
		// has a count of 1 for action 1 and exactly one credit, naming the player.
		String friend = StandIns.newPlayer(), player = StandIns.newPlayer();
		installFromInvite(friend, player);
		TTRAdRefererSingleton.getInstance().init(game, GAME, player, SECRET, listener);
		StandIns.drain();

		JSONObject friendKept = StandIns.promoKept(GAME, friend);
		assertEquals(1, friendKept.getJSONObject("counts").getInt("1"));
		JSONArray credits = friendKept.getJSONArray("credits");
		assertEquals(1, credits.length());
		assertEquals(player, credits.getJSONObject(0).getString("receiverBsbId"));
	}

	@Test
	public void offerWallChecksThePlayersDataAndGivesThePageTheValidActions() throws Exception {
		String friend = StandIns.newPlayer();
		installFromInvite(friend, StandIns.newPlayer());
		TTRJSLinker page = openOfferWall(start(friend));

		JSONArray actions = new JSONObject(page.getJsData()).getJSONArray("actions");
		// The config has six actions, but getJsData passes on only the five still valid, in aid
		// order 1 to 5.
		assertEquals(5, actions.length()); // the sixth has ended
		for (int i = 0; i < actions.length(); i++) {
			assertEquals(String.valueOf(i + 1), actions.getJSONObject(i).getString("aid"));
			// the friend's invite has brought one install
			assertEquals(i == 0 ? 1 : 0, actions.getJSONObject(i).getInt("count"));
		}
		assertEquals(GAME, page.getJsGameId());
	}

	@Test
	public void pageEventsShareAnInviteOpenTheStoreAndRedeemARewardOnce() throws Exception {
		String player = StandIns.newPlayer();
		TTRAdRefererSingleton ttr = start(player);
		final TTRJSLinker page = openOfferWall(ttr);

		// jsFnCall takes an aid, an event and a quantity. Invite opens a chooser whose wrapped
		// intent carries share text ending in a short link.
		page.jsFnCall("1", "Invite", 50);
		Intent chooser = StandIns.nextStarted(game);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text.startsWith("Come and play Magic Temple 2 with me! http://tinyurl.com/"));
		// Fetching the short link returns the long store URL as the body, which carries the game's
		// package id and a TMG_INVITE referrer.
		Uri link = Uri.parse(StandIns.get(text.substring(text.lastIndexOf(' ') + 1)));
		assertEquals("com.dalsavia.games.magictemple2", link.getQueryParameter("id"));
		assertTrue(link.getQueryParameter("referrer").startsWith("utm_source=TMG_INVITE&bsb_r="));

		// Install opens the store directly with ACTION_VIEW, for another game's package, with a
		// TMG_INSTALL referrer.
		page.jsFnCall("2", "Install", 20);
		Intent store = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("com.example.jewelquest", store.getData().getQueryParameter("id"));
		assertTrue(store.getData().getQueryParameter("referrer").startsWith("utm_source=TMG_INSTALL&bsb_r="));

		// Redeeming aid 3 for 25 gives the listener 25 exactly once, marks the third action (index
		// 2) as redeemed, and leaves one redeem on the server.
		page.jsFnCall("3", "Redeem", 25);
		StandIns.await(() -> page.getJsResponseData() != null);
		assertEquals(Arrays.asList(25), rewards);
		assertEquals("success", new JSONObject(page.getJsResponseData()).getString("status"));
		assertTrue(new JSONObject(page.getJsData()).getJSONArray("actions").getJSONObject(2).getBoolean("redeemed"));
		assertEquals(1, StandIns.promoKept(GAME, player).getJSONArray("redeems").length());
	}

	@Test
	public void aTalkTimeRewardAsksForThePhoneNumberFirstAndKeepsIt() throws Exception {
		String player = StandIns.newPlayer();
		TTRAdRefererSingleton ttr = start(player);
		final TTRJSLinker page = openOfferWall(ttr);

		// Action 5 is a talk-time reward: instead of redeeming at once, it shows a phone-number
		// dialog, which appears once the looper idles.
		page.jsFnCall("5", "Redeem", 10);
		shadowOf(Looper.getMainLooper()).idle();
		// Positions 1 and 4 of the operator and circle spinners are the network and city that the
		// redeem record is asserted to carry below.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((Spinner) dialog.findViewById(StandIns.id(wall, "operatorSpinner"))).setSelection(1);
		((Spinner) dialog.findViewById(StandIns.id(wall, "circleSpinner"))).setSelection(4);
		dialog.findViewById(StandIns.id(wall, "op_postpaid")).performClick();
		((EditText) dialog.findViewById(StandIns.id(wall, "editable_dialogbox"))).setText("9876512345");
		// Confirming makes the gateway text an OTP to the number with 91 in front, e.g. 9876512345
		// becomes 919876512345. Delivering that SMS to the wall lets the app read the OTP itself.
		dialog.findViewById(StandIns.id(wall, "btn_confirm")).performClick();
		StandIns.await(() -> StandIns.lastSms("919876512345") != null);
		String[] otp = StandIns.lastSms("919876512345");
		StandIns.deliverSms(wall, otp[0], otp[1]);
		StandIns.await(() -> page.getJsResponseData() != null);

		assertEquals("success", new JSONObject(page.getJsResponseData()).getString("status"));
		assertTrue(rewards.isEmpty()); // talk time goes to the phone, not to the game
		// The number is kept as entered, without the 91 prefix.
		SharedPreferences otpInfo = game.getSharedPreferences(TTRUtils.TTROTP_SETTINGS, Context.MODE_PRIVATE);
		assertEquals("9876512345", otpInfo.getString(TTRUtils.TTROTP_MSISDN, null));
		JSONObject redeem = StandIns.promoKept(GAME, player).getJSONArray("redeems").getJSONObject(0);
		assertEquals("TTR", redeem.getString("rewardType"));
		assertEquals("9876512345", redeem.getString("msisdn"));
		assertEquals("Airtel", redeem.getString("network"));
		assertEquals("Delhi NCR", redeem.getString("city"));
		assertEquals("postpaid", redeem.getString("simType"));
	}

	@Test
	public void aRedeemTheServerRefusesTellsThePageAndTheListener() throws Exception {
		// A new player whom no friend has installed from: redeeming aid 1 must fail, counting one
		// listener failure and passing the server's message to the page unchanged.
		TTRAdRefererSingleton ttr = start(StandIns.newPlayer());
		final TTRJSLinker page = openOfferWall(ttr);

		// no friend has installed from this player's invite yet
		page.jsFnCall("1", "Redeem", 50);
		StandIns.await(() -> page.getJsResponseData() != null);

		assertEquals(1, failures);
		assertTrue(rewards.isEmpty());
		JSONObject outcome = new JSONObject(page.getJsResponseData());
		assertEquals("failed", outcome.getString("status"));
		assertEquals("540: User has not achived the Target Activity Count.", outcome.getString("msg"));
	}

	@Test
	public void aReferrerWithAFlagWithoutValueStillCreditsTheInvite() throws Exception {
		String friend = StandIns.newPlayer(), player = StandIns.newPlayer();
		TTRAdRefererSingleton ttr = start(friend);
		String invite = new TTRRequestMessage("TMG_INVITE", friend, GAME, "1")
				.getRequestContent(ttr.getTtrAdData().getAction("1").getData(), game);
		// A trailing flag with no value must not stop the referrer's other parameters from being
		// read, so the friend is still credited once.
		ttr.setReferrer(game.getApplicationContext(), Uri.parse(invite).getQueryParameter("referrer") + "&shared");
		start(player);
		StandIns.drain();

		assertEquals(1, StandIns.promoKept(GAME, friend).getJSONObject("counts").getInt("1"));
	}

	@Test
	public void aRedeemAfterAPhoneCheckLeftUnfinishedRedeemsTheOfferAskedFor() throws Exception {
		// Backing out of the action 5 phone dialog leaves that redeem unfinished. The next redeem,
		// for aid 3, must redeem 3 and not 5: one reward of 25 and one kept redeem with aid 3.
		String player = StandIns.newPlayer();
		final TTRJSLinker page = openOfferWall(start(player));
		page.jsFnCall("5", "Redeem", 10);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(StandIns.id(wall, "btn_back")).performClick();

		page.jsFnCall("3", "Redeem", 25);
		StandIns.await(() -> page.getJsResponseData() != null);

		assertEquals(Arrays.asList(25), rewards);
		JSONArray redeems = StandIns.promoKept(GAME, player).getJSONArray("redeems");
		assertEquals(1, redeems.length());
		assertEquals("3", redeems.getJSONObject(0).getString("aid"));
	}

	@Test
	public void anOfferWallWhosePlayerCountsCannotBeReadOffersNothing() throws Exception {
		// The config still arrives with a secret the server did not issue, so getTtrAdData becomes
		// non-null, but the player's counts are refused and the page gets no actions.
		final TTRAdRefererSingleton ttr = TTRAdRefererSingleton.getInstance();
		// the game starts the engine with a secret the promo service did not issue: the counts are refused
		ttr.init(game, GAME, StandIns.newPlayer(), "not-the-issued-secret", listener);
		StandIns.await(() -> ttr.getTtrAdData() != null);
		TTRJSLinker page = openOfferWall(ttr);

		assertEquals(0, new JSONObject(page.getJsData()).getJSONArray("actions").length());
	}
}
