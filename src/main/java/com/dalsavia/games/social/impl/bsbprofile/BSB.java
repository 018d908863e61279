/*
 * Provides a device-identity login built on GCM registration: a user counts as logged in once a
 * GCM registration id exists, and per-network tokens are formatted from it. The constructor reads
 * config, collects the Android, MAC and IMEI device ids, and builds the GCM client, the token
 * store and the local user store. login fetches or starts registration, and the result reaches the
 * listener later through onGCMRegistered or onGCMRegistrationError. getCurrentUser resolves the
 * user from memory, from local storage or from a server call built from the device nids, then
 * stores one token per device network. Remote calls run on a one-thread pool while the caller
 * blocks on the future, and the registration id and current user are static, so every instance
 * shares them.
 */
package com.dalsavia.games.social.impl.bsbprofile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dalsavia.games.client.UserApi;
import com.dalsavia.games.client.model.KeyValueModel;
import com.dalsavia.games.client.model.MultiKeyValueModel;
import com.dalsavia.games.social.DeviceNetworks;
import com.dalsavia.games.social.SocialNetwork;
import com.dalsavia.games.social.SocialNetworkID;
import com.dalsavia.games.social.SocialNetworkListener;
import com.dalsavia.games.social.SocialUser;
import com.dalsavia.games.social.SocialUserAttribute;
import com.dalsavia.games.social.exceptions.IllegalLoginStateException;
import com.dalsavia.games.social.exceptions.IncompleteConfigException;
import com.dalsavia.games.social.exceptions.MethodNotSupportedException;
import com.dalsavia.games.social.exceptions.NetworkErrorException;
import com.dalsavia.games.social.exceptions.StoryArgumentMissingException;
import com.dalsavia.games.social.gcmclient.GCM;
import com.dalsavia.games.social.gcmclient.GCMRegistrationListener;
import com.dalsavia.games.social.userstorage.StorageKeyValueModel;
import com.dalsavia.games.social.userstorage.UserStorageToken;
import com.dalsavia.games.social.util.ConfigManager;
import com.dalsavia.games.social.util.DeviceId;
import com.dalsavia.games.social.util.Logger;
import com.dalsavia.games.social.util.UserKey;
import com.dalsavia.games.social.util.UserTokens;
import com.dalsavia.games.storage.StorageException;
import com.dalsavia.games.storage.StorageSpaceException;
import com.dalsavia.games.storage.UserStorage;
import com.google.android.gcm.GCMRegistrar;
import com.wordnik.swagger.ApiException;
import com.wordnik.swagger.ApiInvoker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * Implements GCMRegistrationListener as well, so it passes itself to the GCM client as the
 * registration callback.
 */
public class BSB implements SocialNetwork, GCMRegistrationListener {

	private static final String METHOD_NOT_IMPLEMENTED = "Method not implemented";
	private static final String NETWORK_ID = SocialNetworkID.SNID_BSB.getName();
	/**
	 * refreshToken compares this against the time left on a seven-day (604800000 ms) token.
	 */
	private static final long TOKEN_LIFESPAN_ON_SERVER = 259200000l; // 3 days in milliseconds

	private static final String TAG = SocialNetworkID.SNID_BSB.getName();

	private SocialNetworkListener mSocialNetworkListener = null;

	/**
	 * Static, so shared by every BSB instance; only getCurrentUser assigns it, and once set it is
	 * returned without further lookups.
	 */
	private static BSBProfileUser mCurrentUser = null;
	/**
	 * Written by login, generateToken and onGCMRegistered; volatile so a value written on one
	 * thread is seen by others. A blank value means no registration yet.
	 */
	private static volatile String mGCMRegId = null;
	private String mGoogleProjectId = null;

	private String mBasePath = null;
	private Context mContext = null;

