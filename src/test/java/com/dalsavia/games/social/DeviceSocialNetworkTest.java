package com.dalsavia.games.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionInfo;
import android.preference.PreferenceManager;

import com.dalsavia.games.StandIns;
import com.dalsavia.games.social.impl.imei.Imei;
import com.dalsavia.games.social.util.UserTokens;
import com.dalsavia.games.storage.UserStorage;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceSocialNetworkTest {

	@Test
	public void theImeiNetworkLogsInGivesItsUserRefreshesItsTokenAndLogsOut() throws Exception {
		StandIns.newProcess();
		Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		StandIns.setDeviceIds(activity, "356938035643812", "a4:5e:60:e8:1f:03", "5c1d2a3b4e5f6073");
		StandIns.Told told = new StandIns.Told();
		// The counter appended to this prefix is 1 after login and 2 after the first refresh.
		String regId = "123456789012:" + activity.getPackageName() + ":5c1d2a3b4e5f6073:";

		SocialNetwork network = DeviceSocialNetwork.getDeviceSocialNetwork(activity, told, "123456789012");
		assertTrue(network instanceof Imei);
		assertTrue(network.login());
		StandIns.runGcmService(activity);
		assertEquals("[onLogin]", told.calls.toString());

		SocialUser user = network.getCurrentUser();
		assertEquals("IMEI|356938035643812", user.getNid());
		// Each token has the form network|project|regId.
		assertEquals("[IMEI|123456789012|" + regId + "1]", user.getTokens().toString());
		// UserStorage keeps the nid under the network name IMEI.
		assertEquals(user.getNid(), new UserStorage(activity).getNid("IMEI"));

		long fiveDaysAgo = System.currentTimeMillis() - 5L * 24 * 60 * 60 * 1000;
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putLong("gcm_token_timestamp", fiveDaysAgo)
				.commit();
		// The backdated timestamp makes this refresh register again; its two GCM runs produce
		// onUpdateUser.
		assertTrue(((AbstractDeviceSocialNetwork) network).refreshToken());
		StandIns.runGcmService(activity);
		StandIns.runGcmService(activity);
		assertEquals("[onLogin, onUpdateUser]", told.calls.toString());
		assertEquals("[IMEI|123456789012|" + regId + "2]", network.getCurrentUser().getTokens().toString());

		assertTrue(network.logout());
		assertEquals("[onLogin, onUpdateUser, onLogout]", told.calls.toString());

		// a refresh whose registration fails on GCM's thread (the app's C2D_MESSAGE permission is missing), then a login
		PackageInfo app = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
		PermissionInfo[] permissions = app.permissions;
		app.permissions = null;
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putLong("gcm_token_timestamp", fiveDaysAgo)
				.commit();
		assertTrue(((AbstractDeviceSocialNetwork) network).refreshToken());
		// The failure is reported from another thread, so the test waits for the fourth callback.
		StandIns.await(() -> told.calls.size() == 4);
		// The permissions are restored before the next GCM run and login, so that login can
		// register.
		app.permissions = permissions;
		StandIns.runGcmService(activity);
		assertTrue(network.login());
		StandIns.runGcmService(activity);
		assertEquals("[onLogin, onUpdateUser, onLogout, onError, onLogin]", told.calls.toString());
	}

	@Test
	public void aTokenHoldingTheSeparatorIsReadBackWhole() {
		String token = UserTokens.getFormattedToken("APA91b|x9", "IMEI", "123456789012");
		// The | inside the token must not split it when it is read back.
		assertEquals("APA91b|x9", UserTokens.getToken(Arrays.asList(token), "IMEI", "123456789012"));
	}
}
