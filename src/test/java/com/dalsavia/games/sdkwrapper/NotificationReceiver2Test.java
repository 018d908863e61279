/*
 * Checks how a GCM push becomes a notification. push hands an intent to GCMService and then drains
 * every looper, so the broadcast it sends reaches the receiver and any posted work runs. message
 * builds the push intent from alternating key and value pairs. shows asserts that exactly one
 * notification is showing, with the expected title, text and ticker, and opens returns the
 * activity intent it launches. The message_type extra picks the branch: GENERIC_NOTI, X_PROMO,
 * CUSTOM and a newer VR_UPDATE post a notification, while a missing or lowercase type posts
 * nothing. The last test calls the gcm package's NotificationReceiver2 directly with the same
 * intents.
 */
package com.dalsavia.games.sdkwrapper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dalsavia.games.social.gcmclient.GCM;
import com.dalsavia.games.social.gcmclient.GCMError;
import com.dalsavia.games.social.gcmclient.GCMMessageListener;
import com.dalsavia.games.social.gcmclient.GCMService;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationReceiver2Test {

	/**
	 * The update tests set this package's versionCode to 3 and compare each pushed version_update
	 * against it.
	 */
	static final String PACKAGE = "com.dalsavia.games.magictemple2";

	Activity activity;

	/** Starts the game and records its activity as GamesSDKInit does. */
	@Before
	public void startGame() {
		activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		// The tests that open the game expect this recorded class as the content intent's
		// component.
		activity.getSharedPreferences("GamesSDKUnityWrapper", Context.MODE_PRIVATE).edit()
				.putString("activityClassName", activity.getClass().getName()).commit();
	}

	/** A push message with the given extras, as GCM hands it over. */
	static Intent message(String... extras) {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		// Extras alternate key and value; an odd count throws ArrayIndexOutOfBoundsException when
		// it reads the value after the last key.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return intent;
	}

	/** Hands GCMService a message as GCM does and lets its broadcast reach the receiver. */
	static void push(String... extras) {
		// Robolectric's create and startCommand run the service's handling once, without the
		// system.
		Robolectric.buildService(GCMService.class, message(extras)).create().startCommand(0, 1);
		// Idling every looper lets work posted to background threads run, and the main looper goes
		// last so the resulting broadcast and notification land.
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			shadowOf(looper).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	List<Notification> posted() {
		return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
	}

	/** The only notification showing, after checking what it says. */
	Notification shows(String title, String text) {
		// Requiring exactly one notification shows whether a second push replaced the first or
		// added another.
		assertEquals(1, posted().size());
		Notification notification = posted().get(0);
		assertEquals(title, notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(text, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(text, notification.tickerText.toString());
		return notification;
	}

	static Intent opens(Notification notification) {
		// The content intent must be an activity PendingIntent; the saved intent is what it
		// starts.
		assertTrue(shadowOf(notification.contentIntent).isActivity());
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	@Test
	public void genericPushShowsTitleAndTextAndOpensTheGame() {
		push("message_type", "GENERIC_NOTI", "title", "Weekend sale", "message", "Gems at half price");

		Notification notification = shows("Weekend sale", "Gems at half price");
		// GENERIC_NOTI also puts the message into the big text style.
		assertEquals("Gems at half price",
				notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		assertEquals(UnityPlayerActivity.class.getName(), opens(notification).getComponent().getClassName());
	}

	@Test
	public void pushWithoutExtrasReachesTheListenerAndPostsNothing() {
		final List<Intent> received = new ArrayList<Intent>();
		// The listener is a static field on GCM, so the finally block resets it even if push
		// throws, keeping it out of later tests.
		GCM.gcmMessageListener = new GCMMessageListener() {
			public void onMessageReceived(Context context, Intent intent) {
				received.add(intent);
			}

			public void onMessageDeleted(Context context, int total) {
			}

			public void onError(Context context, GCMError error) {
			}
		};
		try {
			push();
		} finally {
			GCM.gcmMessageListener = null;
		}
		// A push with no extras still reaches the listener exactly once and posts nothing.
		assertEquals(1, received.size());
		assertTrue(posted().isEmpty());
	}

	@Test
	public void crossPromoPushOpensTheStoreForThePackage() {
		push("message_type", "X_PROMO", "title", "New game", "message", "Try our racer",
				"cross_promo_package", "com.example.racer");

		Intent intent = opens(shows("New game", "Try our racer"));
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.example.racer", intent.getDataString());
	}

	@Test
	public void customPushesAreShownAndKeptForTheGameOnce() {
		push("message_type", "CUSTOM", "title", "Gift", "message", "A gift is waiting", "custom_message", "gift:10");
		// This push has no title, so the app name is used. Both custom_message values are appended
		// to the notification pref in arrival order, joined by ;.
		push("message_type", "CUSTOM", "message", "Another gift", "custom_message", "gift:20");

		Notification notification = shows("Magic Temple 2", "Another gift");
		assertEquals(UnityPlayerActivity.class.getName(), opens(notification).getComponent().getClassName());
		assertEquals("gift:10;gift:20", activity.getSharedPreferences("GamesSDKUnityWrapper", Context.MODE_PRIVATE)
				.getString("notification", ""));

		UnityPlayer.clearMessages();
		// setContext hands the static SDK the activity. The first getCustomNotification sends the
		// stored list to Unity and the second sends nothing, so the list is handed over once.
		GamesSDKInit.setContext(activity);
		GamesSDKInit.getCustomNotification();
		GamesSDKInit.getCustomNotification();
		assertEquals(1, UnityPlayer.getMessages().size());
		assertArrayEquals(new String[] {"GamesSDK", "onNotification", "gift:10;gift:20"},
				UnityPlayer.getMessages().get(0));
	}

	@Test
	public void newerVersionPushOpensTheStoreForTheGame() {
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(PACKAGE).versionCode = 3;
		// Pushed version 4 is above the installed 3, so a store notification is posted.
		push("message_type", "VR_UPDATE", "version_update", "4");

		Intent intent = opens(shows("Magic Temple 2",
				"A new version of Magic Temple 2 is available. Click here to update"));
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The store link carries a URL-encoded referrer with utm_source=msgpush and
		// utm_medium=update.
		assertEquals("market://details?id=" + PACKAGE + "&referrer=utm_source%3Dmsgpush%26utm_medium%3Dupdate",
				intent.getDataString());
	}

	@Test
	public void olderVersionPushPostsNothing() {
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(PACKAGE).versionCode = 3;
		// Pushed version 2 is below the installed 3, so nothing is posted even though a message is
		// given.
		push("message_type", "VR_UPDATE", "version_update", "2", "message", "Update now");

		assertTrue(posted().isEmpty());
	}

	@Test
	public void pushesWithoutAKnownTypeOrAVersionPostNothing() {
		// The four cases are no type, a lowercase type, VR_UPDATE without a version, and the
		// non-integer version 4.1.
		push("message", "Hello");
		push("message_type", "generic_noti", "message", "Hello");
		push("message_type", "VR_UPDATE", "message", "Update now");
		push("message_type", "VR_UPDATE", "version_update", "4.1", "message", "Update now");

		assertTrue(posted().isEmpty());
	}

	@Test
	public void theGcmPackagesReceiverSkipsUnknownMessagesAndShowsAnUpdateWithoutTitleOrText() {
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(PACKAGE).versionCode = 3;
		com.dalsavia.games.sdkwrapper.gcm.NotificationReceiver2 receiver =
				new com.dalsavia.games.sdkwrapper.gcm.NotificationReceiver2();
		// Called directly, without GCMService, the same unknown or incomplete messages post
		// nothing.
		receiver.onReceive(activity, message("message", "Hello"));
		receiver.onReceive(activity, message("message_type", "generic_noti"));
		receiver.onReceive(activity, message("message_type", "VR_UPDATE"));
		assertTrue(posted().isEmpty());

		// A valid update with no title or message extras still shows the default title and text.
		receiver.onReceive(activity, message("message_type", "VR_UPDATE", "version_update", "4"));
		shows("Magic Temple 2", "A new version of Magic Temple 2 is available. Click here to update");
	}
}