	/**
	 * Holds only device networks whose id is non-blank; login treats an empty map as having no
	 * device ids.
	 */
	private Map<DeviceNetworks, Boolean> mAvailableDeviceNetworks = new HashMap<DeviceNetworks, Boolean>();
	/**
	 * Raw ids keyed by network; populateAvailableDeviceNetworks replaces this map with the one
	 * DeviceId returns, so the initial empty map is discarded.
	 */
	private Map<DeviceNetworks, String> mAvailableDeviceIds = new HashMap<DeviceNetworks, String>();

	private UserStorage mLocalUserStorage = null;
	private GCM mGCMClient = null;
	
	/**
	 * Nids derived from the raw device ids; each stays null when its network was filtered out.
	 * They key the token map and the server lookup.
	 */
	private String mMacId = null;
	private String mImeiId = null;
	private String mAndroidId = null;

	private UserStorageToken mUserStorageToken = null;
	/**
	 * Set just before re-registering so the registration callback reports onUpdateUser instead of
	 * onLogin; cleared again by the registration callback, its error callback, or when registration
	 * throws.
	 */
	private volatile boolean isRefresh = false;

	/**
	 * Order matters: config must be read first because the GCM client needs the project id and the
	 * token store needs the base path, and the networks map must be filled before its ids are
	 * turned into nids.
	 */
	public BSB(Context context, SocialNetworkListener networkListener)
			throws IncompleteConfigException {
		mSocialNetworkListener = networkListener;
		mContext = context;
		populateConfigVariables();
		populateAvailableDeviceNetworks();
		populateAvailableDeviceNetworkIDs();
		mGCMClient = new GCM(mContext, this, mGoogleProjectId);
		mUserStorageToken = new UserStorageToken(mBasePath);
		mLocalUserStorage = new UserStorage(context);
	}

	/**
	 * The project id feeds GCM registration and token formatting; the base path points UserApi and
	 * UserStorageToken at the server.
	 */
	private void populateConfigVariables() throws IncompleteConfigException {
		mGoogleProjectId = ConfigManager.getString(mContext,
				"BGS_google_project_id");
		mBasePath = ConfigManager.getString(mContext,
				"BGS_storage_base_path");

	}

	private void populateAvailableDeviceNetworks() {
		DeviceId devIds = new DeviceId(mContext);
		mAvailableDeviceIds = devIds.getAvailableDeviceNetworks();
		for (DeviceNetworks devNet : DeviceNetworks.values()) {
			if (StringUtils.isNotBlank(mAvailableDeviceIds.get(devNet))) {
				// Only networks with a non-blank id are kept, each flagged
				// false initially
				mAvailableDeviceNetworks.put(devNet, false);
			}
		}
	}
	
	/**
	 * Iterates only the networks kept by populateAvailableDeviceNetworks, so a blank id produces
	 * no nid.
	 */
	private void populateAvailableDeviceNetworkIDs(){
		for (DeviceNetworks devNet : mAvailableDeviceNetworks.keySet()) {
			String id = mAvailableDeviceIds.get(devNet);
			if(devNet.equals(DeviceNetworks.ANDROID)){
				mAndroidId = UserKey.getUserNidFromUserId(id, SocialNetworkID.SNID_ANDROID.getName());
			}
			else  if(devNet.equals(DeviceNetworks.MAC)){
				mMacId = UserKey.getUserNidFromUserId(id, SocialNetworkID.SNID_MAC.getName());
			}
			else  if(devNet.equals(DeviceNetworks.IMEI)){
				mImeiId = UserKey.getUserNidFromUserId(id, SocialNetworkID.SNID_IMEI.getName());
			}
		}
	}

