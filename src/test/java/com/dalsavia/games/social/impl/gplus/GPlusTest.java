/*
 * Robolectric tests for the GPlus network against StandInPlus, which setUp seeds with a signed-in
 * person and two others before building a GPlus with a fixed GPlusConfig. The login helper calls
 * login and then idles the main looper, because the connection and the people load finish in
 * posted work. listener records the callbacks. Tests cover the current user, friends, logout, a
 * re-login with another account, a failed connection and posting a moment.
 */
package com.dalsavia.games.social.impl.gplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.dalsavia.games.StandIns;
import com.dalsavia.games.social.SocialUser;
import com.dalsavia.games.social.experimental.BSBGamesSDK;
import com.google.android.gms.plus.StandInPlus;
import com.google.android.gms.plus.model.moments.Moment;
import com.google.android.gms.plus.model.people.Person;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GPlusTest {


	final StandIns.Told listener = new StandIns.Told();

	GPlus plus;

	@Before
	public void setUp() {
		StandInPlus.clear();
		// Gender 0 is reported as male, the birthdate is passed through unchanged, and the email
		// given beside the person is returned by getEmail.
		StandInPlus.signIn(new Person("2001", "Kiran", null, "Shah", "kiran", "1991-07-09", 0, "https://example.com/kiran.png"), "kiran@example.com");
		StandInPlus.addPerson(new Person("2002", "Lata", null, "Menon", null, null, 1, null));
		StandInPlus.addPerson(new Person("2003", "Arun", null, "Pillai", null, null, null, null));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		plus = new GPlus(activity, listener, new GPlusConfig("client-id", "api-key", "project-id"));
	}

	void login() {
		assertTrue(plus.login());
		// Idling the main looper runs the posted callbacks; without it onLogin would not yet be
		// recorded.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void loginConnectsAndLoadsThePeopleBeforeReporting() {
		login();
		assertEquals(Arrays.asList("onLogin"), listener.calls);
		assertTrue(plus.isLoggedin());
	}

	@Test
	public void theSdkReportsItsGPlusLogin() throws Exception {
		new BSBGamesSDK(Robolectric.buildActivity(Activity.class).setup().get(), listener).doGPlusLogin();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("onLogin"), listener.calls);
	}

	@Test
	public void currentUserIsTheSignedInPerson() throws Exception {
		login();
		SocialUser me = plus.getCurrentUser();
		assertEquals("G+|2001", me.getNid());
		assertEquals("Kiran", me.getFirstName());
		assertEquals("male", me.getGender());
		assertEquals("kiran@example.com", me.getEmail());
		assertEquals("1991-07-09", me.getBirthdate());
		assertEquals("https://example.com/kiran.png", me.getImageUrl());
	}

	@Test
	public void friendsAreThePeopleVisibleToThem() {
		login();
		List<String> friends = plus.getFriends();
		// Sorted before comparing, because the test does not fix the order of the people.
		Collections.sort(friends);
		assertEquals(Arrays.asList("G+|2002", "G+|2003"), friends);
	}

	@Test
	public void logoutDisconnects() throws Exception {
		login();
		assertTrue(plus.logout());
		assertEquals(Arrays.asList("onLogin", "onLogout"), listener.calls);
		assertFalse(plus.isLoggedin());
		// After logout getCurrentUser answers null rather than throwing.
		assertNull(plus.getCurrentUser());
	}

	@Test
	public void aLoginAfterALogoutIsReportedWithTheNewAccountsFriends() {
		login();
		plus.logout();
		// The people are replaced with a new account between the logins, so the friends must be
		// reloaded rather than kept from the first login.
		StandInPlus.clear();
		StandInPlus.signIn(new Person("2004", "Nisha", null, "Kapoor", null, null, 1, null), "nisha@example.com");
		StandInPlus.addPerson(new Person("2005", "Omar", null, "Khan", null, null, 0, null));
		login();
		assertEquals(Arrays.asList("onLogin", "onLogout", "onLogin"), listener.calls);
		assertEquals(Arrays.asList("G+|2005"), plus.getFriends());
	}

	@Test
	public void aFailedConnectionTakesTheSpinnerDownAndIsReported() {
		// No signed-in person makes the connection fail.
		StandInPlus.signIn(null, null);
		login();
		assertEquals(Arrays.asList("onError"), listener.calls);
		// The progress dialog shown during login must be dismissed on the error path as well.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void storyIsWrittenAsAMoment() throws Exception {
		login();
		Bundle story = new Bundle();
		story.putString("id", "level-3");
		story.putString("name", "Level 3");
		story.putString("description", "Cleared the third temple");
		story.putString("imageUrl", "https://example.com/level3.png");
		story.putString("targetType", "http://schema.org/Thing");
		// storyType sets the moment type; id and description end up on the moment's target.
		story.putString("storyType", GPlusActivity.ADD.getUrl());
		plus.postStory(story);

		Moment moment = StandInPlus.getMoments().get(0);
		assertEquals(GPlusActivity.ADD.getUrl(), moment.getType());
		assertEquals("level-3", moment.getTarget().getId());
		assertEquals("Cleared the third temple", moment.getTarget().getDescription());
	}
}
