/*
 * Stand-in for the GCM client library's com.google.android.gcm.GCMRegistrar (gcm.jar), which also plays
 * GCM's own part of a registration. Only what the SDK calls.
 *
 * register makes the registration id from the sender ids, the package, the device's ANDROID_ID and a
 * count of registrations, keeps it in the "com.google.android.gcm" preferences, and answers as GCM does:
 * a com.google.android.c2dm.intent.REGISTRATION broadcast to the app's package (category = package) with
 * extra registration_id. The manifest's GCM receiver (a GCMBroadcastReceiver) starts the app's GCM intent
 * service with it, which calls onRegistered. unregister drops the kept id at once and answers the same way
 * with extra unregistered (holding the dropped id), which becomes onUnregistered. Android runs a started
 * service only when something drives it: a run idles the main looper (the broadcast), then drives the
 * started service, as the host would.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class GCMRegistrar {

	static final String INTENT_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String INTENT_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String PERMISSION_SEND = "com.google.android.c2dm.permission.SEND";

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String REG_ID = "regId";
	private static final String REGISTRATIONS = "registrations";
	private static final String ON_SERVER = "onServer";
	private static final String ON_SERVER_LIFESPAN = "onServerLifeSpan";
	private static final String ON_SERVER_EXPIRATION = "onServerExpirationTime";
	// a week, unless the app sets another lifespan
	private static final long DEFAULT_ON_SERVER_LIFESPAN = 1000L * 60 * 60 * 24 * 7;

	private GCMRegistrar() {
	}

	/** GCM needs Android 2.2 (API 8); GCM's own part is played by this class, so nothing else is needed. */
	public static void checkDevice(Context context) {
		if (Build.VERSION.SDK_INT < 8) {
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of "
					+ Build.VERSION.SDK_INT + ")");
		}
	}

	/**
	 * Throws IllegalStateException unless the manifest defines <package>.permission.C2D_MESSAGE and declares
	 * a receiver guarded by com.google.android.c2dm.permission.SEND for the REGISTRATION and RECEIVE intents.
	 */
	public static void checkManifest(Context context) {
		PackageManager packageManager = context.getPackageManager();
		String packageName = context.getPackageName();
		String permissionName = packageName + ".permission.C2D_MESSAGE";
		try {
			packageManager.getPermissionInfo(permissionName, 0);
		} catch (NameNotFoundException e) {
			throw new IllegalStateException("Application does not define permission " + permissionName);
		}
		PackageInfo packageInfo;
		try {
			packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_RECEIVERS);
		} catch (NameNotFoundException e) {
			throw new IllegalStateException("Could not get receivers for package " + packageName);
		}
		Set<String> allowedReceivers = new HashSet<String>();
		if (packageInfo.receivers != null) {
			for (ActivityInfo receiver : packageInfo.receivers) {
				if (PERMISSION_SEND.equals(receiver.permission)) {
					allowedReceivers.add(receiver.name);
				}
			}
		}
		if (allowedReceivers.isEmpty()) {
			throw new IllegalStateException("No receiver allowed to receive " + PERMISSION_SEND);
		}
		checkReceiver(context, allowedReceivers, INTENT_REGISTRATION);
		checkReceiver(context, allowedReceivers, INTENT_RECEIVE);
	}

	private static void checkReceiver(Context context, Set<String> allowedReceivers, String action) {
		Intent intent = new Intent(action);
		intent.setPackage(context.getPackageName());
		List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
		if (receivers.isEmpty()) {
			throw new IllegalStateException("No receivers for action " + action);
		}
		for (ResolveInfo receiver : receivers) {
			if (!allowedReceivers.contains(receiver.activityInfo.name)) {
				throw new IllegalStateException("Receiver " + receiver.activityInfo.name
						+ " is not set with permission " + PERMISSION_SEND);
			}
		}
	}

	/** The kept registration id, or "" when the app is not registered. */
	public static String getRegistrationId(Context context) {
		// There is no app-version check here; gcm.jar returns "" once the app's version code
		// changes.
		return getPreferences(context).getString(REG_ID, "");
	}

	public static boolean isRegistered(Context context) {
		return getRegistrationId(context).length() > 0;
	}

	public static void register(Context context, String... senderIds) {
		SharedPreferences prefs = getPreferences(context);
		int registrations = prefs.getInt(REGISTRATIONS, 0) + 1;
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		String regId = TextUtils.join(",", senderIds) + ":" + context.getPackageName() + ":" + androidId + ":"
				+ registrations;
		// The id is kept before the answer is delivered, so isRegistered is true at once; gcm.jar
		// keeps it only when the answer arrives.
		prefs.edit().putString(REG_ID, regId).putInt(REGISTRATIONS, registrations).commit();

		Intent answer = answer(context);
		answer.putExtra("registration_id", regId);
		context.sendBroadcast(answer);
	}

	public static void unregister(Context context) {
		String regId = getRegistrationId(context);
		getPreferences(context).edit().remove(REG_ID).commit();

		Intent answer = answer(context);
		answer.putExtra("unregistered", regId);
		context.sendBroadcast(answer);
	}

	public static void setRegisterOnServerLifespan(Context context, long lifespan) {
		getPreferences(context).edit().putLong(ON_SERVER_LIFESPAN, lifespan).commit();
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		SharedPreferences prefs = getPreferences(context);
		long expirationTime = System.currentTimeMillis() + prefs.getLong(ON_SERVER_LIFESPAN, DEFAULT_ON_SERVER_LIFESPAN);
		prefs.edit().putBoolean(ON_SERVER, flag).putLong(ON_SERVER_EXPIRATION, expirationTime).commit();
	}

	/** The stand-in registers no receiver and holds no wake lock, so there is nothing to release. */
	public static void onDestroy(Context context) {
	}

	/** GCM's answer to a registration request, addressed to the app's GCM receiver. */
	private static Intent answer(Context context) {
		Intent intent = new Intent(INTENT_REGISTRATION);
		intent.setPackage(context.getPackageName());
		intent.addCategory(context.getPackageName());
		return intent;
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
