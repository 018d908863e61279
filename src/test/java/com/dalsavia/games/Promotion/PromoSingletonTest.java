package com.dalsavia.games.Promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.dalsavia.games.StandIns;
import com.dalsavia.games.TTRAdReferer.TTRJSLinker;
import com.dalsavia.games.TTRAdReferer.TTRWebUI;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PromoSingletonTest {

	static final String GAME = "magictemple2";
	/** The secret the promo service issued with the game's config (stubs/data/promo-config.json). */
	static final String SECRET = "mt2-promo-secret";

	Activity game;
	TTRWebUI wall;
	final List<Integer> rewards = new ArrayList<Integer>();
	int failures;
	final PromoRewardListener listener = new PromoRewardListener() {
		@Override
		public void onActionSuccess(Integer quantity) {
			rewards.add(quantity);
		}

		@Override
		public void onActionFailure() {
			failures++;
		}
	};

	@Before
	public void setUp() throws Exception {
		game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		StandIns.registerPromoApp(game, GAME);
		PromoSingleton.getInstance().setDevMode(true);
	}

	/** A player id as login gives out. */
	static String newPlayer() {
		return "BSB|" + UUID.randomUUID();
	}

	/** The engine started for the player, as the game starts it; waits for the promo config. */
	PromoSingleton start(String player) throws Exception {
		final PromoSingleton promo = PromoSingleton.getInstance();
		promo.init(game, GAME, player, SECRET, listener);
		StandIns.await(() -> promo.getTtrAdData() != null);
		return promo;
	}

	/** Opens the offer wall and waits for its page; returns the page's bridge, as the page uses it. */
	TTRJSLinker openOfferWall(PromoSingleton promo) throws Exception {
		promo.showTTROfferWall(game);
		shadowOf(Looper.getMainLooper()).idle();
		wall = Robolectric.buildActivity(TTRWebUI.class, shadowOf(game).getNextStartedActivity()).setup().get();
		final WebView webView = (WebView) wall.findViewById(id(wall, "webView"));
		StandIns.await(() -> shadowOf(webView).getLastLoadedUrl() != null);
		assertEquals("http://offers.example/common/oui/index_test.html", shadowOf(webView).getLastLoadedUrl());
		return (TTRJSLinker) shadowOf(webView).getJavascriptInterface("TTRJSLinker");
	}

	static int id(Activity activity, String name) {
		return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
	}

	static List<String> aids(String pageData) throws Exception {
		List<String> aids = new ArrayList<String>();
		JSONArray actions = new JSONObject(pageData).getJSONArray("actions");
		for (int i = 0; i < actions.length(); i++) {
			aids.add(actions.getJSONObject(i).getString("aid"));
		}
		return aids;
	}

	/** What the promo server keeps for a player. */
	static JSONObject kept(String player) throws Exception {
		return new JSONObject(StandIns.get("http://promo.example/stub/promo/player?gameId=" + GAME + "&bsbId="
				+ URLEncoder.encode(player, "UTF-8")));
	}

	/** Waits until the background work queued so far has run (AsyncTask runs it in turn) and delivered. */
	static void drain() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(20, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Intent nextStarted(final Activity activity) throws Exception {
		final Intent[] next = new Intent[1];
		StandIns.await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	@Test
	public void initReportsAStoredInviteReferrerOnce() throws Exception {
		String friend = newPlayer(), player = newPlayer();
		PromoSingleton promo = start(friend);
		String invite = promo.getRequestContent(promo.getTtrAdData().getAction("1"), PromoUtils.RefererSourceType.TMG_INVITE);
		// the friend's invite link brings the player to the store; Play hands the new install its referrer
		promo.setReferrer(game.getApplicationContext(), Uri.parse(invite).getQueryParameter("referrer"));

		start(player);
		drain();
		promo.init(game, GAME, player, SECRET, listener);
		drain();

		JSONObject friendKept = kept(friend);
		assertEquals(1, friendKept.getJSONObject("counts").getInt("1"));
		JSONArray credits = friendKept.getJSONArray("credits");
		assertEquals(1, credits.length());
		assertEquals("install", credits.getJSONObject(0).getString("by"));
		assertEquals(player, credits.getJSONObject(0).getString("receiverBsbId"));
	}

	@Test
	public void offerWallShowsTheValidActionsAndPlaysInviteInstallAndRedeem() throws Exception {
		String player = newPlayer();
		PromoSingleton promo = start(player);
		final TTRJSLinker page = openOfferWall(promo);
		assertEquals(Arrays.asList("1", "2", "3", "4", "5"), aids(page.getJsData()));

		page.jsFnCall("1", "Invite", 50);
		Intent chooser = nextStarted(game);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text.startsWith("Come and play Magic Temple 2 with me! http://tinyurl.com/"));
		Uri link = Uri.parse(StandIns.get(text.substring(text.lastIndexOf(' ') + 1)));
		assertEquals("com.dalsavia.games.magictemple2", link.getQueryParameter("id"));
		assertTrue(link.getQueryParameter("referrer").startsWith("utm_source=TMG_INVITE&bsb_r="));

		page.jsFnCall("2", "Install", 20);
		Intent store = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("com.example.jewelquest", store.getData().getQueryParameter("id"));
		assertTrue(store.getData().getQueryParameter("referrer").startsWith("utm_source=TMG_INSTALL&bsb_r="));

		page.jsFnCall("3", "Redeem", 25);
		StandIns.await(() -> page.getJsResponseData() != null);
		assertEquals(Arrays.asList(25), rewards);
		assertEquals("success", new JSONObject(page.getJsResponseData()).getString("status"));
		assertEquals("3", kept(player).getJSONArray("rewarded").getString(0));
	}

	@Test
	public void aRedeemTheServerRefusesReachesTheListenerAsAFailure() throws Exception {
		PromoSingleton promo = start(newPlayer());
		final TTRJSLinker page = openOfferWall(promo);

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
	public void anEngagementMarkedDoneReachesTheServerAndTheHandlerHearsIt() throws Exception {
		String player = newPlayer();
		PromoSingleton promo = start(player);
		final StringBuffer heard = new StringBuffer();

		promo.setActivityCompleted("4", new PromoEngagementHandler() {
			@Override
			public void onResponseSuccess() {
				heard.append("success");
			}

			@Override
			public void onResponseFailed() {
				heard.append("failed");
			}
		});
		StandIns.await(() -> heard.length() > 0);

		assertEquals("success", heard.toString());
		assertEquals("4", kept(player).getJSONArray("engaged").getString(0));
	}

	/** The phone's contacts: each row a phone number of a contact. */
	public static class Contacts extends ContentProvider {
		static final Object[][] ROWS = {{1L, "Asha", "+91 98111 22233", Phone.TYPE_MOBILE},
				{2L, "Office", "011 2345 6789", Phone.TYPE_WORK}, {3L, "Ravi", "9822233344", Phone.TYPE_MOBILE}};

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] {Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE});
			for (Object[] row : ROWS) {
				if (selection == null || selection.equals(Phone._ID + " = " + row[0])) {
					cursor.addRow(row);
				}
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void freeSmsInvitesGoFromAVerifiedSenderToThePickedContacts() throws Exception {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		String player = newPlayer();
		final PromoSingleton promo = start(player);
		TTRJSLinker page = openOfferWall(promo);
		assertEquals(5, promo.getMaxFreeSMS());
		assertEquals(3, promo.getMaxReciepent());

		page.jsFnCall("1", "FreeSMS", 50);
		PromoSenderActivity sender = Robolectric.buildActivity(PromoSenderActivity.class, nextStarted(wall)).setup().get();
		((EditText) sender.findViewById(id(sender, "editable_name"))).setText("Meera");
		((EditText) sender.findViewById(id(sender, "editable_number"))).setText("9811100011");
		sender.findViewById(id(sender, "confirm_button")).performClick();
		// a number not verified yet: its OTP comes by SMS
		StandIns.await(() -> StandIns.lastSms("919811100011") != null);
		String[] otp = StandIns.lastSms("919811100011");
		StandIns.deliverSms(sender, otp[0], otp[1]);

		PromoContactsActivity contacts = Robolectric.buildActivity(PromoContactsActivity.class, nextStarted(sender)).setup().get();
		final ListView list = (ListView) contacts.findViewById(id(contacts, "contactsListview"));
		StandIns.await(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 1, 1);
		contacts.findViewById(id(contacts, "sendSMSBtn")).performClick();
		StandIns.await(() -> promo.getMaxFreeSMS() == 3);

		JSONObject kept = kept(player);
		assertEquals(3, kept.getInt("messagesleft"));
		JSONArray messages = kept.getJSONArray("messages");
		assertEquals(2, messages.length());
		assertEquals("9811122233", messages.getJSONObject(0).getString("to"));
		assertEquals("9822233344", messages.getJSONObject(1).getString("to"));
		JSONObject first = messages.getJSONObject(0);
		assertEquals("Meera", first.getString("senderName"));
		assertEquals("9811100011", first.getString("senderMsisdn"));
		assertTrue(first.getString("text").startsWith("Come and play Magic Temple 2 with me! http://tinyurl.com/"));
	}
}
