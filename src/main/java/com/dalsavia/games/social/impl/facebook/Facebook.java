/*
 * Wraps the Facebook Android SDK session behind the SocialNetwork interface: it logs in with read
 * permissions, asks for publish permissions, and fetches the current user, a list of users,
 * friends and friends who use the app. Login and permission requests finish asynchronously: the
 * SDK calls FBStatusCallback, which reports onLogin, onNewPermission or onError to the
 * SocialNetworkListener, and the host Activity must forward onActivityResult so the SDK flow can
 * complete. Data fetches try an in-memory field, then UserStorage, and only then run a Graph or
 * FQL request on a one-thread pool, blocking the caller until it returns and writing the result
 * back to storage. The session and config fields are static, so every instance shares them and
 * each constructor overwrites them. Story posts and challenges are handed to OpenGraphPost and
 * FBRequest, using the listener set through setFBListener.
 */
package com.dalsavia.games.social.impl.facebook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dalsavia.games.social.SocialNetwork;
import com.dalsavia.games.social.SocialNetworkID;
import com.dalsavia.games.social.SocialNetworkListener;
import com.dalsavia.games.social.SocialUser;
import com.dalsavia.games.social.SocialUserAttribute;
import com.dalsavia.games.social.exceptions.ChallengeArgumentMissingException;
import com.dalsavia.games.social.exceptions.IllegalLoginStateException;
import com.dalsavia.games.social.exceptions.IncompleteConfigException;
import com.dalsavia.games.social.exceptions.MethodNotSupportedException;
import com.dalsavia.games.social.exceptions.StoryArgumentMissingException;
import com.dalsavia.games.social.util.ConfigManager;
import com.dalsavia.games.social.util.Logger;
import com.dalsavia.games.social.util.UserKey;
import com.dalsavia.games.social.util.UserTokens;
import com.dalsavia.games.storage.StorageException;
import com.dalsavia.games.storage.StorageSpaceException;
import com.dalsavia.games.storage.UserStorage;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Facebook implements SocialNetwork {
	public static final String TAG = SocialNetworkID.SNID_FACEBOOK.getName();

	/**
	 * Static, so the most recently constructed instance decides the config that every instance
	 * uses, including FBStatusCallback.sessionOpened.
	 */
	private static FBConfig mFBConfig = null;
	/**
	 * Only getCurrentUser assigns this, and logout leaves it as it is, so a user fetched before
	 * logout is still returned afterwards.
	 */
	private SocialUser me = null;
	/**
	 * Friend NIDs cached by getFriends; null means they have not been fetched yet, or the last
	 * fetch failed.
	 */
	private List<String> friends = null;
	/**
	 * Required by postStory and sendChallenge, which throw when it is unset; postOG and challenge
	 * take their own listener instead.
	 */
	private FBListener mFBListener = null;
	private UserStorage mUserStorage = null;
	private Context mContext;
	private SocialNetworkListener mSNListener;
	/**
	 * Static and re-read from Session.getActiveSession() in the constructors and in isLoggedIn, so
	 * it follows the SDK's active session; login replaces it with a newly built one.
	 */
	private static Session mSession;

	private Session.OpenRequest mOpenRequest;

	/**
	 * Passed with the publish-permission request so the resulting Activity result can be routed
	 * back to the session through onActivityResult.
	 */
	private static final int REAUTH_ACTIVITY_CODE = 100;
	private static final String NETWORK_ID = SocialNetworkID.SNID_FACEBOOK.getName();

	/**
	 * Takes the config as given, without the blank checks the resource-based constructor makes.
	 */
	public Facebook(Context ct, SocialNetworkListener listener, FBConfig fbConfig) throws IncompleteConfigException {
		mSession = Session.getActiveSession();
		if (mSession != null)
			Log.d(TAG, "Constructor : " + mSession.getState().toString());

		mContext = ct;
		mSNListener = listener;

		mFBConfig = fbConfig;

		mUserStorage = new UserStorage(ct);
	}

	/**
	 * Reads app id, secret and namespace from app resources via ConfigManager; StringUtils.isBlank
	 * counts null, empty and whitespace-only values as missing, and any missing one throws before
	 * any field is set.
	 */
	public Facebook(Context ct, SocialNetworkListener listener, List<FacebookScope> permissions) throws IncompleteConfigException {

		final String fbAppId = ConfigManager.getString(ct, "BGS_facebook_app_id");
		final String fbAppSecrete = ConfigManager.getString(ct, "BGS_facebook_app_secret");
		final String fbAppNamespace = ConfigManager.getString(ct, "BGS_facebook_app_namespace");

		if (StringUtils.isBlank(fbAppId) || StringUtils.isBlank(fbAppSecrete) || StringUtils.isBlank(fbAppNamespace)) {
			throw new IncompleteConfigException("Facebook App Id or App Secrete or App Namespace is Missing");
		} else {
			mFBConfig = new FBConfig(fbAppId, fbAppSecrete, permissions);
			mFBConfig.setNamespace(fbAppNamespace);

			mSession = Session.getActiveSession();
			if (mSession != null)
				Log.d(TAG, "Constructor : " + mSession.getState().toString());

			mContext = ct;
			mSNListener = listener;

			mUserStorage = new UserStorage(ct);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// mContext must be an Activity for this cast, and mSession must be non-null; the SDK uses
		// the result to finish a pending login or reauthorization and then fires the status
		// callback.
		mSession.onActivityResult((Activity) mContext, requestCode, resultCode, data);
	}

	public boolean isLoggedIn() {
		// Refreshing mSession here is a side effect other methods rely on, since login and
		// hasPublishPermission call this before using mSession.
		mSession = Session.getActiveSession();
		if (mSession != null)
			Log.d(TAG, "Login session state : " + mSession.getState().toString());
		return (mSession != null && mSession.isOpened());
	}

	@Override
	public boolean login() {
		boolean result = false;
		// When already logged in, onLogin is reported synchronously and no SDK call is made.
		if (!isLoggedIn()) {
			// A leftover session that is not open is closed before a fresh one is built for the
			// configured app id.
			if ((mSession != null) && !mSession.isClosed()) {
				mSession.close();
			}

			mSession = new Session.Builder(mContext).setApplicationId(mFBConfig.getAPP_ID()).build();

			// request for read permissions
			mOpenRequest = new Session.OpenRequest((Activity) mContext);
			mOpenRequest = mOpenRequest.setPermissions(FacebookScope.toListOfString(mFBConfig.getReadPermissions()));

			// set login behaviour
			mOpenRequest = mOpenRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);

			// set callbacks for open session
			FBStatusCallback fbStatusCallback = new FBStatusCallback(this, mSNListener);

			mOpenRequest = mOpenRequest.setCallback(fbStatusCallback);
			// Registering the new session as active before opening it lets later isLoggedIn calls
			// see it through getActiveSession.
			Session.setActiveSession(mSession);

			try {
				Log.v(TAG, "Opening Session");
				mSession.openForRead(mOpenRequest);
				// True only means the open request started; success or failure arrives later
				// through FBStatusCallback.
				result = true;
			} catch (Exception e) {
				Log.v(TAG, "Excepotion in logging in : " + e.getMessage());
				// Synchronous failures go to the listener and make login return false.
				mSNListener.onError(Facebook.this, e);
				result = false;
			}
		} else {
			mSNListener.onLogin(this);
			result = true;
		}

		return result;
	}

	/**
	 * True only when logged in and every configured publish permission has been granted; a null or
	 * empty publish list returns false, even though nothing is missing.
	 */
	public boolean hasPublishPermission() {
		if (isLoggedIn()) {
			List<String> list = mSession.getPermissions();
			Log.i(TAG, "requestPublishPermissions permissions :" + list.toString());

			List<String> extra = FacebookScope.toListOfString(mFBConfig.getPublishPermissions());

			if ((extra != null) && !extra.isEmpty() && list.containsAll(extra)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Already-held permissions report onNewPermission at once; otherwise the SDK reauthorization
	 * is started and true means only that it began, with the outcome delivered through
	 * FBStatusCallback.
	 */
	public boolean requestPublishPermissions() {
		boolean result = false;
		if (!isLoggedIn()) {
			mSNListener.onError(Facebook.this, new Exception("User Not Logged in"));
			result = false;
		} else {

			if (hasPublishPermission()) {
				mSNListener.onNewPermission(this);
				result = true;
			} else {
				List<String> extra = FacebookScope.toListOfString(mFBConfig.getPublishPermissions());

				Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest((Activity) mContext, extra).setRequestCode(REAUTH_ACTIVITY_CODE)
						.setCallback(new FBStatusCallback(this, mSNListener));
				try {
					mSession.requestNewPublishPermissions(newPermissionsRequest);
					result = true;
				} catch (UnsupportedOperationException e) {
					e.printStackTrace();
					mSNListener.onError(Facebook.this, e);
					result = false;
				} catch (Exception e) {
					e.printStackTrace();
					mSNListener.onError(Facebook.this, e);
					result = false;
				}
			}

		}

		return result;
	}

	@Override
	public boolean logout() {
		// Only an open session is closed and its stored token cleared, but onLogout is reported
		// and true returned in every case.
		if (mSession != null && mSession.isOpened())
			mSession.closeAndClearTokenInformation();

		mSNListener.onLogout(Facebook.this);

		return true;
	}

	/**
	 * JSONObject.getString throws when the key is absent or maps to null, and a null json throws
	 * too; all of these are caught and yield null.
	 */
	private String getStringFromJson(JSONObject json, String key) {

		String value = null;
		try {
			value = json.getString(key);
		} catch (Exception e) {
			// missing or unreadable attribute yields null
		}

		return value;
	}

	/**
	 * Lower-cases with Locale.ENGLISH so the result does not depend on the device locale; a
	 * missing key still yields null because the exception skips the conversion.
	 */
	private String getStringFromJson(JSONObject json, String key, boolean isLower) {
		String value = null;
		try {
			value = json.getString(key);
			if (isLower) {
				value = value.toLowerCase(Locale.ENGLISH);
			}
		} catch (Exception e) {
			// missing or unreadable attribute yields null
		}

		return value;
	}

	/**
	 * Looks first in the in-memory field, then in storage under the stored NID, then asks the
	 * Graph API for "me"; IllegalLoginStateException is thrown only when both caches miss and the
	 * session is not open.
	 */
	@Override
	public SocialUser getCurrentUser() throws IllegalLoginStateException {

		SocialUser currentUser = null;

		if (me != null) {
			currentUser = me;
		} else {

			if (mUserStorage != null) {
				String nid = mUserStorage.getNid(NETWORK_ID);
				if (nid != null) {
					Logger.logi(TAG, "Returning Current User from local storage");
					currentUser = mUserStorage.get(nid);
					// Returns without setting me, so every call reads storage again until a
					// network fetch has filled the field.
					return currentUser;
				}
			}

			if (mSession == null || !mSession.isOpened()) {
				throw new IllegalLoginStateException("Facebook Session is not open.");
			}

			// The request runs on a worker thread, but future.get() blocks the calling thread
			// until it finishes, so this call is not asynchronous. The pool is shut down once the
			// request is submitted, so its thread ends with the request.
			ExecutorService pool = Executors.newFixedThreadPool(1);
			final Facebook facebook = this;

			Future<SocialUser> future = pool.submit(new Callable<SocialUser>() {

				@Override
				public SocialUser call() throws Exception {
					SocialUser currentUser = null;
					Request request = new Request(mSession, "me");
					Response response = Request.executeAndWait(request);
					// Null when the response carries no graph object, and that case is only
					// logged.
					GraphUser user = response.getGraphObjectAs(GraphUser.class);

					if (user != null) {
						Log.v(TAG, "Fetched current user is not null");

						JSONObject userJson = user.getInnerJSONObject();
						Log.i(TAG, userJson.toString());
						
						String id = getStringFromJson(userJson, "id");
						// The NID pairs the raw Facebook id with the network id through UserKey;
						// getUsers reverses this with getUserIdFromUserNid.
						String userNid = UserKey.getUserNidFromUserId(id, NETWORK_ID);
						String fname = user.getFirstName();
						String mname = user.getMiddleName();
						String lname = user.getLastName();
						String birthdate = getStringFromJson(userJson, "birthday");
						String nick = user.getUsername();
						String email = getStringFromJson(userJson, "email");
						String gender = getStringFromJson(userJson, "gender");
						String imageUrl = getImageUrl(id);
						List<String> listToken = new ArrayList<String>();
						// getToken reads the session from this worker thread and gives null if the
						// session closed meanwhile.
						listToken.add(facebook.getToken());

						Map<SocialUserAttribute, Object> userAttributes = new HashMap<SocialUserAttribute, Object>();
						userAttributes.put(SocialUserAttribute.USER_FNAME, fname);
						userAttributes.put(SocialUserAttribute.USER_MNAME, mname);
						userAttributes.put(SocialUserAttribute.USER_LNAME, lname);
						userAttributes.put(SocialUserAttribute.USER_GENDER, gender);
						userAttributes.put(SocialUserAttribute.USER_EMAIL, email);
						userAttributes.put(SocialUserAttribute.USER_BIRTHDATE, birthdate);
						userAttributes.put(SocialUserAttribute.USER_NICK, nick);
						userAttributes.put(SocialUserAttribute.USER_NID, userNid);
						// Friends start as an empty list; getFriends fetches them separately.
						userAttributes.put(SocialUserAttribute.USER_FRIENDS, new ArrayList<String>());
						userAttributes.put(SocialUserAttribute.USER_TOKEN, listToken);
						userAttributes.put(SocialUserAttribute.USER_IMAGE_URL, imageUrl);

						currentUser = getUser(userNid, userAttributes);
					} else {
						Log.v(TAG, "Response was: " + response.toString());
						Log.v(TAG, "Fetched current user is null");
					}
					return currentUser;
				}
			});
			pool.shutdown();

			try {
				// ExecutionException wraps anything thrown inside call(), so both failure paths
				// leave the user null.
				currentUser = future.get();

				if (currentUser == null) {
					Log.v(TAG, "Current User is null");
				}
			} catch (InterruptedException e) {
				currentUser = null;
				e.printStackTrace();
			} catch (ExecutionException e) {
				currentUser = null;
				e.printStackTrace();
			}

			// A null result is cached too, but the me != null test above means a later call still
			// retries.
			me = currentUser;

			if (mUserStorage != null) {
				try {
					// Storage errors are only logged; the fetched user is still returned.
					mUserStorage.set(currentUser);
				} catch (StorageException e) {
					e.printStackTrace();
				} catch (StorageSpaceException e) {
					e.printStackTrace();
				}
			}
		}

		return currentUser;
	}

	/**
	 * Storage is used only when it returns a non-empty list; otherwise all ids go into one FQL
	 * query, and this path needs only a non-null session, not an open one.
	 */
	@Override
	public List<SocialUser> getUsers(final List<String> ids) {
		List<SocialUser> users = null;

		if (mUserStorage != null) {
			users = mUserStorage.getFriends(ids);
			if (users != null && !users.isEmpty()) {
				Logger.logi(TAG, "Returning Users from local storage");
				return users;
			}
		}

		if (mSession == null) {
			return null;
		} else {

			ExecutorService pool = Executors.newFixedThreadPool(1);
			Future<List<SocialUser>> future = pool.submit(new Callable<List<SocialUser>>() {

				@SuppressLint("DefaultLocale")
				@Override
				public List<SocialUser> call() throws Exception {

					StringBuilder fbIdsString = new StringBuilder();

					// Example: NIDs whose raw ids are 11 and 22 build "11,22," and the trim below
					// leaves "11,22"; an empty id list leaves the query with "uid in (  )".
					for (String s : ids) {
						String fbId = UserKey.getUserIdFromUserNid(s);
						fbIdsString.append(fbId).append(",");
					}

					String idsAsString = "";
					if (fbIdsString.length() > 0) {
						idsAsString = fbIdsString.substring(0, fbIdsString.length() - 1);
					}

					final String fqlQuery = new StringBuilder("select uid, first_name, last_name, middle_name,username,sex,email").append(" from user where uid in ( ")
							.append(idsAsString).append(" )").toString();
					Bundle params = new Bundle();
					params.putString("q", fqlQuery);
					Request fqlRequest = new Request(mSession, "/fql", params, HttpMethod.GET);
					Response response = Request.executeAndWait(fqlRequest);

					List<SocialUser> users = new ArrayList<SocialUser>();

					if (response != null) {
						GraphObject friends = response.getGraphObjectAs(GraphObject.class);

						JSONObject json = friends.getInnerJSONObject();

						JSONArray jsonArray = json.getJSONArray("data");

						for (int i = 0; i < jsonArray.length(); i++) {

							JSONObject userJson = jsonArray.getJSONObject(i);

							String id = getStringFromJson(userJson, "uid");
							String userNid = UserKey.getUserNidFromUserId(id, NETWORK_ID);
							String fname = getStringFromJson(userJson, "first_name");
							String mname = getStringFromJson(userJson, "middle_name");
							String lname = getStringFromJson(userJson, "last_name");
							// The FQL "sex" field supplies gender, lower-cased so it reads the
							// same whatever the locale.
							String gender = getStringFromJson(userJson, "sex", true);
							String nick = getStringFromJson(userJson, "username");
							String email = getStringFromJson(userJson, "email");
							String imageUrl = getImageUrl(id);

							Map<SocialUserAttribute, Object> userAttributes = new HashMap<SocialUserAttribute, Object>();
							userAttributes.put(SocialUserAttribute.USER_FNAME, fname);
							userAttributes.put(SocialUserAttribute.USER_MNAME, mname);
							userAttributes.put(SocialUserAttribute.USER_LNAME, lname);
							userAttributes.put(SocialUserAttribute.USER_GENDER, gender);
							userAttributes.put(SocialUserAttribute.USER_EMAIL, email);
							userAttributes.put(SocialUserAttribute.USER_NICK, nick);
							userAttributes.put(SocialUserAttribute.USER_NID, userNid);
							userAttributes.put(SocialUserAttribute.USER_IMAGE_URL, imageUrl);

							// Birthdate, friends, token and aliases are not set here, so FBUser
							// receives null for them.
							users.add(Facebook.getUser(userNid, userAttributes));
						}
					}

					return users;
				}
			});
			pool.shutdown();

			try {
				users = future.get();
			} catch (Exception e) {
				e.printStackTrace();
				users = new ArrayList<SocialUser>();
			}

		}

		if (mUserStorage != null) {
			// The list handed to storage is never null here, because the null-session path has
			// already returned.
			mUserStorage.storeFriends(users);
		}
		return users;
	}

	/**
	 * Checks the in-memory list, then stored ids, then requests me/friends with only ids; a single
	 * request with limit 500 is read and no further page is fetched, so at most 500 friends come
	 * back.
	 */
	public List<String> getFriends() {

		List<String> friendList = null;

		if (friends != null) {
			friendList = friends;
		} else {

			if (mUserStorage != null) {
				friendList = mUserStorage.getFriendIds(NETWORK_ID);
				if (friendList != null && !friendList.isEmpty()) {
					Logger.logi(TAG, "Returning Friends from local storage");
					return friendList;
				}
			}

			if (mSession == null || !mSession.isOpened()) {
				// Not logged in and nothing cached gives null, not an empty list.
				friendList = null;
			} else {

				ExecutorService pool = Executors.newFixedThreadPool(1);
				Future<List<String>> future = pool.submit(new Callable<List<String>>() {

					@Override
					public List<String> call() throws Exception {
						List<String> friendList = new ArrayList<String>();
						Request request = new Request(mSession, "me/friends/?access_token=" + mSession.getAccessToken() + "&fields=id&limit=500");
						Response response = Request.executeAndWait(request);

						if (response != null) {
							GraphObject friends = response.getGraphObjectAs(GraphObject.class);
							JSONArray jsonArray = friends.getInnerJSONObject().getJSONArray("data");

							for (int i = 0; i < jsonArray.length(); i++) {
								String userId = jsonArray.getJSONObject(i).getString("id");
								friendList.add(UserKey.getUserNidFromUserId(userId, NETWORK_ID));
							}
							return friendList;
						} else {
							return null;
						}
					}
				});
				pool.shutdown();

				try {
					friendList = future.get();
				} catch (InterruptedException e) {
					friendList = null;
					e.printStackTrace();
				} catch (ExecutionException e) {
					friendList = null;
					e.printStackTrace();
				}

				// On failure null is cached, which keeps the friends == null test true so the next
				// call retries.
				friends = friendList;

				if (mUserStorage != null && friendList != null) {
					mUserStorage.storeFriendIds(friendList);
				}

			}
		}

		return friendList;
	}

	@Override
	public void onDestroy() {
	}

	/**
	 * Returns the access token in the form UserTokens builds from token, network id and app id, or
	 * null if the session is not open.
	 */
	private String getToken() {
		return mSession.isOpened() ? UserTokens.getFormattedToken(mSession.getAccessToken(), NETWORK_ID, mFBConfig.getAPP_ID()) : null;
	}

	private String getImageUrl(String id) {
		String imageUrl = null;
		if (id != null) {
			imageUrl = "https://graph.facebook.com/" + id + "/picture";
		}
		return imageUrl;
	}

	/**
	 * Gson serializes the shared static config by reflecting over its fields.
	 */
	public String getConfig() {
		Gson gson = new Gson();

		return gson.toJson(mFBConfig);
	}

	@Override
	public String getNetworkId() {
		return NETWORK_ID;
	}

	/**
	 * Attributes absent from the map come out as null, and each cast requires the stored value to
	 * be a String or List<String>, otherwise ClassCastException is thrown.
	 */
	public static SocialUser getUser(String userId, Map<SocialUserAttribute, Object> userAttributes) {
		return new FBUser((String) userAttributes.get(SocialUserAttribute.USER_NID), (String) userAttributes.get(SocialUserAttribute.USER_FNAME),
				(String) userAttributes.get(SocialUserAttribute.USER_MNAME), (String) userAttributes.get(SocialUserAttribute.USER_LNAME),
				(String) userAttributes.get(SocialUserAttribute.USER_NICK), (String) userAttributes.get(SocialUserAttribute.USER_BIRTHDATE),
				(String) userAttributes.get(SocialUserAttribute.USER_GENDER), (String) userAttributes.get(SocialUserAttribute.USER_EMAIL),
				(List<String>) userAttributes.get(SocialUserAttribute.USER_FRIENDS), (List<String>) userAttributes.get(SocialUserAttribute.USER_TOKEN),
				(String) userAttributes.get(SocialUserAttribute.USER_IMAGE_URL), (List<String>) userAttributes.get(SocialUserAttribute.USER_ALIASES));
	}

	public FBListener getFBListener() {
		return mFBListener;
	}

	public void setFBListener(FBListener mFBListener) {
		this.mFBListener = mFBListener;
	}

	/**
	 * Uses the listener passed in here, not mFBListener, and posts the action name given
	 * separately from the bundle.
	 */
	public void postOG(Bundle params, String action, FBListener listener) {
		OpenGraphPost ogPost = new OpenGraphPost(mContext, listener, mSession, mFBConfig);

		ogPost.postOG(params, action);
	}

	/**
	 * Hands the request dialog to FBRequest with the caller's listener and the current shared
	 * session.
	 */
	public void challenge(Bundle params, FBListener listener) {
		FBRequest fbRequest = new FBRequest(mContext, listener, mSession);
		fbRequest.sendRequestDialog(params);
	}

	/**
	 * Runs an FQL query for friends with is_app_user set, with no cache or storage; when the fetch
	 * fails the list created below stays empty, so failure yields an empty list while a closed
	 * session yields null.
	 */
	public List<String> getAppFriends() {
		List<String> appFriends = null;

		if (mSession == null || !mSession.isOpened()) {
			appFriends = null;
		} else {

			appFriends = new ArrayList<String>();
			ExecutorService pool = Executors.newFixedThreadPool(1);
			Future<List<String>> future = pool.submit(new Callable<List<String>>() {

				@Override
				public List<String> call() throws Exception {
					List<String> friendList = new ArrayList<String>();

					final String fqlQuery = "SELECT uid FROM user WHERE uid IN " + "(SELECT uid2 FROM friend WHERE uid1 = me()) AND is_app_user";
					Bundle params = new Bundle();
					params.putString("q", fqlQuery);
					Request fqlRequest = new Request(mSession, "/fql", params, HttpMethod.GET);

					Response response = Request.executeAndWait(fqlRequest);

					if (response != null) {

						Log.d(TAG, "Response : " + response.toString());

						GraphObject friends = response.getGraphObjectAs(GraphObject.class);

						JSONArray jsonArray = friends.getInnerJSONObject().getJSONArray("data");

						for (int i = 0; i < jsonArray.length(); i++) {
							String userId = jsonArray.getJSONObject(i).getString("uid");
							friendList.add(UserKey.getUserNidFromUserId(userId, NETWORK_ID));
						}

					}

					return friendList;
				}
			});
			pool.shutdown();

			try {
				appFriends = future.get();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}

		}
		return appFriends;
	}

	/**
	 * Receives SDK session state changes for both login and publish-permission requests and turns
	 * them into listener events.
	 */
	class FBStatusCallback implements Session.StatusCallback {

		private final Facebook fb;
		private SocialNetworkListener mSListener;

		public FBStatusCallback(Facebook fb, SocialNetworkListener slistener) {
			this.fb = fb;
			this.mSListener = slistener;
		}

		@Override
		public void call(Session session, SessionState state, Exception exception) {

			Log.i(TAG, "Session callback session state : " + state.toString());

			if (exception != null) {
				exception.printStackTrace();
			}

			if (session != null) {
				switch (state) {
				// OPENED follows a first login and OPENED_TOKEN_UPDATED follows granted new
				// permissions; both are routed through sessionOpened.
				case OPENED:
				case OPENED_TOKEN_UPDATED:
					sessionOpened();
					break;

				// A failed login is reported only when the SDK supplies an exception; every other
				// state is ignored.
				case CLOSED_LOGIN_FAILED:
					if (exception != null) {
						Log.d(TAG, "Error CLOSE_LOGIN_FAILED");
						mSListener.onError(fb, exception);
					}
					break;

				default:
					break;
				}
			}
		}

		/**
		 * Reads the outer static session and config rather than the session argument. Example:
		 * publish permissions [publish_actions] with granted [basic_info] report onLogin, and
		 * after reauthorization grants publish_actions they report onNewPermission; an empty
		 * publish list always reports onLogin.
		 */
		private void sessionOpened() {

			List<String> list = mSession.getPermissions();
			Log.i(TAG, "sessionOpened permissions :" + list.toString());

			List<String> extra = FacebookScope.toListOfString(mFBConfig.getPublishPermissions());

			if (extra.isEmpty()) {
				Log.v(TAG, "onLogin");
				mSListener.onLogin(fb);
			} else if (list.containsAll(extra)) {
				Log.v(TAG, "onNewPermissiosn");
				mSListener.onNewPermission(fb);
			} else {
				Log.v(TAG, "onLogin");
				mSListener.onLogin(fb);
			}
		}

	}

	/**
	 * Requires mFBListener and a bundle with an "action" entry; the action is taken out so that
	 * only the story parameters are sent.
	 */
	@Override
	public void postStory(Bundle storyBundle) throws MethodNotSupportedException, StoryArgumentMissingException {
		if (mFBListener == null) {
			throw new StoryArgumentMissingException("FBListener is not set");
		} else if (storyBundle == null) {
			throw new StoryArgumentMissingException("Bundle cannot be null");
		} else {
			String action = storyBundle.getString("action");
			if (action == null) {
				throw new StoryArgumentMissingException("Missing argument 'action'");
			} else {
				// Removing the key changes the caller's bundle, so the same bundle cannot be
				// posted twice without putting "action" back.
				storyBundle.remove("action");
				OpenGraphPost ogPost = new OpenGraphPost(mContext, mFBListener, mSession, mFBConfig);
				ogPost.postOG(storyBundle, action);
			}
		}
	}

	/**
	 * Only the listener is checked here; the bundle is passed to FBRequest as it is, even when
	 * null.
	 */
	@Override
	public void sendChallenge(Bundle challengeBundle) throws MethodNotSupportedException, ChallengeArgumentMissingException {
		if (mFBListener == null) {
			throw new ChallengeArgumentMissingException("FBListener is not set");
		}
		FBRequest fbRequest = new FBRequest(mContext, mFBListener, mSession);
		fbRequest.sendRequestDialog(challengeBundle);
	}
}
