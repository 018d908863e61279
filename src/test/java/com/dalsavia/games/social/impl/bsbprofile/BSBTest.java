/*
 * Robolectric tests for BSB login, token refresh, user lookup and the current-user check, each run
 * against a UnityPlayerActivity that startApp builds after StandIns.newProcess. Device ids are set
 * through StandIns.setDeviceIds before a BSB is made. A StandIns.Told records callback names in
 * order, so each test compares the whole sequence.
 */
package com.dalsavia.games.social.impl.bsbprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionInfo;

import com.dalsavia.games.StandIns;
import com.dalsavia.games.social.SocialUser;
import com.dalsavia.games.social.exceptions.IllegalLoginStateException;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BSBTest {

	Activity activity;

	@Before
	public void startApp() throws Exception {
		StandIns.newProcess();
		activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
	}

	@Test
	public void aDeviceWithNoIdAtAllGetsAnError() throws Exception {
		// With all three ids null, login fails at once: it returns false and reports exactly one
		// onError carrying IllegalLoginStateException.
		StandIns.setDeviceIds(activity, null, null, null);
		StandIns.Told told = new StandIns.Told();

		assertFalse(new BSB(activity, told).login());

		assertEquals("[onError]", told.calls.toString());
		assertTrue(told.error instanceof IllegalLoginStateException);
	}

	@Test
	public void aLoginAfterAFailedRefreshIsReportedAsALogin() throws Exception {
		StandIns.setDeviceIds(activity, "356938035643810", null, null);
		StandIns.Told told = new StandIns.Told();
		BSB bsb = new BSB(activity, told);
		// the refresh's registration fails: GCM finds no C2D_MESSAGE permission in the app
		PackageInfo app = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
		// The array is kept so it can be put back before login; otherwise the login's registration
		// would fail the same way.
		PermissionInfo[] permissions = app.permissions;
		app.permissions = null;
		assertTrue(bsb.refreshToken());
		// refreshToken returns true before its failure arrives, so the test waits for onError
		// instead of asserting at once.
		StandIns.await(() -> told.calls.contains("onError"));
		app.permissions = permissions;

		assertTrue(bsb.login());
		// The login is recorded only after the GCM service runs, and it appears as onLogin after
		// the refresh's onError.
		StandIns.runGcmService(activity);
		assertEquals("[onError, onLogin]", told.calls.toString());
	}

	@Test
	public void usersLookedUpByIdLeaveNoWorkerThreadBehind() throws Exception {
		StandIns.awaitServer();
		String player = StandIns.newPlayer();
		// The pool's thread count is sampled before the lookup, and the test passes only when the
		// count returns to this value.
		long before = StandIns.poolThreads();
		List<SocialUser> users = new BSB(activity, new StandIns.Told()).getUsers(Arrays.asList(player));
		assertEquals(player, users.get(0).getNid());
		StandIns.await(() -> StandIns.poolThreads() == before);
	}

	@Test
	public void currentUserBeforeLoginIsRefused() throws Exception {
		StandIns.setDeviceIds(activity, "356938035643810", null, null);
		try {
			// A device id is set, so the refusal comes from login not having run rather than from
			// missing ids.
			new BSB(activity, new StandIns.Told()).getCurrentUser();
			fail();
		} catch (IllegalLoginStateException e) {
			assertEquals("BSB Login is not complete", e.getMessage());
		}
	}
}
