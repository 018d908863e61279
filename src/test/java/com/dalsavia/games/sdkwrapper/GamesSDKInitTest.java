package com.dalsavia.games.sdkwrapper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Spinner;

import com.dalsavia.games.StandIns;
import com.dalsavia.games.storage.DBController;
import com.dalsavia.games.storage.DataTable;
import com.dalsavia.games.storage.SyncService;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

/** The game's script calling the SDK through its Unity entry, and what Unity gets back. */
@RunWith(RobolectricTestRunner.class)
public class GamesSDKInitTest {

	/**
	 * Dev-mode backend root; the sync base path and every stub endpoint read in the tests are
	 * built from it.
	 */
	static final String BACKEND = "https://dev-web-001.games-backend.example";
	static final String GAME = "magictemple2";

	UnityPlayerActivity activity;

	/** The game starts and its script starts the SDK in dev mode, as Unity does on the first scene. */
	@Before
	public void startGame() throws Exception {
		StandIns.newProcess();
		activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		UnityPlayer.clearMessages();
		// The "yes" flag is what the first test reads back as the DEV mode.
		GamesSDKInit.initGamesSDK(activity, "yes");
	}

	/** The player on phone n logs in from the script; returns the player id Unity got. */
	String logIn(String n) throws Exception {
		// The suffix makes each id distinct per test. For example, n = "02" gives the MAC
		// a4:5e:60:e8:2f:02 and the third id 5c1d2a3b4e5f7002, and both show up again in the token
		// checked after a refresh.
		StandIns.setDeviceIds(activity, "3569380356439" + n, "a4:5e:60:e8:2f:" + n, "5c1d2a3b4e5f70" + n);
		return logIn();
	}

	String logIn() throws Exception {
		// A first name is set before login; the login test checks that it was stored through the
		// onFirstNameStored answer.
		GamesSDKInit.setFName("Asha");
		GamesSDKInit.login();
		StandIns.runGcmService(activity);
		StandIns.await(() -> StandIns.told("onLogin") != null);
		return StandIns.told("onLogin");
	}

