/*
 * Robolectric tests for the Facebook network against StandInGraph, which setUp seeds with three
 * users, two friendships of the signed-in user and one friend who uses the app. Most tests go
 * through loggedIn, which builds a Facebook asking for email and publish_actions and logs in.
 * listener records the SDK callbacks, while fbListener collects into results what postStory and
 * sendChallenge report. Some tests log out and build a second instance to show that data survives
 * in local storage.
 */
package com.dalsavia.games.social.impl.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.os.Bundle;

import com.dalsavia.games.StandIns;
import com.dalsavia.games.social.SocialUser;
import com.dalsavia.games.social.exceptions.ChallengeArgumentMissingException;
import com.dalsavia.games.social.exceptions.IllegalLoginStateException;
import com.dalsavia.games.social.exceptions.StoryArgumentMissingException;
import com.dalsavia.games.social.experimental.BSBGamesSDK;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.StandInGraph;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

	/**
	 * Filled by fbListener with a post or request id on success, or with the error and message
	 * joined by a space.
	 */
	final List<String> results = new ArrayList<String>();
	Activity activity;

	final StandIns.Told listener = new StandIns.Told();

	final FBListener fbListener = new FBListener() {
		public void onSuccess(String id) {
			results.add(id);
		}

		public void onError(FBError error, String message) {
			results.add(error + " " + message);
		}
	};

	@Before
	public void setUp() throws Exception {
		StandIns.newProcess();
		StandInGraph.clear();
		// The active session is cleared so each Facebook starts without a session opened by a
		// previous test.
		Session.setActiveSession(null);
		// Only the signed-in user has an email; of the two friends, only the one added as an app
		// user should come back from getAppFriends.
		StandInGraph.addUser("1001", "Asha", "K", "Rao", "asha.rao", "04/15/1990", "female", "asha@example.com");
		StandInGraph.addUser("1002", "Ravi", null, "Iyer", "ravi.iyer", "11/02/1988", "male", null);
		StandInGraph.addUser("1003", "Meera", null, "Das", "meera.das", "01/30/1992", "female", null);
		StandInGraph.addFriends("1001", "1002");
		StandInGraph.addFriends("1001", "1003");
		StandInGraph.addAppUser("1002");
		StandInGraph.signIn("1001");
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** The network configured from the BGS_facebook_* strings, asking for email and, to publish, publish_actions. */
	Facebook loggedIn() throws Exception {
		Facebook facebook = new Facebook(activity, listener, Arrays.asList(FacebookScope.FB_EMAIL, FacebookScope.FB_PUBLISH_ACTIONS));
		assertTrue(facebook.login());
		return facebook;
	}

	@Test
	public void loginOpensTheSessionForTheReadScopesAndPublishScopesAreGrantedOnRequest() throws Exception {
		Facebook facebook = loggedIn();
		assertEquals(Arrays.asList("onLogin"), listener.calls);
		assertTrue(facebook.isLoggedIn());
		// Login grants only the read scope; publish_actions waits for requestPublishPermissions,
		// which reports onNewPermission instead of onLogin.
		assertEquals(Arrays.asList("email"), Session.getActiveSession().getPermissions());
		assertFalse(facebook.hasPublishPermission());

		assertTrue(facebook.requestPublishPermissions());
		assertEquals(Arrays.asList("onLogin", "onNewPermission"), listener.calls);
		assertTrue(facebook.hasPublishPermission());
	}

	/** BSBGamesSDK logs in to BSB (the device's push registration) first, then to Facebook. */
	@Test
	public void theSdkLogsInToBsbThenFacebookAndReportsEachFailureOnce() throws Exception {
		StandIns.setDeviceIds(activity, null, null, null);
		BSBGamesSDK sdk = new BSBGamesSDK(activity, listener);
		List<FacebookScope> email = Arrays.asList(FacebookScope.FB_EMAIL);
		sdk.doFacebookLogin(email);
		// The BSB step fails for lack of device ids, so Facebook is not reached and only one
		// onError is recorded.
		assertEquals("There is no available device Ids", listener.error.getMessage());

		// the device's IMEI can be read now, but no one is signed in to Facebook
		StandIns.setDeviceIds(activity, "356938035643812", null, null);
		// With no graph user the Facebook step is cancelled; runGcmService is called before the
		// check so that the BSB step's service has run.
		StandInGraph.signIn(null);
		sdk.doFacebookLogin(email);
		StandIns.runGcmService(activity);
		assertTrue(listener.error instanceof FacebookOperationCanceledException);

		StandInGraph.signIn("1001");
		sdk.doFacebookLogin(email);
		// Two failures and then a success: each failed attempt adds exactly one onError.
		assertEquals(Arrays.asList("onError", "onError", "onLogin"), listener.calls);
		assertTrue(Session.getActiveSession().isOpened());
	}

	@Test
	public void currentUserComesFromTheGraphThenFromLocalStorage() throws Exception {
		SocialUser me = loggedIn().getCurrentUser();
		assertEquals("FB|1001", me.getNid());
		assertEquals("Asha", me.getFirstName());
		assertEquals("Rao", me.getLastName());
		assertEquals("asha.rao", me.getNickName());
		// The graph's month/day/year birthday is reported as year/month/day, and the image URL is
		// built from the bare user id.
		assertEquals("1990/04/15", me.getBirthdate());
		assertEquals("https://graph.facebook.com/1001/picture", me.getImageUrl());

		// logged out, a new instance finds the user where the first one stored it
		loggedIn().logout();
		// This instance never logs in, so getCurrentUser must answer from local storage, which
		// also holds the email.
		SocialUser stored = new Facebook(activity, listener, Arrays.asList(FacebookScope.FB_EMAIL)).getCurrentUser();
		assertEquals("FB|1001", stored.getNid());
		assertEquals("asha@example.com", stored.getEmail());
		assertEquals("1990/04/15", stored.getBirthdate());
	}

	@Test
	public void aBirthdayWithoutTheYearOrWithOnlyTheYearIsKeptAsGiven() throws Exception {
		// Partial birthdays are not reformatted: a month/day value and a bare year both come back
		// unchanged.
		for (String[] user : new String[][] {{"1004", "04/15"}, {"1005", "1990"}}) {
			// App data and the session are cleared on each pass so the second user is not answered
			// from what the first one stored.
			StandIns.clearAppData(activity);
			Session.setActiveSession(null);
			StandInGraph.addUser(user[0], "Nila", null, "Bose", null, user[1], "female", null);
			StandInGraph.signIn(user[0]);
			assertEquals(user[1], loggedIn().getCurrentUser().getBirthdate());
		}
	}

	@Test
	public void withNoSessionYetTheUserAndFriendsAreRefusedAndLogoutIsReported() throws Exception {
		Facebook facebook = new Facebook(activity, listener, Arrays.asList(FacebookScope.FB_EMAIL));
		try {
			facebook.getCurrentUser();
			fail();
		} catch (IllegalLoginStateException e) {
			assertEquals("Facebook Session is not open.", e.getMessage());
		}
		// Unlike getCurrentUser, the friend lists answer null without a session, and logout still
		// returns true and reports onLogout.
		assertNull(facebook.getFriends());
		assertNull(facebook.getAppFriends());
		assertTrue(facebook.logout());
		assertEquals(Arrays.asList("onLogout"), listener.calls);
	}

	@Test
	public void usersAndAppFriendsLeaveNoWorkerThreadBehind() throws Exception {
		Facebook facebook = loggedIn();
		long before = StandIns.poolThreads();
		// Both the users call and the app-friends call are measured against the same starting
		// thread count.
		assertEquals(2, facebook.getUsers(Arrays.asList("FB|1002", "FB|1003")).size());
		assertEquals(Arrays.asList("FB|1002"), facebook.getAppFriends());
		StandIns.await(() -> StandIns.poolThreads() == before);
	}

	@Test
	public void friendsAndUsersComeFromTheGraph() throws Exception {
		Facebook facebook = loggedIn();
		List<String> friends = facebook.getFriends();
		// Friend ids carry the FB| prefix and keep the order in which the friendships were added.
		assertEquals(Arrays.asList("FB|1002", "FB|1003"), friends);

		List<SocialUser> users = facebook.getUsers(friends);
		assertEquals(2, users.size());
		assertEquals("Ravi", users.get(0).getFirstName());
		assertEquals("male", users.get(0).getGender());
		assertEquals("Das", users.get(1).getLastName());

		assertEquals(Arrays.asList("FB|1002"), facebook.getAppFriends());

		// logged out, the users are found where getUsers stored them
		facebook.logout();
		// This instance is not logged in, so the user must come from the local copy that getUsers
		// wrote.
		assertEquals("Ravi", new Facebook(activity, listener, Arrays.asList(FacebookScope.FB_EMAIL)).getUsers(friends).get(0).getFirstName());
	}

	@Test
	public void storyIsPostedAsAnOpenGraphAction() throws Exception {
		Facebook facebook = loggedIn();
		facebook.requestPublishPermissions();
		facebook.setFBListener(fbListener);
		Bundle story = new Bundle();
		story.putString("action", "win");
		story.putString("level", "http://example.com/levels/3");
		// The action becomes the path under me/ in the app's namespace, the other keys go along as
		// parameters, and the post id reaches onSuccess.
		facebook.postStory(story);

		Bundle posted = StandInGraph.getPosts().get(0);
		assertEquals("me/magictemple:win", posted.getString("path"));
		assertEquals("http://example.com/levels/3", posted.getString("level"));
		assertEquals(Arrays.asList(posted.getString("id")), results);
	}

	@Test(expected = StoryArgumentMissingException.class)
	public void storyWithoutAnActionIsRefused() throws Exception {
		Facebook facebook = loggedIn();
		facebook.setFBListener(fbListener);
		// A bundle without an action throws before anything is posted.
		facebook.postStory(new Bundle());
	}

	@Test
	public void challengeIsSentAsAnAppRequest() throws Exception {
		Facebook facebook = loggedIn();
		facebook.setFBListener(fbListener);
		Bundle challenge = new Bundle();
		challenge.putString("message", "Beat my score");
		challenge.putString("to", "1002");
		facebook.sendChallenge(challenge);

		Bundle sent = StandInGraph.getRequests().get(0);
		assertEquals("Beat my score", sent.getString("message"));
		// onSuccess receives the request id that the graph assigned.
		assertEquals(Arrays.asList(sent.getString("request")), results);
	}

	@Test(expected = ChallengeArgumentMissingException.class)
	public void challengeWithoutAListenerIsRefused() throws Exception {
		// setFBListener is not called before sendChallenge here.
		loggedIn().sendChallenge(new Bundle());
	}

	@Test
	public void logoutClosesTheSession() throws Exception {
		Facebook facebook = loggedIn();
		assertTrue(facebook.logout());
		assertEquals(Arrays.asList("onLogin", "onLogout"), listener.calls);
		assertFalse(facebook.isLoggedIn());
		// After logout the active session is still set, but it is closed.
		assertTrue(Session.getActiveSession().isClosed());
	}
}
