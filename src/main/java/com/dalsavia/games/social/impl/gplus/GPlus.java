/*
 * Adapts a Google+ PlusClient from Google Play services to the app's SocialNetwork interface. The
 * constructor builds the client from the scopes and activity URLs in GPlusConfig. login() only
 * starts a connection, and the client's callbacks do the rest. onConnected loads the visible
 * people into friendsMap when that map is empty, and the callback of that load reports onLogin.
 * onConnectionFailed starts a resolution activity, and its result comes back through
 * onActivityResult, which reconnects. mConnectionResult carries a failure over to the next login
 * attempt. People are turned into GPlusUser objects through an attribute map, and stories are
 * validated and written as moments.
 */
package com.dalsavia.games.social.impl.gplus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.dalsavia.games.social.SocialNetwork;
import com.dalsavia.games.social.SocialNetworkID;
import com.dalsavia.games.social.SocialNetworkListener;
import com.dalsavia.games.social.SocialUser;
import com.dalsavia.games.social.SocialUserAttribute;
import com.dalsavia.games.social.exceptions.IllegalLoginStateException;
import com.dalsavia.games.social.exceptions.MethodNotSupportedException;
import com.dalsavia.games.social.exceptions.StoryArgumentMissingException;
import com.dalsavia.games.social.util.UserKey;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.model.moments.ItemScope;
import com.google.android.gms.plus.model.moments.Moment;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GPlus implements SocialNetwork, GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener {
	// Request code to use when launching the resolution activity
	private static final int REQUEST_CODE_RESOLVE_ERR = 9000;
	protected static final String REQUEST_CODE_TOKEN_AUTH = "1000";
	public static final String TAG = SocialNetworkID.SNID_GPLUS.getName();

	private static final String NETWORK_ID = SocialNetworkID.SNID_GPLUS.getName();

	// Pending connection failure to resolve on the next login attempt
	private ConnectionResult mConnectionResult;
	private SocialNetworkListener mSNListener;
	private PlusClient mPlusClient;
	private ProgressDialog mConnectionProgressDialog;
	private Context mContext;
	private GPlusConfig mGPlusConfig = null;
	
	/**
	 * Keyed by the nid that UserKey derives from each person's id. loadPeople fills it, logout
	 * clears it, and getFriends returns its keys. While it is empty, onConnected knows it must
	 * load people.
	 */
	private Map<String, SocialUser> friendsMap = new HashMap<String, SocialUser>();

	/**
	 * Name of the people collection passed to loadPeople.
	 */
	private final String PEOPLE_COLLECTION_VISIBLE = "visible";

	/**
	 * setGPlusConfig must run first because the builder below reads mGPlusConfig. The client is
	 * built here but not connected; login() connects it. The context should be an Activity, since
	 * login and onConnectionFailed cast it to one.
	 */
	public GPlus(Context context, SocialNetworkListener listener, GPlusConfig config) {
		this.setGPlusConfig(config);
		mContext = context;
		mSNListener = listener;
		mConnectionProgressDialog = new ProgressDialog(mContext);
		// Scopes and actions from the configuration are applied to the builder before the client
		// is built, because they cannot be changed on the built client. Each is set once with all
		// its values, since every set call replaces the values set before.
		PlusClient.Builder plusCleintBuilder=new PlusClient.Builder(mContext, this, this);
		List<String> scopes = new ArrayList<String>();
		for(String s:mGPlusConfig.getScopes()){
			scopes.add(s);
		}
		plusCleintBuilder.setScopes(scopes.toArray(new String[0]));
		
		List<String> actions = new ArrayList<String>();
		for(GPlusActivity activity:mGPlusConfig.getPlusActivies()){
			actions.add(activity.getUrl());
		}
		plusCleintBuilder.setActions(actions.toArray(new String[0]));
		// The built client is the only one this instance uses for its whole life.
		mPlusClient = plusCleintBuilder.build();
	}

	/**
	 * Maps the numeric gender code 0, 1 or 2 to "male", "female" or "other". Any other code, a
	 * person without a gender, or a null person gives null.
	 */
	private String getGender(Person person) {
		String gender = null;
		if (person != null && person.hasGender()) {
			if (person.getGender() == 0)
				gender = "male";
			else if (person.getGender() == 1)
				gender = "female";
			else if (person.getGender() == 2)
				gender = "other";
		}
		return gender;
	}

	
	/**
	 * Returns a new list of the keys, so callers can change it without touching friendsMap. Its
	 * order follows HashMap iteration, not the order people were loaded.
	 */
	public List<String> getFriends() {
		List<String> friendIds = new ArrayList<String>();
		for(String id : this.friendsMap.keySet()) {
			friendIds.add(id);
		}
		return friendIds;
	}

	
	
	/**
	 * plus captures this instance, because inside the anonymous listener `this` refers to the
	 * listener.
	 */
	private void loadPeople() {
		GPlus plus = this; 
		if (!mPlusClient.isConnected()) {
			Log.i(TAG, "PlusClient is not connetced Can not fetch friends Login Failed");
        } else {
        	mPlusClient.loadPeople(new PlusClient.OnPeopleLoadedListener() {
	            @Override
	            public void onPeopleLoaded(ConnectionResult connectionResult, PersonBuffer personBuffer, String nextPageToken) {
	                Log.i(TAG, "People Loaded !!!");
	                // On a failed load nothing is added, but onLogin is still reported below, so
	                // login then finishes with an empty friend list.
	                if (connectionResult.isSuccess()) {
	                	for(Person p : personBuffer) {
	                		// add to friendMap
	                		SocialUser socialUser = getUserfromPersonObject(p);
	                		// A person whose nid is already present replaces the earlier entry.
	                		friendsMap.put(socialUser.getNid(), socialUser);
	                	}
	                	// The buffer is released only on the success path, after all persons have
	                	// been copied into SocialUser objects.
	                	personBuffer.close();
	                }
	                mSNListener.onLogin(plus);
	            }
	        }, PEOPLE_COLLECTION_VISIBLE);    
        }		
	}
	
	/**
	 * Each field is read in its own try block, so a missing part such as a null name or image
	 * leaves only that field null instead of losing the whole person. Email stays null, and the
	 * friends list is empty.
	 */
	private SocialUser getUserfromPersonObject(Person person) {
		String id = person.getId();
		String userNid = UserKey.getUserNidFromUserId(id, NETWORK_ID);
		String fname = null;
		try {
			fname = person.getName().getGivenName();
		} catch (Exception e) {
			fname = null;
		}
		String mname = null;
		try {
			mname = person.getName().getMiddleName();
		} catch (Exception e) {
			mname = null;
		}
		String lname = null;
		try {
			lname = person.getName().getFamilyName();
		} catch (Exception e) {
			lname = null;
		}
		String gender = getGender(person);
		String email = null;
		String nick = null;
		try {
			nick = person.getNickname();
		} catch (Exception e) {
			nick = null;
		}
		String imageUrl = null;
		try {
			imageUrl = person.getImage().getUrl();
		} catch (Exception e) {
			imageUrl = null;
		}
		String birthdate = null;
		try {
			birthdate = person.getBirthday();
		} catch (Exception e) {
			birthdate = null;
		}
		Map<SocialUserAttribute, Object> userAttributes = new HashMap<SocialUserAttribute, Object>();

		userAttributes.put(SocialUserAttribute.USER_FNAME, fname);
		userAttributes.put(SocialUserAttribute.USER_MNAME, mname);
		userAttributes.put(SocialUserAttribute.USER_LNAME, lname);
		userAttributes.put(SocialUserAttribute.USER_GENDER, gender);
		userAttributes.put(SocialUserAttribute.USER_EMAIL, email);
		userAttributes.put(SocialUserAttribute.USER_BIRTHDATE, birthdate);
		userAttributes.put(SocialUserAttribute.USER_NICK, nick);
		userAttributes.put(SocialUserAttribute.USER_NID, userNid);
		userAttributes.put(SocialUserAttribute.USER_FRIENDS,
				new ArrayList<String>());
		userAttributes.put(SocialUserAttribute.USER_IMAGE_URL, imageUrl);
		return getUser(userNid, userAttributes);
	}
	
	/**
	 * If the client is already connected, onLogin is reported at once. Otherwise connect() starts
	 * an asynchronous connection. If that has not finished and no failure is stored, a spinner is
	 * shown; if a failure is stored, its resolution is started. When the resolution intent cannot
	 * be sent, the failure is dropped and the client connects again. The method always returns
	 * true, and the real outcome reaches the listener later.
	 */
	public boolean login() {
		Log.v(TAG, "Logging in to google plus");
		if (isLoggedin()) {
			mSNListener.onLogin(this);
		} else {
			mPlusClient.connect();
			if(!mPlusClient.isConnected()){
				if (mConnectionResult == null) {
					mConnectionProgressDialog.setMessage("Signing in...");
					mConnectionProgressDialog.show();
				} else {
					try {
						mConnectionResult.startResolutionForResult((Activity)mContext,
								REQUEST_CODE_RESOLVE_ERR);
					} catch (IntentSender.SendIntentException e) {
						mConnectionResult = null;
						mPlusClient.connect();
					}
				}
			}
		}
		return true;
	}

	/**
	 * Checks if user logged in to Google Plus
	 * 
	 * @return
	 */
	public boolean isLoggedin() {
		return mPlusClient.isConnected();
	}

	/**
	 * Logout method for Google Plus
	 */
	public boolean logout() {
		// Clearing the default account before disconnecting means the next connection asks which
		// account to use instead of reusing this one.
		if (mPlusClient.isConnected()) {
			mPlusClient.clearDefaultAccount();
			mPlusClient.disconnect();
		}
		// The account's friends go with it, so the next login loads its own and reports onLogin.
		friendsMap.clear();
		mSNListener.onLogout(this);
		return true;
	}

	/**
	 * Send Score challenge to user; not supported for Google Plus.
	 */
	public void sendChallenge(Bundle challengeBundle) throws MethodNotSupportedException {
		throw new MethodNotSupportedException("Send Challenge Method is not supported for Google Plus");
	}

	/**
	 * Returns null when the client is not connected, and throws when it is connected but has no
	 * current person. Unlike getUserfromPersonObject, the name and image are read here without
	 * per-field try blocks.
	 */
	public SocialUser getCurrentUser() throws IllegalLoginStateException {
		SocialUser currentUser = null;
		if (mPlusClient.isConnected()) {
			Person person = mPlusClient.getCurrentPerson();
			if (person == null) {
				Log.v(TAG, "The current person is null"); 
				throw new IllegalLoginStateException("GooglePlus Login was not completed.");
			}
			String id = person.getId();
			String userNid = UserKey.getUserNidFromUserId(id, NETWORK_ID);
			String fname = person.getName().getGivenName();
			String mname = person.getName().getMiddleName();
			String lname = person.getName().getFamilyName();
			String gender = getGender(person);
			// The signed-in account name fills the email field, which friends converted by
			// getUserfromPersonObject never get.
			String email = mPlusClient.getAccountName();
			String nick = person.getNickname();
			String imageUrl = person.getImage().getUrl();
			String birthdate = person.getBirthday();
			Map<SocialUserAttribute, Object> userAttributes = new HashMap<SocialUserAttribute, Object>();

			userAttributes.put(SocialUserAttribute.USER_FNAME, fname);
			userAttributes.put(SocialUserAttribute.USER_MNAME, mname);
			userAttributes.put(SocialUserAttribute.USER_LNAME, lname);
			userAttributes.put(SocialUserAttribute.USER_GENDER, gender);
			userAttributes.put(SocialUserAttribute.USER_EMAIL, email);
			userAttributes.put(SocialUserAttribute.USER_BIRTHDATE, birthdate);
			userAttributes.put(SocialUserAttribute.USER_NICK, nick);
			userAttributes.put(SocialUserAttribute.USER_NID, userNid);
			userAttributes.put(SocialUserAttribute.USER_FRIENDS,
					new ArrayList<String>());
			userAttributes.put(SocialUserAttribute.USER_IMAGE_URL, imageUrl);
			currentUser = getUser(userNid, userAttributes);
		}
		return currentUser;
	}

	/**
	 * The result is kept even after starting its resolution, so a later login() can start the
	 * resolution again. The sign-in spinner comes down; a failure with no resolution ends the
	 * login and is reported to the listener.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Could not connect to Google Play Services.
		// The user needs to select an account, grant permissions or resolve
		// an error in order to sign in. Refer to the javadoc for
		// ConnectionResult to see possible error codes.
		mConnectionProgressDialog.dismiss();
		if (result.hasResolution()) {
			try {
				result.startResolutionForResult((Activity)mContext, REQUEST_CODE_RESOLVE_ERR);
			} catch (IntentSender.SendIntentException e) {
				mPlusClient.connect();
			}
		} else {
			mSNListener.onError(this, new IllegalLoginStateException("GooglePlus connection failed."));
		}
		mConnectionResult = result;
	}

	/**
	 * Only a successful return from the resolution activity, matched by its request code, clears
	 * the stored failure and reconnects. A cancelled resolution keeps the failure, so the next
	 * login() starts the same resolution again.
	 */
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		if (requestCode == REQUEST_CODE_RESOLVE_ERR
				&& responseCode == Activity.RESULT_OK) {
			mConnectionResult = null;
			mPlusClient.connect();
		}
	}

	@Override
	public void onDisconnected() {
		Log.d(TAG, "disconnected");
		// Reports a logout to the listener whenever the client reports a disconnect.
		mSNListener.onLogout(this);
	}

	public void onDestroy() {
		if (mPlusClient.isConnected()) {
			mPlusClient.disconnect();
		}
	}

	public String getConfig() {
		Gson gson = new Gson();
		// Serialises the whole GPlusConfig to JSON with Gson.
		return gson.toJson(mGPlusConfig);
	}

	@Override
	public String getNetworkId() {
		return NETWORK_ID;
	}

	/**
	 * The user's id comes from the map's USER_NID entry; the userId argument is not read. Neither
	 * attribute builder in this class puts USER_TOKEN or USER_ALIASES, so those reach GPlusUser as
	 * null.
	 */
	public static SocialUser getUser(String userId,
			Map<SocialUserAttribute, Object> userAttributes) {
		return new GPlusUser((String) userAttributes
				.get(SocialUserAttribute.USER_NID), (String) userAttributes
				.get(SocialUserAttribute.USER_FNAME),
				(String) userAttributes.get(SocialUserAttribute.USER_MNAME),
				(String) userAttributes.get(SocialUserAttribute.USER_LNAME),
				(String) userAttributes.get(SocialUserAttribute.USER_NICK),
				(String) userAttributes.get(SocialUserAttribute.USER_BIRTHDATE),
				(String) userAttributes.get(SocialUserAttribute.USER_GENDER),
				(String) userAttributes.get(SocialUserAttribute.USER_EMAIL),
				(List<String>) userAttributes
						.get(SocialUserAttribute.USER_FRIENDS),
				(List<String>) userAttributes
						.get(SocialUserAttribute.USER_TOKEN),
				(String) userAttributes.get(SocialUserAttribute.USER_IMAGE_URL),
				(List<String>) userAttributes
						.get(SocialUserAttribute.USER_ALIASES));
	}

	@Override
	public List<SocialUser> getUsers(List<String> listOfUserIds) {
		return null;
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		Log.v(TAG, "onConnected");
		mConnectionProgressDialog.dismiss();
		// Also reached when the client reconnects after a resolution. Once the map holds people, a
		// later connection skips the load.
		if (mPlusClient.isConnected() && this.friendsMap.isEmpty()) {
			Log.i(TAG, "Loading people connected");
			loadPeople();
		}
	}

	public GPlusConfig getGPlusConfig() {
		return mGPlusConfig;
	}

	public void setGPlusConfig(GPlusConfig mGPlusConfig) {
		this.mGPlusConfig = mGPlusConfig;
	}
	
	/**
	 * Keys are checked in a fixed order, and the exception names the first one missing. Only null
	 * is rejected, so an empty string passes.
	 */
	private void validateStoryBundle(Bundle storyBundle) throws StoryArgumentMissingException {
		if(storyBundle == null) {
			throw new StoryArgumentMissingException("Bundle cannot be null");
		}
		if(storyBundle.getString("id") == null) {
			throw new StoryArgumentMissingException("Missing Argument 'id'");
		}
		if(storyBundle.getString("name") == null) {
			throw new StoryArgumentMissingException("Missing Argument 'name'");
		}
		if(storyBundle.getString("description") == null) {
			throw new StoryArgumentMissingException("Missing Argument 'description'");
		}
		if(storyBundle.getString("imageUrl") == null) {
			throw new StoryArgumentMissingException("Missing Argument 'imageUrl'");
		}
		if(storyBundle.getString("targetType") == null) {
			throw new StoryArgumentMissingException("Missing Argument 'targetType'");
		}
		if(storyBundle.getString("storyType") == null) {
			throw new StoryArgumentMissingException("Missing Argument 'storyType'");
		}
	}

	@Override
	public void postStory(Bundle storyBundle) throws MethodNotSupportedException, StoryArgumentMissingException {
		 // Runs before the reads below, so every getString result here is non-null.
		 validateStoryBundle(storyBundle);
		String id = storyBundle.getString("id");
		String name = storyBundle.getString("name");
		String description = storyBundle.getString("description");
		String imageUrl = storyBundle.getString("imageUrl");
		String target = storyBundle.getString("targetType");
		String story = storyBundle.getString("storyType");
		// targetType becomes the type of the item, and storyType becomes the type of the moment
		// that targets it.
		ItemScope itemScope = new ItemScope.Builder()
		.setId(id)
		.setName(name)
		.setDescription(description)
		.setImage(imageUrl)
		.setType(target)
		.build();
		Moment moment = new Moment.Builder()
		.setType(story)
		.setTarget(itemScope)
		.build();
		// Write the Moment to the user's history
		if (mPlusClient.isConnected()) {
        	// When the client is not connected, the moment is not written and no exception is
        	// raised.
        	Log.i(TAG, "Writing moments");
            mPlusClient.writeMoment(moment);
        }
	}
}