	// associate the current user with the device networks by storing their tokens
	private void associateAndStoreToken() throws ApiException,
			InterruptedException, ExecutionException {

		// Does nothing without a current user. The work runs on a one-thread pool and the caller
		// blocks on future.get(), so an ApiException inside call() comes back as an
		// ExecutionException.
		if (mCurrentUser != null) {
			ExecutorService pool = Executors.newFixedThreadPool(1);
			Future<Void> future = pool.submit(new Callable<Void>() {

				@Override
				public Void call() throws ApiException {

					Map<String, List<String>> mapNidTokens = new HashMap<String, List<String>>();
					
					// Walks every network that DeviceId reported; each entry maps that network's
					// nid to a one-element list holding the token formatted for that network's id.
					for (DeviceNetworks devNetwork : mAvailableDeviceIds.keySet()) {
						String token = null;
						List<String> listToken = new ArrayList<String>();
						if(devNetwork.equals(DeviceNetworks.ANDROID)){
							token = generateToken(SocialNetworkID.SNID_ANDROID.getName());
							listToken.add(token);
							mapNidTokens.put(mAndroidId, listToken);
						}else if (devNetwork.equals(DeviceNetworks.IMEI)){
							token = generateToken(SocialNetworkID.SNID_IMEI.getName());
							listToken.add(token);
							mapNidTokens.put(mImeiId, listToken);
						}
						else if (devNetwork.equals(DeviceNetworks.MAC)){
							token = generateToken(SocialNetworkID.SNID_MAC.getName());
							listToken.add(token);
							mapNidTokens.put(mMacId, listToken);
						}
						
					}
					
					// One upload of all device tokens; an ApiException here aborts the whole
					// association.
					mUserStorageToken.storeTokens(mapNidTokens);				
					return null;
				}
			});
			// shutdown lets the pool thread end after this single task without cancelling it.
			pool.shutdown();

			try {
				future.get();
			} catch (InterruptedException e) {
				e.printStackTrace();
				throw e;
			} catch (ExecutionException e) {
				e.printStackTrace();
				throw e;
			}
		}

	}

