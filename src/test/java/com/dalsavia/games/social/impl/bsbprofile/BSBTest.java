package com.dalsavia.games.social.impl.bsbprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.dalsavia.games.StandIns;
import com.dalsavia.games.social.exceptions.IllegalLoginStateException;
import com.unity3d.player.UnityPlayerActivity;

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
		StandIns.setDeviceIds(activity, null, null, null);
		StandIns.Told told = new StandIns.Told();

		assertFalse(new BSB(activity, told).login());

		assertEquals("[onError]", told.calls.toString());
		assertTrue(told.error instanceof IllegalLoginStateException);
	}

	@Test
	public void currentUserBeforeLoginIsRefused() throws Exception {
		StandIns.setDeviceIds(activity, "356938035643810", null, null);
		try {
			new BSB(activity, new StandIns.Told()).getCurrentUser();
			fail();
		} catch (IllegalLoginStateException e) {
			assertEquals("BSB Login is not complete", e.getMessage());
		}
	}
}
