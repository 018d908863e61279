/*
 * Acts as a device-level social network whose login token is the device's GCM registration id,
 * formatted with the network id and the configured project id. The user is keyed by the device's
 * Android id, so getting the network user needs a registration id to exist already, either cached
 * or held by the GCM library. Story posting and challenges are rejected outright. The class is
 * marked deprecated.
 */
package com.dalsavia.games.social.impl.android;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.dalsavia.games.social.AbstractDeviceSocialNetwork;
import com.dalsavia.games.social.SocialNetworkID;
import com.dalsavia.games.social.SocialNetworkListener;
import com.dalsavia.games.social.SocialUser;
import com.dalsavia.games.social.SocialUserAttribute;
import com.dalsavia.games.social.exceptions.IllegalLoginStateException;
import com.dalsavia.games.social.exceptions.IncompleteConfigException;
import com.dalsavia.games.social.exceptions.MethodNotSupportedException;
import com.dalsavia.games.social.exceptions.StoryArgumentMissingException;
import com.dalsavia.games.social.gcmclient.GCM;
import com.dalsavia.games.social.util.DeviceId;
import com.dalsavia.games.social.util.UserKey;
import com.dalsavia.games.social.util.UserTokens;
import com.dalsavia.games.storage.StorageException;
import com.dalsavia.games.storage.StorageSpaceException;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * The class can be used for GCM registration
 * The token id is GCM registration id 
 * SNid value should be android
 * The constructor expects context, social network listener and AndroidConfig as mandatory parameter
 * This class has android config with GCM project id 
 * 
 */
@Deprecated
public class Android extends AbstractDeviceSocialNetwork {

	private static final String TAG = "ANDROID";
	
	private static final String NETWORK_ID = SocialNetworkID.SNID_ANDROID.getName();
	
	private AndroidConfig androidConfig = null;
	
	private GCM gcmClient = null;
	

	public Android(Context context, SocialNetworkListener snl,
			AndroidConfig androidConfig)
			throws IncompleteConfigException {
		super(context, snl, TAG, NETWORK_ID);
		this.androidConfig = androidConfig;
		// Building a GCM replaces its static project id and registration listener, so the most
		// recently built instance is the one that receives registration callbacks, with this
		// instance passed as that listener.
		gcmClient = new GCM(context, this, androidConfig.getProjectId());
	}
	
	@Override
	public GCM getGCMClient() {
		return gcmClient;
	}

	/**
	 * Gets the user's object from data stored
	 * 
	 * @param userId
	 *            , A unique NID of User
	 * @param userAttributes
	 *            , user's attributes (key value pair)
	 * @return returns the SocialUser
	 */
	public static SocialUser getUser(String userId,
			Map<SocialUserAttribute, Object> userAttributes) {
		// Each attribute is cast to its expected type; a missing key gives null for that field,
		// and a value of another type fails with ClassCastException.
		return new AndroidUser(
				(String) userAttributes.get(SocialUserAttribute.USER_NID),
				(String) userAttributes.get(SocialUserAttribute.USER_FNAME),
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
				(String) userAttributes
				.get(SocialUserAttribute.USER_IMAGE_URL),
				(List) userAttributes
				.get(SocialUserAttribute.USER_ALIASES));
	}

	@Override
	protected String getToken() {
		Log.i(TAG, "Fetching token");
		String token = null;
		// A registration id that is already held is reused without calling the GCM library, and
		// null and empty both count as absent.
		if(gcmRegId!=null && !"".equals(gcmRegId)){
			token = UserTokens.getFormattedToken(gcmRegId, NETWORK_ID, androidConfig.getProjectId());
		} else {
			try {
				// Any failure from the device or manifest checks is swallowed and the token stays
				// null; an empty id is kept in gcmRegId, so the next call asks the library again.
				gcmRegId = gcmClient.getGCMRegistrationId();
				if(gcmRegId!=null && !"".equals(gcmRegId)){
					token = UserTokens.getFormattedToken(gcmRegId, NETWORK_ID, androidConfig.getProjectId());
				}
			} catch (Exception e) {
			}
		} 
		return token;
	}

	/**
	 * Returns the Android config on the called instance
	 * @return String
	 */
	
	private String getConfig(){
		// Serializes the config's fields to JSON with Gson's default settings.
		Gson gson=new Gson();
		return gson.toJson(androidConfig);
	}

	/**
	 * Gets the logged in user
	 * 
	 * @param deviceId
	 *            , the device id of the user
	 * @return returns logged in **SocialUser**
	 */
	@Override
	protected SocialUser getNetworkUser(DeviceId deviceId) throws IllegalLoginStateException {
		// The NID is built from the Android id and this network's id, so the same device always
		// maps to the same user key.
		String userNid = UserKey.getUserNidFromUserId(deviceId.getAndroidId(), NETWORK_ID);
		String tokenStr = getToken();
		// Without a registration token there is no usable login, so the missing token is reported
		// as an illegal login state rather than returning a partial user.
		if (StringUtils.isEmpty(tokenStr)) throw new IllegalLoginStateException("GCM Token For " + NETWORK_ID + " is not found");
		List<String> listToken = new ArrayList<String>();
		listToken.add(tokenStr);
		// Only the NID and a single-entry token list are set; every other profile field is null.
		SocialUser currentUser = new AndroidUser(userNid, null, null, null, null, null, null, null, null, listToken, null, null);
		if (mUserStorage != null) {
			// Storage failures are printed and ignored, and the user is returned whether or not it
			// was saved.
			try {
				mUserStorage.set(currentUser);
			} catch (StorageException e) {
				e.printStackTrace();
			} catch (StorageSpaceException e) {
				e.printStackTrace();
			}
		}
		return currentUser;
	}

	/**
	 * This network has no story or challenge feature, so both methods always throw
	 * MethodNotSupportedException.
	 */
	@Override
	public void postStory(Bundle params) throws MethodNotSupportedException, StoryArgumentMissingException {
		throw new MethodNotSupportedException("post story method is not supported");
	}

	@Override
	public void sendChallenge(Bundle params) throws MethodNotSupportedException {
		throw new MethodNotSupportedException("send challenge method is not supported");
	}

}