	/**
	 * Logged in only means a GCM registration id is available, either cached or fetched from the
	 * GCM client; no server call is made.
	 */
	public boolean isLoggedIn() {

		String token = generateToken(NETWORK_ID);

		if (StringUtils.isEmpty(token)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Uses the cached registration id when it is non-blank, otherwise asks the GCM client and
	 * caches the answer. Returns null when no id exists or the lookup throws, which isLoggedIn
	 * reads as logged out.
	 */
	public String generateToken(String networkId) {
		String formattedToken = null;
		if (StringUtils.isNotBlank(mGCMRegId)) {
			formattedToken = UserTokens.getFormattedToken(mGCMRegId, networkId,
					mGoogleProjectId);
		} else {
			try {
				mGCMRegId = mGCMClient.getGCMRegistrationId();
				if (StringUtils.isNotBlank(mGCMRegId)) {
					formattedToken = UserTokens.getFormattedToken(mGCMRegId,
							networkId, mGoogleProjectId);
				}
			} catch (Exception e) {
				formattedToken = null;
			}
		}
		return formattedToken;
	}

	

	public Map<DeviceNetworks, String> getAvilableDeviceIds() {
		return mAvailableDeviceIds;
	}

	/**
	 * True means registration is already done or has started, not that onLogin has fired. With a
	 * stored id, onLogin is called right here; otherwise GCMRegister starts registration and
	 * onGCMRegistered reports onLogin later. Failures go to onError and return false.
	 */
	@Override
	public boolean login() {

		boolean wasLoginSuccess = false;
		
		if (mAvailableDeviceNetworks == null
				|| mAvailableDeviceNetworks.isEmpty()) {
			mSocialNetworkListener
					.onError(this, new IllegalLoginStateException(
							"There is no available device Ids"));
		} else {
			Logger.logi(TAG, "fetching GCM Token");

			try {
				mGCMRegId = mGCMClient.getGCMRegistrationId();
				if (StringUtils.isBlank(mGCMRegId)) {
					mGCMClient.GCMRegister();
				} else {
					Logger.logi(TAG, "GCM Token Found");
					mSocialNetworkListener.onLogin(this);
				}
				wasLoginSuccess = true;

			} catch (Exception e) {
				e.printStackTrace();
				mSocialNetworkListener.onError(this, e);
			}
		}
		return wasLoginSuccess;
	}

	@Override
	public boolean logout() {
		throw new RuntimeException(METHOD_NOT_IMPLEMENTED);
	}

	/**
	 * Three lookups in order: the static cached user, then the nid stored locally under this
	 * network id, then a server call. Only the server path associates device tokens and saves the
	 * user locally.
	 */
	@Override
	public SocialUser getCurrentUser() throws IllegalLoginStateException,
			NetworkErrorException {

		if (!isLoggedIn()) {
			throw new IllegalLoginStateException("BSB Login is not complete");
		}
		
		if (mCurrentUser != null) {
			return mCurrentUser;
		}else{
			//try to fetch from local storage
			if(mLocalUserStorage != null){
				String nid = mLocalUserStorage.getNid(NETWORK_ID);
				if(nid != null){
					Logger.logi(TAG, "Returning Current User from local storage");
					// The stored record is cast to BSBProfileUser, the type this method saves at
					// its end.
					mCurrentUser = (BSBProfileUser) mLocalUserStorage.get(nid);
					return mCurrentUser;
				}
			}
		}

		ExecutorService pool = Executors.newFixedThreadPool(1);
		Future<BSBProfileUser> future = pool.submit(new Callable<BSBProfileUser>() {

			@Override
			public BSBProfileUser call() throws ApiException {
				BSBProfileUser currentUser = null;
				UserApi userApi = new UserApi();
				userApi.setBasePath(mBasePath);

				// Device nids in fixed order (Android, IMEI, MAC), with blank ones skipped; the
				// server answers with the user's nid.
				List<String> availableNids = new ArrayList<String>();
				if (StringUtils.isNotBlank(mAndroidId)) {
					availableNids.add(mAndroidId);
				}
				if (StringUtils.isNotBlank(mImeiId)) {
					availableNids.add(mImeiId);
				}
				if (StringUtils.isNotBlank(mMacId)) {
					availableNids.add(mMacId);
				}

				String response = userApi.generate(availableNids);
				
				// Only the nid is known here: every profile field is null, and friends and tokens
				// are empty lists.
				if (StringUtils.isNotBlank(response)) {

					String userNid = response;
					Map<SocialUserAttribute, Object> userAttributes = new HashMap<SocialUserAttribute, Object>();
					userAttributes.put(SocialUserAttribute.USER_FNAME, null);
					userAttributes.put(SocialUserAttribute.USER_MNAME, null);
					userAttributes.put(SocialUserAttribute.USER_LNAME, null);
					userAttributes.put(SocialUserAttribute.USER_GENDER, null);
					userAttributes.put(SocialUserAttribute.USER_EMAIL, null);
					userAttributes.put(SocialUserAttribute.USER_BIRTHDATE, null);
					userAttributes.put(SocialUserAttribute.USER_NICK, null);
					userAttributes.put(SocialUserAttribute.USER_NID, userNid);
					userAttributes.put(SocialUserAttribute.USER_FRIENDS, new ArrayList<String>());
					userAttributes.put(SocialUserAttribute.USER_TOKEN, new ArrayList<String>());
					userAttributes.put(SocialUserAttribute.USER_IMAGE_URL, null);
					currentUser = getUser(userNid,userAttributes);

				}
				return currentUser;
			}
		});
		pool.shutdown();

		// An interrupt or a failed call both leave mCurrentUser null, which the next check turns
		// into NetworkErrorException.
		try {
			mCurrentUser = future.get();
		} catch (InterruptedException e) {
			mCurrentUser = null;
			e.printStackTrace();
		} catch (ExecutionException e) {
			mCurrentUser = null;
			e.printStackTrace();
		}
		
		if(mCurrentUser == null){
			throw new NetworkErrorException("BSB User Can not be found");
		}

		// Every kind of association failure surfaces as IllegalLoginStateException, while
		// mCurrentUser stays set.
		try {
			associateAndStoreToken();
		} catch (ApiException e) {
			e.printStackTrace();
			throw new IllegalLoginStateException("Error in associating Device Ids to this BSB User : " + e.getMessage());
		} catch (InterruptedException e) {
			e.printStackTrace();
			throw new IllegalLoginStateException("Error in associating Device Ids to this BSB User : " + e.getMessage());
		} catch (ExecutionException e) {
			e.printStackTrace();
			throw new IllegalLoginStateException("Error in associating Device Ids to this BSB User : " + e.getMessage());
		}
		
		//store user to local storage
		if(mLocalUserStorage != null){			
			// Saving locally is best effort: storage errors are printed and the user is still
			// returned.
			try {
				mLocalUserStorage.set(mCurrentUser);
			} catch (StorageException e) {
				e.printStackTrace();
			} catch (StorageSpaceException e) {
				e.printStackTrace();
			}
		}
		return mCurrentUser;
	}

	/**
	 * Builds the profile purely from the attribute map, casting each entry; a missing key yields
	 * null, and a value of the wrong type throws ClassCastException.
	 */
	public static BSBProfileUser getUser(String userId, Map<SocialUserAttribute, Object> userAttributes) {
		return new BSBProfileUser(
				(String) userAttributes.get(SocialUserAttribute.USER_NID),
				(String) userAttributes.get(SocialUserAttribute.USER_FNAME),
				(String) userAttributes.get(SocialUserAttribute.USER_MNAME),
				(String) userAttributes.get(SocialUserAttribute.USER_LNAME),
				(String) userAttributes.get(SocialUserAttribute.USER_NICK),
				(String) userAttributes.get(SocialUserAttribute.USER_BIRTHDATE),
				(String) userAttributes.get(SocialUserAttribute.USER_GENDER),
				(String) userAttributes.get(SocialUserAttribute.USER_EMAIL),
				(List<String>) userAttributes.get(SocialUserAttribute.USER_FRIENDS),
				(List<String>) userAttributes.get(SocialUserAttribute.USER_TOKEN),
				(String) userAttributes.get(SocialUserAttribute.USER_IMAGE_URL),
				(List<String>) userAttributes.get(SocialUserAttribute.USER_ALIASES)
				);
	}

	@Override
	public String getNetworkId() {
		return NETWORK_ID;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onDestroy() {

	}

	/**
	 * Only ids that begin with this network's name are looked up by userOf.
	 */
	private boolean isBSBUserKey(String key) {
		return ((key != null) && (!"".equals(key)) && key
				.startsWith(NETWORK_ID));
	}

	/**
	 * Finds the key in the mget result, turns that entry back into JSON and deserialises it as
	 * KeyValueModel, then applies the result check below. Returns null when the result or the key
	 * is absent.
	 */
	private String valueOf(MultiKeyValueModel multiKeyValue, String key)
			throws ApiException {
		String retValue = null;

		if (multiKeyValue != null) {
			Map values = multiKeyValue.getValues();
			if (values.containsKey(key)) {
				Map value = (Map) values.get(key);
				KeyValueModel keyValueModel = (KeyValueModel) ApiInvoker.deserialize(
						new JSONObject(value).toString(), "",
						KeyValueModel.class);
				StorageKeyValueModel keyValue = new StorageKeyValueModel(
						keyValueModel);
				retValue = valueOf(keyValue);
				Log.d(TAG, "Multi get Result : " + retValue);
			}
		}

		return retValue;
	}

	/**
	 * A value counts only when the result is STORE_READ_OK and a byte value exists; any other
	 * outcome gives null.
	 */
	private String valueOf(StorageKeyValueModel keyValue) {

		if (keyValue != null
				&& "STORE_READ_OK".equals(keyValue.getResult())
				&& keyValue.getBytevalue() != null) {
			return keyValue.getBytevalue();
		} else {
			return null;
		}
	}

	/**
	 * Returns null without a network call for ids that fail isBSBUserKey, and null if the fetch
	 * fails; otherwise a single mget loads eight profile fields whose keys come from
	 * UserKey.keyOf.
	 */
	private BSBProfileUser userOf(final String bsbid) {
		BSBProfileUser bsbUser = null;
		
		if (isBSBUserKey(bsbid)) {

			ExecutorService pool = Executors.newFixedThreadPool(1);
			Future<BSBProfileUser> future = pool.submit(new Callable<BSBProfileUser>() {

				@Override
				public BSBProfileUser call() throws ApiException {

					UserApi userApi = new UserApi();
					userApi.setBasePath(mBasePath);

					String fnameValue = null;
					String mnameValue = null;
					String lnameValue = null;
					String nickValue = null;
					String emailValue = null;
					String birthdateValue = null;
					String genderValue = null;
					String imageValue = null;

					String fnameKey = UserKey.keyOf(bsbid,
							SocialUserAttribute.USER_FNAME);
					String mnameKey = UserKey.keyOf(bsbid,
							SocialUserAttribute.USER_MNAME);
					String lnameKey = UserKey.keyOf(bsbid,
							SocialUserAttribute.USER_LNAME);
					String nickKey = UserKey.keyOf(bsbid,
							SocialUserAttribute.USER_NICK);
					String emailKey = UserKey.keyOf(bsbid,
							SocialUserAttribute.USER_EMAIL);
					String birthdateKey = UserKey.keyOf(bsbid,
							SocialUserAttribute.USER_BIRTHDATE);
					String genderKey = UserKey.keyOf(bsbid,
							SocialUserAttribute.USER_GENDER);
					String imageKey = UserKey.keyOf(bsbid,
							SocialUserAttribute.USER_IMAGE_URL);

					MultiKeyValueModel mgetResult = userApi.mget(fnameKey,
							mnameKey, lnameKey, nickKey, emailKey,
							birthdateKey, genderKey, imageKey, null, null);

					// A key absent from the response leaves its field null.
					fnameValue = valueOf(mgetResult, fnameKey);
					mnameValue = valueOf(mgetResult, mnameKey);
					lnameValue = valueOf(mgetResult, lnameKey);
					nickValue = valueOf(mgetResult, nickKey);
					emailValue = valueOf(mgetResult, emailKey);
					birthdateValue = valueOf(mgetResult, birthdateKey);
					genderValue = valueOf(mgetResult, genderKey);
					imageValue = valueOf(mgetResult, imageKey);

					Map<SocialUserAttribute, Object> userAttributes = new HashMap<SocialUserAttribute, Object>();
					userAttributes.put(SocialUserAttribute.USER_FNAME,
							fnameValue);
					userAttributes.put(SocialUserAttribute.USER_MNAME,
							mnameValue);
					userAttributes.put(SocialUserAttribute.USER_LNAME,
							lnameValue);
					userAttributes.put(SocialUserAttribute.USER_GENDER,
							genderValue);
					userAttributes
							.put(SocialUserAttribute.USER_EMAIL, emailValue);
					userAttributes.put(SocialUserAttribute.USER_BIRTHDATE,
							birthdateValue);
					userAttributes.put(SocialUserAttribute.USER_NICK, nickValue);
					userAttributes.put(SocialUserAttribute.USER_NID, bsbid);
					userAttributes.put(SocialUserAttribute.USER_FRIENDS,
							new ArrayList<String>());
					userAttributes.put(SocialUserAttribute.USER_TOKEN,
							new ArrayList<String>());
					userAttributes.put(SocialUserAttribute.USER_IMAGE_URL,
							imageValue);
					return getUser(bsbid, userAttributes);
				}
			});
			pool.shutdown();

			try {
				bsbUser = future.get();
			} catch (InterruptedException e) {
				bsbUser = null;
				e.printStackTrace();
			} catch (ExecutionException e) {
				bsbUser = null;
				e.printStackTrace();
			}

		}

		return bsbUser;
	}

	@Override
	public List<SocialUser> getUsers(List<String> ids) {

		List<SocialUser> bsbUsersList = new ArrayList<SocialUser>();

		if ((ids != null) && (ids.size() != 0)) {
			for (String id : ids) {
				bsbUsersList.add(userOf(id));
			}
		}
		return bsbUsersList;
	}

	@Override
	public void postStory(Bundle storyBundle)
			throws MethodNotSupportedException, StoryArgumentMissingException {
		throw new MethodNotSupportedException(
				"post story method is not supported");

	}

	@Override
	public void sendChallenge(Bundle challengeBundle)
			throws MethodNotSupportedException {
		throw new MethodNotSupportedException(
				"send challenge method is not supported");

	}

	@Override
	public void onGCMRegistered(String regId) {

		mGCMRegId = regId;
		if (!isRefresh) {
			mSocialNetworkListener.onLogin(this);
		} else {
			isRefresh = false;
			mSocialNetworkListener.onUpdateUser(this);
		}
	}

	@Override
	public void onGCMUnRegistered() {

	}

	@Override
	public void onGCMRegistrationError(Exception e) {
		// Clearing isRefresh keeps a later registration from being reported as a refresh.
		isRefresh = false;
		mSocialNetworkListener.onError(this, e);
	}

	/**
	 * Registers directly when not registered. Otherwise it reads the registration time saved under
	 * the configured preference key; the default 604800000 makes the elapsed time huge, which
	 * forces re-registration.
	 */
	public boolean refreshToken() {
		Log.i(TAG, "refreshing GCM token");

		boolean refreshSuccess = false;

		if (GCMRegistrar.isRegistered(mContext)) {
			long savedTimestamp = 604800000L;

			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(mContext);
			try {

				savedTimestamp = preferences.getLong(ConfigManager.getString(
						mContext, "BGS_gcm_token_registered_timestamp"),
						604800000L);
			} catch (IncompleteConfigException e) {
				e.printStackTrace();
				return false;
			}

			// Example for the test below: registered five days ago, 604800000 − 432000000 =
			// 172800000 ≤ 259200000, so it re-registers; registered two days ago leaves 432000000,
			// so it returns true with no action.
			Log.d(TAG, "current timesatmp  : " + System.currentTimeMillis());
			Log.d(TAG, "saved timesatmp  : " + savedTimestamp);
			Log.d(TAG, "Elapsed time on token : "
					+ (System.currentTimeMillis() - savedTimestamp));

			// re-register once a week-long token has three days or less left
			if ((604800000L - (System.currentTimeMillis() - savedTimestamp)) <= TOKEN_LIFESPAN_ON_SERVER) {
				Log.d(TAG, "Re registering");
				refreshSuccess = refreshGCMToken();
			} else {
				Log.d(TAG,
						"Token is still valid till : "
								+ (604800000L - (System
										.currentTimeMillis() - savedTimestamp)));
				refreshSuccess = true;
			}
		} else {
			refreshSuccess = refreshGCMToken();
		}
		return refreshSuccess;
	}

	/**
	 * Sets isRefresh before registering so that onGCMRegistered reports onUpdateUser, and drops
	 * any existing registration first. True only means registration started; the outcome arrives
	 * through the callbacks.
	 */
	protected boolean refreshGCMToken() {

		boolean refreshSuccess = true;
		try {
			isRefresh = true;
			if (GCMRegistrar.isRegistered(mContext)) {
				// Un Registration is necessary.
				mGCMClient.unRegister();
			}
			mGCMClient.GCMRegister();
		} catch (Throwable e) {
			e.printStackTrace();
			isRefresh = false;
			refreshSuccess = false;
		}
		return refreshSuccess;
	}

}
