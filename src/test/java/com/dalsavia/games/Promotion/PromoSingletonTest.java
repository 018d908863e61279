/*
 * Robolectric tests that drive the promotion engine from a game activity. Most tests start the
 * engine for a new player from StandIns.newPlayer, open the offer wall and then call actions on
 * the page's JavaScript bridge the way the page would. Results are checked in three places: the
 * reward listener, the intents the activities started, and the per-player record that
 * StandIns.promoKept returns. JUnit builds a new test instance for each test method, so rewards
 * and failures count only that test's callbacks.
 */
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class PromoSingletonTest {

	static final String GAME = "magictemple2";
	/** The secret the promo service issued with the game's config (stubs/data/promo-config.json). */
	static final String SECRET = "mt2-promo-secret";

	/**
	 * A new game activity is built for each test, and wall is set only once openOfferWall has run.
	 */
	Activity game;
	TTRWebUI wall;
	/**
	 * Holds each quantity passed to onActionSuccess, in order, while failures counts the calls to
	 * onActionFailure.
	 */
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
		// setup() takes the activity through create, start and resume, so it can start other
		// activities straight away.
		game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		StandIns.registerPromoApp(game, GAME);
		PromoSingleton.getInstance().setDevMode(true);
	}

	/** The engine started for the player, as the game starts it; waits for the promo config. */
	PromoSingleton start(String player) throws Exception {
		final PromoSingleton promo = PromoSingleton.getInstance();
		promo.init(game, GAME, player, SECRET, listener);
		// init returns before the config is ready, so this waits until getTtrAdData is non-null.
		StandIns.await(() -> promo.getTtrAdData() != null);
		return promo;
	}

	/** Opens the offer wall and waits for its page; returns the page's bridge, as the page uses it. */
	TTRJSLinker openOfferWall(PromoSingleton promo) throws Exception {
		promo.showTTROfferWall(game);
		// idle() runs the main looper's queued tasks, so the wall's intent has been started before
		// getNextStartedActivity reads it.
		shadowOf(Looper.getMainLooper()).idle();
		// The wall is built from the intent the game started, in the same way the system would
		// launch it.
		wall = Robolectric.buildActivity(TTRWebUI.class, shadowOf(game).getNextStartedActivity()).setup().get();
		final WebView webView = (WebView) wall.findViewById(StandIns.id(wall, "webView"));
		// The page loads asynchronously, so the test waits for any URL before comparing it.
		StandIns.await(() -> shadowOf(webView).getLastLoadedUrl() != null);
		assertEquals("http://offers.example/common/oui/index_test.html", shadowOf(webView).getLastLoadedUrl());
		// Returns the object registered under the name TTRJSLinker, which the page script calls as
		// the bridge.
		return (TTRJSLinker) shadowOf(webView).getJavascriptInterface("TTRJSLinker");
	}

	/**
	 * Returns the aid of each entry in the page data's actions array, in array order. org.json
	 * throws JSONException if actions or any aid is missing.
	 */
	static List<String> aids(String pageData) throws Exception {
		List<String> aids = new ArrayList<String>();
		JSONArray actions = new JSONObject(pageData).getJSONArray("actions");
		for (int i = 0; i < actions.length(); i++) {
			aids.add(actions.getJSONObject(i).getString("aid"));
		}
		return aids;
	}

	@Test
	public void initReportsAStoredInviteReferrerOnce() throws Exception {
		String friend = StandIns.newPlayer(), player = StandIns.newPlayer();
		PromoSingleton promo = start(friend);
		// Builds the friend's invite link for action 1. Only the link's referrer query parameter
		// is used afterwards.
		String invite = promo.getRequestContent(promo.getTtrAdData().getAction("1"), PromoUtils.RefererSourceType.TMG_INVITE);
		// the friend's invite link brings the player to the store; Play hands the new install its referrer
		promo.setReferrer(game.getApplicationContext(), Uri.parse(invite).getQueryParameter("referrer"));

		// init runs twice for the same player, and the counts checked below must still be 1, so
		// the stored referrer may be reported only once.
		start(player);
		StandIns.drain();
		promo.init(game, GAME, player, SECRET, listener);
		StandIns.drain();

		// The credit goes to the friend who sent the invite: one install credit that names the new
		// player as receiver.
		JSONObject friendKept = StandIns.promoKept(GAME, friend);
		assertEquals(1, friendKept.getJSONObject("counts").getInt("1"));
		JSONArray credits = friendKept.getJSONArray("credits");
		assertEquals(1, credits.length());
		assertEquals("install", credits.getJSONObject(0).getString("by"));
		assertEquals(player, credits.getJSONObject(0).getString("receiverBsbId"));
	}

	@Test
	public void offerWallShowsTheValidActionsAndPlaysInviteInstallAndRedeem() throws Exception {
		String player = StandIns.newPlayer();
		PromoSingleton promo = start(player);
		final TTRJSLinker page = openOfferWall(promo);
		// The page data lists exactly actions 1 to 5, in that order.
		assertEquals(Arrays.asList("1", "2", "3", "4", "5"), aids(page.getJsData()));

		// Invite opens a share chooser. The short link is the text's last word, after its final
		// space, and the store URI obtained from it through StandIns.get is checked for the game
		// id and the TMG_INVITE referrer.
		page.jsFnCall("1", "Invite", 50);
		Intent chooser = StandIns.nextStarted(game);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text.startsWith("Come and play Magic Temple 2 with me! http://tinyurl.com/"));
		Uri link = Uri.parse(StandIns.get(text.substring(text.lastIndexOf(' ') + 1)));
		assertEquals("com.dalsavia.games.magictemple2", link.getQueryParameter("id"));
		assertTrue(link.getQueryParameter("referrer").startsWith("utm_source=TMG_INVITE&bsb_r="));

		// Install opens the other game's store page directly, with its own TMG_INSTALL referrer.
		page.jsFnCall("2", "Install", 20);
		Intent store = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("com.example.jewelquest", store.getData().getQueryParameter("id"));
		assertTrue(store.getData().getQueryParameter("referrer").startsWith("utm_source=TMG_INSTALL&bsb_r="));

		// Redeem answers asynchronously. Once the page has a response, the listener has received
		// 25, the same quantity the call passed, and action 3 is the first entry in the player's
		// rewarded list.
		page.jsFnCall("3", "Redeem", 25);
		StandIns.await(() -> page.getJsResponseData() != null);
		assertEquals(Arrays.asList(25), rewards);
		assertEquals("success", new JSONObject(page.getJsResponseData()).getString("status"));
		assertEquals("3", StandIns.promoKept(GAME, player).getJSONArray("rewarded").getString(0));
	}

	@Test
	public void aRedeemTheServerRefusesReachesTheListenerAsAFailure() throws Exception {
		PromoSingleton promo = start(StandIns.newPlayer());
		final TTRJSLinker page = openOfferWall(promo);

		// no friend has installed from this player's invite yet
		page.jsFnCall("1", "Redeem", 50);
		// The response comes asynchronously, so the wait must come before the listener and page
		// data are checked.
		StandIns.await(() -> page.getJsResponseData() != null);

		// A refused redeem produces exactly one failure callback and no reward. The page gets
		// status failed, with the server's code and message joined as "code: message".
		assertEquals(1, failures);
		assertTrue(rewards.isEmpty());
		JSONObject outcome = new JSONObject(page.getJsResponseData());
		assertEquals("failed", outcome.getString("status"));
		assertEquals("540: User has not achived the Target Activity Count.", outcome.getString("msg"));
	}

	/** The phone's contacts: each row a phone number of a contact. */
	public static class Contacts extends ContentProvider {
		/**
		 * Columns follow the cursor's order: id, name, number, type. There are two mobile rows and
		 * one work row.
		 */
		static final Object[][] ROWS = {{1L, "Asha", "+91 98111 22233", Phone.TYPE_MOBILE},
				{2L, "Office", "011 2345 6789", Phone.TYPE_WORK}, {3L, "Ravi", "9822233344", Phone.TYPE_MOBILE}};

		/**
		 * Subclasses override rows() to change the data, while query keeps working the same way.
		 */
		Object[][] rows() {
			return ROWS;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] {Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE});
			for (Object[] row : rows()) {
				// A null selection returns every row. Otherwise only the exact text "_id = <n>"
				// matches, so "_id = 2" returns the work row, and any other selection gives an
				// empty cursor.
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

		/**
		 * The provider is read-only: insert gives null, and delete and update report zero rows
		 * changed.
		 */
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
		// Registers the provider under the contacts authority, so the app's contact queries read
		// these rows.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		String player = StandIns.newPlayer();
		final PromoSingleton promo = start(player);
		TTRJSLinker page = openOfferWall(promo);
		// Before any send, the player has five free messages and a limit of three recipients.
		assertEquals(5, promo.getMaxFreeSMS());
		assertEquals(3, promo.getMaxReciepent());

		page.jsFnCall("1", "FreeSMS", 50);
		PromoSenderActivity sender = Robolectric.buildActivity(PromoSenderActivity.class, StandIns.nextStarted(wall)).setup().get();
		((EditText) sender.findViewById(StandIns.id(sender, "editable_name"))).setText("Meera");
		((EditText) sender.findViewById(StandIns.id(sender, "editable_number"))).setText("9811100011");
		sender.findViewById(StandIns.id(sender, "confirm_button")).performClick();
		// a number not verified yet: its OTP comes by SMS
		StandIns.await(() -> StandIns.lastSms("919811100011") != null);
		String[] otp = StandIns.lastSms("919811100011");
		// Hands the received OTP message back to the sender screen, which then starts the contacts
		// screen.
		StandIns.deliverSms(sender, otp[0], otp[1]);

		PromoContactsActivity contacts = Robolectric.buildActivity(PromoContactsActivity.class, StandIns.nextStarted(sender)).setup().get();
		final ListView list = (ListView) contacts.findViewById(StandIns.id(contacts, "contactsListview"));
		StandIns.await(() -> list.getAdapter() != null);
		// Only the two mobile rows are listed, and the work number is left out.
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 1, 1);
		contacts.findViewById(StandIns.id(contacts, "sendSMSBtn")).performClick();
		// Sending to both listed contacts uses two of the five free messages, so the test waits
		// until three remain.
		StandIns.await(() -> promo.getMaxFreeSMS() == 3);

		JSONObject kept = StandIns.promoKept(GAME, player);
		assertEquals(3, kept.getInt("messagesleft"));
		JSONArray messages = kept.getJSONArray("messages");
		assertEquals(2, messages.length());
		// The recipient numbers are kept without the plus sign, the 91 prefix or spaces; for
		// example, the first row's number with 91 and spaces becomes its ten local digits.
		assertEquals("9811122233", messages.getJSONObject(0).getString("to"));
		assertEquals("9822233344", messages.getJSONObject(1).getString("to"));
		JSONObject first = messages.getJSONObject(0);
		assertEquals("Meera", first.getString("senderName"));
		assertEquals("9811100011", first.getString("senderMsisdn"));
		assertTrue(first.getString("text").startsWith("Come and play Magic Temple 2 with me! http://tinyurl.com/"));
	}

	@Test
	public void aReferrerWithAFlagWithoutValueIsStillReported() throws Exception {
		String friend = StandIns.newPlayer(), player = StandIns.newPlayer();
		PromoSingleton promo = start(friend);
		String invite = promo.getRequestContent(promo.getTtrAdData().getAction("1"), PromoUtils.RefererSourceType.TMG_INVITE);
		// Adds a flag with no "=" to the referrer, and the friend's count for action 1 must still
		// reach 1.
		promo.setReferrer(game.getApplicationContext(), Uri.parse(invite).getQueryParameter("referrer") + "&shared");
		start(player);
		StandIns.drain();

		assertEquals(1, StandIns.promoKept(GAME, friend).getJSONObject("counts").getInt("1"));
	}

	@Test
	public void aRedeemAfterAPhoneCheckLeftUnfinishedRedeemsTheOfferAskedFor() throws Exception {
		String player = StandIns.newPlayer();
		final TTRJSLinker page = openOfferWall(start(player));
		page.jsFnCall("5", "Redeem", 10);
		// Runs the queued UI work so that the redeem's dialog exists before getLatestDialog reads
		// it.
		shadowOf(Looper.getMainLooper()).idle();
		// Pressing the dialog's back button leaves action 5 unfinished.
		ShadowDialog.getLatestDialog().findViewById(StandIns.id(wall, "btn_back")).performClick();

		// The later redeem of action 3 must reward only action 3, and only once.
		page.jsFnCall("3", "Redeem", 25);
		StandIns.await(() -> page.getJsResponseData() != null);

		assertEquals(Arrays.asList(25), rewards);
		JSONArray rewarded = StandIns.promoKept(GAME, player).getJSONArray("rewarded");
		assertEquals(1, rewarded.length());
		assertEquals("3", rewarded.getString(0));
	}

	@Test
	public void anEngagementThatCannotBeSentReachesTheHandlerAsAFailure() throws Exception {
		// a device that gives out no id: the engagement's sender device is missing
		StandIns.setDeviceIds(game, null, null, null);
		PromoSingleton promo = start(StandIns.newPlayer());
		// The list allows reads during concurrent adds, which the await loop relies on if the
		// handler is called from another thread.
		final List<String> heard = new CopyOnWriteArrayList<String>();
		promo.setActivityCompleted("4", new PromoEngagementHandler() {
			@Override
			public void onResponseSuccess() {
				heard.add("success");
			}

			@Override
			public void onResponseFailed() {
				heard.add("failed");
			}
		});
		// The check runs as soon as the first callback arrives, and it expects that callback to be
		// the only one, a failure.
		StandIns.await(() -> !heard.isEmpty());

		assertEquals(Arrays.asList("failed"), heard);
	}

	/** The phone's contacts and one more mobile number, saved with a digit missing. */
	public static class ContactsWithAShortNumber extends Contacts {
		@Override
		Object[][] rows() {
			// Keeps the three base rows and adds a fourth mobile row whose number has nine digits
			// once its dashes are removed.
			return new Object[][] {ROWS[0], ROWS[1], ROWS[2], {4L, "Dev", "98-765-432-1", Phone.TYPE_MOBILE}};
		}
	}

	@Test
	public void theContactsListAgainAfterARotationAndANumberTooShortIsLeftOut() throws Exception {
		Robolectric.setupContentProvider(ContactsWithAShortNumber.class, ContactsContract.AUTHORITY);
		openOfferWall(start(StandIns.newPlayer()));
		// The contacts screen is built with no intent, straight after the offer wall opens.
		ActivityController<PromoContactsActivity> screen = Robolectric.buildActivity(PromoContactsActivity.class).setup();
		StandIns.await(() -> ((ListView) screen.get().findViewById(StandIns.id(game, "contactsListview"))).getAdapter() != null);

		// recreate() destroys and rebuilds the activity the way a rotation does, so the list must
		// load again in the new instance.
		screen.recreate();
		final ListView list = (ListView) screen.get().findViewById(StandIns.id(game, "contactsListview"));
		StandIns.await(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		list.performItemClick(null, 1, 1);
		list.performItemClick(null, 2, 2);
		screen.get().findViewById(StandIns.id(game, "sendSMSBtn")).performClick();
		// Sending with two contacts picked finishes the contacts screen.
		assertTrue(screen.get().isFinishing());
	}
}