	/** The intent an armed alarm starts the service with. */
	Intent alarmFor(Class<?> service) {
		// Scans every alarm Robolectric recorded and matches on the class name of the component
		// its saved intent targets.
		AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			if (intent.getComponent().getClassName().equals(service.getName())) {
				return intent;
			}
		}
		// No alarm starts that service, so callers reading extras from the result would throw a
		// NullPointerException rather than fail an assertion.
		return null;
	}

	@Test
	public void startRecordsModeAndActivityAndArmsTheStatsSync() throws Exception {
		// After init, the mode, the activity class name and a SyncService alarm whose basepath
		// extra is the backend root plus /api are all in place.
		assertEquals("DEV", activity.getSharedPreferences("BGS_shared_preferences", Context.MODE_PRIVATE)
				.getString("BGS_app_mode", null));
		assertEquals(UnityPlayerActivity.class.getName(), activity.getSharedPreferences("GamesSDKUnityWrapper",
				Context.MODE_PRIVATE).getString("activityClassName", null));
		assertEquals(BACKEND + "/api", alarmFor(SyncService.class).getStringExtra("basepath"));

		// initPhoneSDK with "no" overwrites the same mode key with PROD, so the latest of these
		// init calls decides the mode.
		GamesSDKInit.initPhoneSDK(activity, "no");
		assertEquals("PROD", activity.getSharedPreferences("BGS_shared_preferences", Context.MODE_PRIVATE)
				.getString("BGS_app_mode", null));
	}

	@Test
	public void loginGivesUnityThePlayerIdAndASecondLoginAnswersFromPrefs() throws Exception {
		// A null IMEI stands for a device without one; login still yields a BSB| id from the other
		// two ids.
		StandIns.setDeviceIds(activity, null, "a4:5e:60:e8:2f:01", "5c1d2a3b4e5f7001"); // a tablet: no IMEI
		String player = logIn();

		assertTrue(player.startsWith("BSB|"));
		assertEquals("Pass", StandIns.told("onFirstNameStored"));
		// In dev mode the player id is cached under DevBsbId in the default preferences.
		assertEquals(player, PreferenceManager.getDefaultSharedPreferences(activity).getString("DevBsbId", null));

		UnityPlayer.clearMessages();
		// This second login is asserted right after the call, with no GCM run or waiting. It
		// produces exactly one onLogin message carrying the cached id.
		GamesSDKInit.login();
		assertArrayEquals(new String[] {"GamesSDK", "onLogin", player}, UnityPlayer.getMessages().get(0));
		assertEquals(1, UnityPlayer.getMessages().size());
	}

	@Test
	public void loginArmsTheTokenRefreshWhoseServiceRegistersAnOldTokenAgain() throws Exception {
		String player = logIn("02");
		// Login arms a RefreshTokenService alarm whose intent carries the player id under
		// REFRESH_TOKEN.
		Intent refresh = alarmFor(RefreshTokenService.class);
		assertEquals(player, refresh.getStringExtra(RefreshTokenService.REFRESH_TOKEN));
		// Backdating the token timestamp by five days is what makes the service register an old
		// token again.
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putLong("gcm_token_timestamp", System.currentTimeMillis() - 5L * 24 * 60 * 60 * 1000).commit();

		StandIns.runService(RefreshTokenService.class, refresh);
		StandIns.runGcmService(activity); // the old registration dropped
		StandIns.runGcmService(activity); // the new one

		// Project number, package, the device's third id and a counter of 2 for the second
		// registration.
		String regId = "123456789012:" + activity.getPackageName() + ":5c1d2a3b4e5f7002:2";
		// Tokens are stored under U_MAC|<mac>.token as a bracketed list of MAC|project|regId
		// entries; the | in the query key is sent as %7C.
		assertEquals("{\"U_MAC|a4:5e:60:e8:2f:02.token\":\"[MAC|123456789012|" + regId + "]\"}",
				StandIns.get(BACKEND + "/stub/user?key=U_MAC%7Ca4:5e:60:e8:2f:02.token"));
	}

	@Test
	public void phoneLoginWithOtpLinksTheNumberToThePlayer() throws Exception {
		String player = logIn("03");
		GamesSDKInit.initPhoneSDK(activity, "yes");

		GamesSDKInit.phoneLogin("9811122233", "yes");
		// Idling the main looper lets the dialog posted by phoneLogin show before it is fetched.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((Spinner) dialog.findViewById(StandIns.id(activity, "operatorSpinner"))).setSelection(1);
		((Spinner) dialog.findViewById(StandIns.id(activity, "circleSpinner"))).setSelection(4);
		// No number is typed into this dialog, yet the SMS goes to the number passed to phoneLogin
		// with 91 in front.
		dialog.findViewById(StandIns.id(activity, "btn_confirm")).performClick();
		StandIns.await(() -> StandIns.lastSms("919811122233") != null);
		String[] sms = StandIns.lastSms("919811122233");
		// Delivering the SMS back with the same sender and body completes the OTP check.
		StandIns.deliverSms(activity, sms[0], sms[1]);
		StandIns.await(() -> StandIns.told("onPhoneLoginStatus") != null);

		assertEquals("Pass", StandIns.told("onPhoneLoginStatus"));
		// The contact number is kept without the 91 prefix, while the alias key below carries it.
		assertEquals(1, ((GamesSDKInit) GamesSDKInit.getInstance()).isPhoneLoggedIn());
		assertEquals("9811122233", GamesSDKInit.getContactNumber());
		assertEquals("{\"U_PHONE|919811122233.aliases\":\"[" + player + "]\"}",
				StandIns.get(BACKEND + "/stub/user?key=U_PHONE%7C919811122233.aliases"));
	}

	@Test
	public void facebookAndGooglePlusIdsAreLinkedToThePlayerOnlyWithTheirPrefix() throws Exception {
		String player = logIn("04");

		// Ids carry their network prefix, FB| or G+|, and both end up in one alias list under
		// U_<player>, in call order.
		GamesSDKInit.registerFBID("FB|100004");
		StandIns.await(() -> StandIns.told("onFBLoginStatus") != null);
		GamesSDKInit.registerGPlusId("G+|110004");
		StandIns.await(() -> StandIns.told("onGPLUSLoginStatus") != null);
		assertEquals("Pass", StandIns.told("onFBLoginStatus"));
		assertEquals("Pass", StandIns.told("onGPLUSLoginStatus"));
		assertEquals("{\"U_" + player + ".aliases\":\"[FB|100004, G+|110004]\"}",
				StandIns.get(BACKEND + "/stub/user?key=" + URLEncoder.encode("U_" + player + ".aliases", "UTF-8")));

		// Without the prefix, both registrations answer Fail. The answer is read without waiting
		// and with the earlier Pass still queued, so these failures are reported before the calls
		// return.
		GamesSDKInit.registerFBID("100005");
		GamesSDKInit.registerGPlusId("110005");
		assertEquals("Fail", StandIns.told("onFBLoginStatus"));
		assertEquals("Fail", StandIns.told("onGPLUSLoginStatus"));
	}

	@Test
	public void aPhoneIdIsLinkedToThePlayerAndReportedOnThePhoneCallback() throws Exception {
		String player = logIn("10");

		// A phone id that already carries its PHONE| prefix is registered directly, with no OTP
		// dialog, and its answer goes to the same onPhoneLoginStatus callback.
		new SocialUserClass(activity).registerPhoneUser("PHONE|919811100010");
		StandIns.await(() -> StandIns.told("onPhoneLoginStatus") != null);

		assertEquals("Pass", StandIns.told("onPhoneLoginStatus"));
		assertEquals("{\"U_PHONE|919811100010.aliases\":\"[" + player + "]\"}",
				StandIns.get(BACKEND + "/stub/user?key=U_PHONE%7C919811100010.aliases"));
	}

	@Test
	public void canonicalIdsMapAFriendsFacebookIdToThePlayer() throws Exception {
		String player = logIn("05");
		GamesSDKInit.registerFBID("FB|100006");
		StandIns.await(() -> StandIns.told("onFBLoginStatus") != null);

		// The answer is read without waiting. It is a JSON object mapping each requested social id
		// to the list of players linked to it.
		GamesSDKInit.getCanonicalIds(new String[] {"FB|100006"});

		assertEquals("{\"FB|100006\":[\"" + player + "\"]}", StandIns.told("onfriendBSBsLoaded"));
	}

	@Test
	public void challengeDataSetByOnePlayerComesBackToAnother() throws Exception {
		String rival = logIn("06");
		// Challenge data keys take the form GU_<game>_<player>.<field>.
		GamesSDKInit.setChallengeData("GU_" + GAME + "_" + rival + ".level", "castle");
		assertEquals("Pass", StandIns.told("onChallengeDataSet"));
		// The rival's 1200 is the score the second player gets back for it.
		GamesSDKInit.getChallengees(1200);

		// another player, on another phone
		StandIns.clearAppData(activity);
		GamesSDKInit.initGamesSDK(activity, "yes");
		UnityPlayer.clearMessages();
		logIn("07");
		GamesSDKInit.getChallengees(1000);

		JSONArray challengees = new JSONArray(StandIns.told("challengesLoaded"));
		JSONObject first = challengees.getJSONObject(0);
		assertEquals(rival, first.getString("bsbId"));
		assertEquals("1200", first.getString("score"));
		assertEquals("castle", first.getString("data"));
	}

	@Test
	public void challengeesBeforeLoginFail() throws Exception {
		// With no logged-in player, the answer is the plain string Failed instead of a JSON array.
		GamesSDKInit.getChallengees(1000);

		assertEquals("Failed", StandIns.told("challengesLoaded"));
	}

	@Test
	public void aPushMessageToPlayersIsKeptByTheMessagingService() throws Exception {
		String player = logIn("08");
		// The project id set here travels with the message as projectId.
		GamesSDKInit.setGoogleProjectId("123456789012");

		GamesSDKInit.sendGcmMsg("Asha", "{\"custom_message\":\"gift:30\",\"title\":\"A gift\"}",
				new String[] {player});

		assertEquals("Pass", StandIns.told("onGCMNotification"));
		JSONArray sent = new JSONArray(StandIns.get(BACKEND + "/stub/messages"));
		JSONObject last = sent.getJSONObject(sent.length() - 1);
		// The stub keeps the recipients in bsbKey, the parsed body in message, and the recipients
		// it delivered to in successfulMsisdns.
		assertEquals("[\"" + player + "\"]", last.getJSONArray("bsbKey").toString());
		assertEquals("gift:30", last.getJSONObject("message").getString("custom_message"));
		assertEquals("123456789012", last.getString("projectId"));
		assertEquals("[\"" + player + "\"]", last.getJSONArray("successfulMsisdns").toString());
	}

	@Test
	public void aPushMessageThatIsNotJsonFails() throws Exception {
		// A body that is not JSON answers Fail, even without any login.
		GamesSDKInit.sendGcmMsg("Asha", "gift for you", new String[] {"BSB|x"});

		assertEquals("Fail", StandIns.told("onGCMNotification"));
	}

	@Test
	public void aPushMessageWithoutACustomMessageIsSent() throws Exception {
		// A body without custom_message still goes out, and its message field is read back from
		// the stub.
		GamesSDKInit.sendGcmMsg("Asha", "{\"message_type\":\"GENERIC_NOTI\",\"message\":\"Come back\"}",
				new String[] {"BSB|x"});

		assertEquals("Pass", StandIns.told("onGCMNotification"));
		JSONArray sent = new JSONArray(StandIns.get(BACKEND + "/stub/messages"));
		assertEquals("Come back", sent.getJSONObject(sent.length() - 1).getJSONObject("message").getString("message"));
	}

	@Test
	public void localNotificationsAreShownAndCancelled() throws Exception {
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

		GamesSDKInit.buildGenericNotification("Your energy is full");
		assertEquals("Your energy is full", shadowOf(manager).getAllNotifications().get(0).extras
				.getCharSequence(Notification.EXTRA_TEXT).toString());
		GamesSDKInit.buildXPromoNotification("Try our racer", "com.example.racer");
		Notification promo = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("market://details?id=com.example.racer",
				shadowOf(promo.contentIntent).getSavedIntent().getDataString());

		// Cancelling leaves no notification posted.
		GamesSDKInit.cancelAllNotifications();
		assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
	}

	@Test
	public void aStatsEventIsStoredAndUploadedBySync() throws Exception {
		// The third, fourth and sixth arguments come back in the uploaded row as phylum,
		// classification and family.
		GamesSDKInit.LogStats("game", "magictemple2", "level_end", "castle", "3", "won", "", "", "", "", "");
		DBController db = DBController.getInstance(activity);
		// The event is stored asynchronously as one dirty STATS row whose JSON holds the phylum.
		StandIns.await(() -> db.getDirtyAll(DataTable.STATS).size() == 1);
		assertTrue(db.getDirtyAll(DataTable.STATS).values().iterator().next().contains("\"phylum\":\"level_end\""));

		// Running the sync service with the alarm's intent uploads the dirty rows and leaves none
		// dirty.
		StandIns.runService(SyncService.class, alarmFor(SyncService.class));

		assertTrue(db.getDirtyAll(DataTable.STATS).isEmpty());
		JSONArray rows = new JSONArray(StandIns.get(BACKEND + "/stub/stats"));
		JSONObject last = rows.getJSONObject(rows.length() - 1);
		assertEquals("level_end", last.getString("phylum"));
		assertEquals("castle", last.getString("classification"));
		assertEquals("won", last.getString("family"));
	}

	@Test
	public void playerDataAndAppVersionComeBackFromTheServer() throws Exception {
		String player = logIn("09");
		GamesSDKInit sdk = (GamesSDKInit) GamesSDKInit.getInstance();

		// setUserData and getUserData answer synchronously; getUserDataAsync reports the same
		// value on onGetUserData.
		sdk.setUserData("level", "12", player, GAME);
		assertEquals("12", sdk.getUserData("level", player, GAME));
		sdk.getUserDataAsync("level", player, GAME);
		StandIns.await(() -> StandIns.told("onGetUserData") != null);
		assertEquals("12", StandIns.told("onGetUserData"));

		sdk.setUserAppVersion(player, GAME);
		// After setUserAppVersion, the value read back under AppVersion is 1.0.
		assertEquals("1.0", sdk.getUserAppVersion("AppVersion", player, GAME));
	}
}
