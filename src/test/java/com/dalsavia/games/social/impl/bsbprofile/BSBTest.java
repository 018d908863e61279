package com.dalsavia.games.social.impl.bsbprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.dalsavia.games.StandIns;
import com.dalsavia.games.social.SocialNetwork;
import com.dalsavia.games.social.SocialNetworkListener;
import com.dalsavia.games.social.exceptions.IllegalLoginStateException;
import com.dalsavia.games.storage.UserStorage;
import com.unity3d.player.UnityPlayerActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BSBTest {

	static final String STORE = "http://dev-web-001.games-backend.example";

	/** What a network tells its listener, in order. */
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

	Activity activity;

	@Before
	public void startApp() throws Exception {
		StandIns.newProcess();
		activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
	}

	/** Logs in, has GCM answer, and returns the player as the game's login does. */
	static BSBProfileUser logIn(Activity activity, Told told) throws Exception {
		BSB bsb = new BSB(activity, told);
		assertTrue(bsb.login());
		StandIns.runGcmService(activity);
		assertEquals("[onLogin]", told.calls.toString());
		return (BSBProfileUser) bsb.getCurrentUser();
	}

	@Test
	public void loginGetsAPlayerIdThatTheSameDeviceGetsBackAfterItsDataIsCleared() throws Exception {
		StandIns.setDeviceIds(activity, "356938035643809", "a4:5e:60:e8:1f:01", "5c1d2a3b4e5f6071");

		BSBProfileUser user = logIn(activity, new Told());
		assertTrue(user.getNid().startsWith("BSB|"));
		user.setFirstName("Asha");
		user.store(activity);
		assertEquals("Asha", new UserStorage(activity).get(user.getNid()).getFirstName());
		String regId = "123456789012:" + activity.getPackageName() + ":5c1d2a3b4e5f6071:1";
		assertEquals("{\"U_IMEI|356938035643809.token\":\"[IMEI|123456789012|" + regId + "]\"}",
				StandIns.get(STORE + "/stub/user?key=U_IMEI%7C356938035643809.token"));

		StandIns.clearAppData(activity);
		assertNull(new UserStorage(activity).getNid("BSB"));
		assertEquals(user.getNid(), logIn(activity, new Told()).getNid());
	}

	@Test
	public void aDeviceWithNoIdAtAllGetsAnError() throws Exception {
		StandIns.setDeviceIds(activity, null, null, null);
		Told told = new Told();

		assertFalse(new BSB(activity, told).login());

		assertEquals("[onError]", told.calls.toString());
		assertTrue(told.error instanceof IllegalLoginStateException);
	}

	@Test
	public void currentUserBeforeLoginIsRefused() throws Exception {
		StandIns.setDeviceIds(activity, "356938035643810", null, null);
		try {
			new BSB(activity, new Told()).getCurrentUser();
			fail();
		} catch (IllegalLoginStateException e) {
			assertEquals("BSB Login is not complete", e.getMessage());
		}
	}
}
