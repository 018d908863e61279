package com.dalsavia.games;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.os.AsyncTask;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.GsmAlphabet;
import com.dalsavia.games.sdkwrapper.GamesSDKInit;
import com.dalsavia.games.social.DeviceSocialNetwork;
import com.dalsavia.games.social.SocialNetwork;
import com.dalsavia.games.social.SocialNetworkListener;
import com.dalsavia.games.social.gcmclient.GCM;
import com.dalsavia.games.social.gcmclient.GCMService;
import com.dalsavia.games.social.impl.bsbprofile.BSB;
import com.dalsavia.games.storage.DBController;
import com.dalsavia.games.storage.StorageFactory;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** What the tests do in the world's place: ask the stand-in server what it kept, deliver an SMS, wait. */
public class StandIns {

	/** GET on the stand-in server; waits until it answers. Returns null for a 404. */
	public static String get(String url) throws Exception {
		long deadline = System.currentTimeMillis() + 20000;
		while (true) {
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				if (connection.getResponseCode() == 404) {
					return null;
				}
				try (InputStream in = connection.getInputStream()) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					for (int n; (n = in.read(buffer)) > 0;) {
						out.write(buffer, 0, n);
					}
					return out.toString("UTF-8");
				}
			} catch (java.net.ConnectException e) {
				if (System.currentTimeMillis() > deadline) {
					throw e;
				}
				Thread.sleep(200);
			}
		}
	}

	/** Waits until the stand-in server, which the build starts beside the tests, answers. */
	public static void awaitServer() throws Exception {
		get("http://dev-web-001.games-backend.example/stub/players");
	}

	/** The last message Unity got for the method, or null. */
	public static String told(String method) {
		List<String[]> messages = UnityPlayer.getMessages();
		for (int i = messages.size() - 1; i >= 0; i--) {
			if (messages.get(i)[1].equals(method)) {
				return messages.get(i)[2];
			}
		}
		return null;
	}

	/** What a social network tells its listener, in order. */
	public static class Told implements SocialNetworkListener {
		public final List<String> calls = new CopyOnWriteArrayList<String>();
		public volatile Exception error;

		@Override
		public void onLogin(SocialNetwork provider) {
			calls.add("onLogin");
		}

		@Override
		public void onLogout(SocialNetwork provider) {
			calls.add("onLogout");
		}

		@Override
		public void onUpdateUser(SocialNetwork provider) {
			calls.add("onUpdateUser");
		}

		@Override
		public void onNewPermission(SocialNetwork provider) {
			calls.add("onNewPermission");
		}

		@Override
		public void onError(SocialNetwork provider, Exception error) {
			calls.add("onError");
			this.error = error;
		}
	}

	/** The id of a view the SDK's layouts name. */
	public static int id(Activity activity, String name) {
		return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
	}

	/** A player id as login gives out. */
	public static String newPlayer() {
		return "BSB|" + UUID.randomUUID();
	}

	/** What the promo server keeps for a player of a game. */
	public static JSONObject promoKept(String gameId, String player) throws Exception {
		return new JSONObject(get("http://promo.example/stub/promo/player?gameId=" + gameId + "&bsbId="
				+ URLEncoder.encode(player, "UTF-8")));
	}

	/** Waits until the background work queued so far has run (AsyncTask runs it in turn) and delivered. */
	public static void drain() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(20, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next activity the given one starts, once it has. */
	public static Intent nextStarted(final Activity activity) throws Exception {
		final Intent[] next = new Intent[1];
		await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The last SMS the gateway was asked to send to a number, as {from, text}, or null. */
	public static String[] lastSms(String to) throws Exception {
		String kept = get("https://www.myvaluefirst.com/stub/sms/last?to=" + URLEncoder.encode(to, "UTF-8"));
		return kept == null ? null : kept.split("\n", 2);
	}

	/** The phone network's part: an SMS from an alphanumeric sender reaches the device. */
	public static void deliverSms(Context context, String from, String text) throws Exception {
		byte[] address = GsmAlphabet.stringToGsm7BitPacked(from);
		byte[] body = GsmAlphabet.stringToGsm7BitPacked(text);
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0x00); // no service centre
		pdu.write(0x04); // SMS-DELIVER
		pdu.write((from.length() * 7 + 3) / 4); // address length in semi-octets
		pdu.write(0xD0); // alphanumeric address
		pdu.write(address, 1, address.length - 1);
		pdu.write(0x00); // protocol id
		pdu.write(0x00); // GSM 7-bit
		pdu.write(new byte[] {0x62, 0x21, 0x21, 0, 0, 0, 0}, 0, 7); // time stamp
		pdu.write(body, 0, body.length); // length in septets, then the packed text
		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
		intent.putExtra("pdus", new Object[] {pdu.toByteArray()});
		intent.putExtra("format", "3gpp");
		context.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** How many worker threads of executors made with Executors' default thread names are alive. */
	public static long poolThreads() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("pool-")).count();
	}

	/** Runs the main looper until the condition holds, as the app's background work finishes. */
	public static void await(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The device's ids as Android's telephony, Wi-Fi and settings services hand them out (null: the device
	 * has none); the app holds the permissions to read them.
	 */
	public static void setDeviceIds(Context context, String imei, String mac, String androidId) {
		Application app = (Application) context.getApplicationContext();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		shadowOf(info).setMacAddress(mac);
		shadowOf(wifi).setConnectionInfo(info);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
	}

	/**
	 * GCM's answer reaching the app (after a register or unregister, or a push): waits for the service the
	 * GCM receiver starts and runs it.
	 */
	public static void runGcmService(Context context) throws Exception {
		Application app = (Application) context.getApplicationContext();
		Intent[] started = new Intent[1];
		await(() -> (started[0] = shadowOf(app).getNextStartedService()) != null);
		runService(GCMService.class, started[0]);
	}

	/** Runs a started (intent) service as Android does, to the end of its work. */
	public static void runService(Class<? extends Service> service, Intent intent) {
		Robolectric.buildService(service, intent).create().startCommand(0, 1);
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			if (looper != Looper.getMainLooper()) {
				shadowOf(looper).idle();
			}
		}
	}

	/**
	 * The app's process starts afresh, as after Android ends it (e.g. when the app's data is cleared): the
	 * SDK's static state is gone.
	 */
	public static void newProcess() throws Exception {
		Field db = DBController.class.getDeclaredField("dbController");
		db.setAccessible(true);
		if (db.get(null) != null) {
			((DBController) db.get(null)).close();
		}
		for (Object[] field : new Object[][] {{DBController.class, "dbController", null},
				{DBController.class, "isSyncSetup", false}, {BSB.class, "mCurrentUser", null},
				{BSB.class, "mGCMRegId", null}, {DeviceSocialNetwork.class, "deviceNetwork", null},
				{GCM.class, "gcmMessageListener", null}, {GamesSDKInit.class, "loginClass", null},
				{GamesSDKInit.class, "phoneLoginClass", null}, {GamesSDKInit.class, "logStats", null},
				{StorageFactory.class, "userGameStorage", null}, {StorageFactory.class, "statsStorage", null},
				{StorageFactory.class, "gameCommonStorage", null}}) {
			Field f = ((Class<?>) field[0]).getDeclaredField((String) field[1]);
			f.setAccessible(true);
			f.set(null, field[2]);
		}
	}

	/** The user clears the app's data: its databases and preferences are gone, and so is its process. */
	public static void clearAppData(Context context) throws Exception {
		newProcess();
		for (String database : context.databaseList()) {
			context.deleteDatabase(database);
		}
		File prefs = new File(context.getApplicationInfo().dataDir, "shared_prefs");
		String[] names = prefs.list();
		for (String name : names == null ? new String[0] : names) {
			context.getSharedPreferences(name.replaceFirst("\\.xml$", ""), Context.MODE_PRIVATE).edit().clear().commit();
		}
	}

	/**
	 * Gives the app a signing certificate and registers it with the promo server for a game: the promo
	 * engines' cipher key is the certificate's hash followed by the game's secret, which the server keeps.
	 */
	public static void registerPromoApp(Context context, String gameId) throws Exception {
		byte[] certificate = "stand-in signing certificate".getBytes("UTF-8");
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
				new android.content.pm.Signature[] {new android.content.pm.Signature(certificate)};
		get("http://promo.example/stub/promo/app?gameId=" + gameId + "&certificate="
				+ URLEncoder.encode(java.util.Base64.getEncoder().encodeToString(certificate), "UTF-8"));
	}
}
