package com.dalsavia.games;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.android.internal.telephony.GsmAlphabet;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.concurrent.Callable;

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

	public static boolean contains(Object[] array, Object item) {
		return Arrays.asList(array).contains(item);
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
