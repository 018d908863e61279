package com.dalsavia.games.social.impl.bsbprofile;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.dalsavia.games.StandIns;
import com.dalsavia.games.social.userstorage.UserStorageToken;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RefreshTokenServiceTest {

	@Test
	public void anOldTokenIsRegisteredAgainAndMergedIntoEachDeviceNidsTokens() throws Exception {
		StandIns.newProcess();
		Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		StandIns.setDeviceIds(activity, "356938035643811", "a4:5e:60:e8:1f:02", "5c1d2a3b4e5f6072");
		BSBProfileUser user = BSBTest.logIn(activity, new BSBTest.Told());
		// another game on the device keeps its own token under the same device nid
		new UserStorageToken(BSBTest.STORE + "/api").storeTokens(Collections.singletonMap(
				"IMEI|356938035643811", Arrays.asList("IMEI|999999999999|other-game-registration")));
		long fiveDaysAgo = System.currentTimeMillis() - 5L * 24 * 60 * 60 * 1000;
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putLong("gcm_token_timestamp", fiveDaysAgo)
				.commit();

		StandIns.runService(RefreshTokenService.class, new Intent(activity, RefreshTokenService.class)
				.putExtra(RefreshTokenService.REFRESH_TOKEN, user.getNid()));
		StandIns.runGcmService(activity); // the old registration dropped
		StandIns.runGcmService(activity); // the new one

		String regId = "123456789012:" + activity.getPackageName() + ":5c1d2a3b4e5f6072:2";
		assertEquals("{\"U_IMEI|356938035643811.token\":\"[IMEI|123456789012|" + regId
				+ ", IMEI|999999999999|other-game-registration]\"}",
				StandIns.get(BSBTest.STORE + "/stub/user?key=U_IMEI%7C356938035643811.token"));
		assertEquals("{\"U_MAC|a4:5e:60:e8:1f:02.token\":\"[MAC|123456789012|" + regId + "]\"}",
				StandIns.get(BSBTest.STORE + "/stub/user?key=U_MAC%7Ca4:5e:60:e8:1f:02.token"));
	}
}
