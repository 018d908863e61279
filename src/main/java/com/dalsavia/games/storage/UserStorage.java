package com.dalsavia.games.storage;

import android.content.Context;

import com.dalsavia.games.social.SocialUser;
import com.dalsavia.games.social.SocialUserAttribute;
import com.dalsavia.games.social.exceptions.IncompleteConfigException;
import com.dalsavia.games.social.userstorage.UserStorageUtil;
import com.dalsavia.games.social.util.Logger;
import com.dalsavia.games.social.util.UserKey;
import com.dalsavia.games.util.ducktype.DuckTypeConvertor;
import com.wordnik.swagger.ApiException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local store for the current user's profile, per-game user values and the friends list. Profile
 * fields go to the USER table and friends to the FRIENDS table, keyed by nid.
 */
public class UserStorage extends BaseStorage {

	private static final String KEY_PREFIX = "U_";
	private final static String TAG = "USERSTORAGE";

	/**
	 * Instantiates a new storage and registers Context to get handle of Local
	 * Storage
	 * 
	 * @param ctx
	 *            android app context
	 * @throws IncompleteConfigException
	 *             if configuration information is not set
	 */
	public UserStorage(Context ctx) throws IncompleteConfigException {
		// KEY_PREFIX is handed to BaseStorage, which applies it to keys this class stores.
		super(ctx, KEY_PREFIX);
	}

	/**
	 * gets user's nid from network id.
	 * 
	 * @param networkType
	 * @return nid as String
	 */
	public String getNid(String networkType) {
		return getDBController().getNid(networkType);
	}

	/**
	 * gets value of the key from the user game table.
	 * 
	 * @param key
	 *            Game specific user id
	 * @param defaultValue
	 *            unused
	 * @return value of the key
	 */
	@Override
	public String get(String key, String defaultValue) throws StorageException {
		// Key validity is checked before any database access, so a bad key fails with
		// StorageException rather than as a missing value.
		if (!isValidKey(key)) {
			throw new StorageException("Invalid Key");
		}
		String value = null;
		try {
			// Any lookup failure is swallowed and read as "not stored", so callers get null for
			// both a missing key and a database error.
			value = getDBController().getKey(key, DataTable.USER_GAME);
		} catch (Exception e) {
			// implies key does not exist in local storage.
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Retrieves the user data from local storage.
	 * 
	 * @param nid
	 *            ID of the user under evaluation
	 * @return User object
	 */
	public SocialUser get(String nid) {
		SocialUser user = null;
		String userDatakey, nidKey, nidString, fnameKey, mnameKey, lnameKey, nicknameKey, emailKey, birthdateKey, genderKey, tokenKey, imageUrlKey, aliasesKey;
		String fname, mname, lname, nickString, emailString, birthdateString, genderString, tokenString, imageUrlString, aliasesString;
		List<String> listTokens, listAliases;
		Map<SocialUserAttribute, Object> userAttributes;

		try {
			userDatakey = UserKey.getUserDataKeyFromUserNid(nid);

			nidKey = userDatakey + "." + SocialUserAttribute.USER_NID;
			// The nid entry marks whether a profile is stored at all. If it is absent, the other
			// fields are never read and null is returned.
			nidString = getDBController().getKey(nidKey, DataTable.USER);

			if (nidString != null) {
				fnameKey = userDatakey + "."
						+ SocialUserAttribute.USER_FNAME.getName();
				mnameKey = userDatakey + "."
						+ SocialUserAttribute.USER_MNAME.getName();
				lnameKey = userDatakey + "."
						+ SocialUserAttribute.USER_LNAME.getName();
				nicknameKey = userDatakey + "."
						+ SocialUserAttribute.USER_NICK.getName();
				emailKey = userDatakey + "."
						+ SocialUserAttribute.USER_EMAIL.getName();
				birthdateKey = userDatakey + "."
						+ SocialUserAttribute.USER_BIRTHDATE.getName();
				genderKey = userDatakey + "."
						+ SocialUserAttribute.USER_GENDER.getName();
				tokenKey = userDatakey + "."
						+ SocialUserAttribute.USER_TOKEN.getName();
				imageUrlKey = userDatakey + "."
						+ SocialUserAttribute.USER_IMAGE_URL.getName();
				aliasesKey = userDatakey + "."
						+ SocialUserAttribute.USER_ALIASES.getName();

				fname = getDBController().getKey(fnameKey, DataTable.USER);
				mname = getDBController().getKey(mnameKey, DataTable.USER);
				lname = getDBController().getKey(lnameKey, DataTable.USER);
				nickString = getDBController()
						.getKey(nicknameKey, DataTable.USER);
				emailString = getDBController().getKey(emailKey, DataTable.USER);
				birthdateString = getDBController().getKey(birthdateKey,
						DataTable.USER);
				genderString = getDBController()
						.getKey(genderKey, DataTable.USER);
				tokenString = getDBController().getKey(tokenKey, DataTable.USER);
				imageUrlString = getDBController().getKey(imageUrlKey,
						DataTable.USER);
				aliasesString = getDBController().getKey(aliasesKey,
						DataTable.USER);

				// Tokens and aliases were written as "[a, b]" strings by set(). DuckTypeConvertor
				// turns them back into lists, with each element converted by type. A number-like
				// alias therefore comes back as a Number, not a String.
				listTokens = (List<String>) DuckTypeConvertor
						.valueOf(tokenString);
				listAliases = (List<String>) DuckTypeConvertor
						.valueOf(aliasesString);

				// The null passed after the email matches the seventh slot of createMapFromValues,
				// which this class never stores.
				userAttributes = UserStorageUtil.createMapFromValues(nid,
						fname, mname, lname, nickString, emailString, null,
						birthdateString, genderString, listTokens,
						imageUrlString, listAliases);
				user = UserStorageUtil.createUserFromAttributes(userAttributes);
			}
		} catch (Exception e) {
			// implies key not present in local storage
			e.printStackTrace();
		}
		return user;
	}

	/**
	 * For internal use only. For storing data from networks to local storage
	 */
	@Override
	public boolean set(String key, String value, boolean is_encrypted)
			throws StorageException {
		if (!isValidKey(key)) {
			throw new StorageException("Invalid Key");
		}
		return getDBController().insertKey(key, value, DataTable.USER_GAME,
				is_encrypted);
	}

	/**
	 * Stores the social user object; values are encrypted when is_encrypted
	 * is set.
	 * 
	 * @param userObj
	 *            User object (instance of SocialUser class)
	 * @param is_encrypted
	 *            encryption option
	 */
	@Override
	public boolean set(Object userObj, boolean is_encrypted)
			throws StorageException {
		Logger.logi(TAG, "Storing user object");

		if (userObj == null || !(userObj instanceof SocialUser)) {
			throw new StorageException(
					"Illegal Object. Object is not an instance of SocialUser");
		}
		SocialUser user = (SocialUser) userObj;
		String nidKey, nidValue, fnameKey, fnameValue, mnameKey, mnameValue, lnameKey, lnameValue, nicknameKey, nicknameValue, emailKey, emailValue, birthdateKey, birthdateValue, genderKey, genderValue, imageUrlKey, imageUrlValue, tokenKey, aliasKey, tokenStringValue, aliasesStringValue;
		List<String> tokenList;
		List<String> aliasesList;
		// Every field is gathered first and written in one insertBulk call, so all profile keys
		// for a user are stored together. Null field values are still put into the map.
		Map<String, String> queryValues = new HashMap<String, String>();

		String nid = user.getNid();
		// set user nid
		nidKey = UserKey.keyOf(nid, SocialUserAttribute.USER_NID);
		nidValue = user.getNid();
		queryValues.put(nidKey, nidValue);

		// set user first name
		fnameKey = UserKey.keyOf(nid, SocialUserAttribute.USER_FNAME);
		fnameValue = user.getFirstName();
		queryValues.put(fnameKey, fnameValue);

		// set user middle name
		mnameKey = UserKey.keyOf(nid, SocialUserAttribute.USER_MNAME);
		mnameValue = user.getMiddleName();
		queryValues.put(mnameKey, mnameValue);

		// set user last name
		lnameKey = UserKey.keyOf(nid, SocialUserAttribute.USER_LNAME);
		lnameValue = user.getLastName();
		queryValues.put(lnameKey, lnameValue);

		// set user nickname
		nicknameKey = UserKey.keyOf(nid, SocialUserAttribute.USER_NICK);
		nicknameValue = user.getNickName();
		queryValues.put(nicknameKey, nicknameValue);

		// set user email.
		emailKey = UserKey.keyOf(nid, SocialUserAttribute.USER_EMAIL);
		emailValue = user.getEmail();
		queryValues.put(emailKey, emailValue);

		// set user birth date
		birthdateKey = UserKey.keyOf(nid, SocialUserAttribute.USER_BIRTHDATE);
		birthdateValue = user.getBirthdate();
		queryValues.put(birthdateKey, birthdateValue);

		// set user gender
		genderKey = UserKey.keyOf(nid, SocialUserAttribute.USER_GENDER);
		genderValue = user.getGender();
		queryValues.put(genderKey, genderValue);

		// set user imageUrl
		imageUrlKey = UserKey.keyOf(nid, SocialUserAttribute.USER_IMAGE_URL);
		imageUrlValue = user.getImageUrl();
		queryValues.put(imageUrlKey, imageUrlValue);

		// set user token
		tokenKey = UserKey.keyOf(nid, SocialUserAttribute.USER_TOKEN);
		tokenList = user.getTokens();
		// A null token list is stored as the string "null", which DuckTypeConvertor reads back as
		// null.
		tokenStringValue = DuckTypeConvertor.valueOf(tokenList);
		queryValues.put(tokenKey, tokenStringValue);

		// set user aliases
		aliasKey = UserKey.keyOf(nid, SocialUserAttribute.USER_ALIASES);
		aliasesList = user.getAliases();
		aliasesStringValue = DuckTypeConvertor.valueOf(aliasesList);
		queryValues.put(aliasKey, aliasesStringValue);

		return getDBController()
				.insertBulk(queryValues, DataTable.USER, is_encrypted);
	}

	/* start of methods related to social userstorage */
	/**
	 * Used internally to store nids/Connection Ids of friends in local
	 * storage.For internal use only
	 */
	public void storeFriendIds(List<String> friendsList) {
		// An empty list returns early so no empty bulk insert is issued. A null list throws
		// NullPointerException.
		if (friendsList.isEmpty()) {
			return;
		}

		Map<String, String> friendsKeyValue = new HashMap<String, String>();
		for (String friendId : friendsList) {
			// Only the id keys are written here. Values stay null until storeFriends fills in the
			// JSON details under the same nid key.
			friendsKeyValue.put(friendId, null);
		}

		getDBController().insertBulk(friendsKeyValue, DataTable.FRIENDS, false);
	}

	/**
	 * Retrieves ids of friends from local storage who use a specific network.
	 * Intended to be used internally.
	 * 
	 * @param networkId
	 *            Social network id (Connection ID)
	 * @return list of friend ids
	 */
	public List<String> getFriendIds(String networkId) {
		List<String> friendIds = new ArrayList<String>();
		String nid = getNid(networkId);
		// With no stored nid for this network, the user has never been saved locally, so an empty
		// list is returned without querying friends.
		if (nid == null) {
			// nothing is present in local storage, return empty list.
			return friendIds;
		}

		List<String> storedFriends = getDBController().getFriendsKeys(
				networkId);
		Logger.logi(TAG, "Returning friends from local storage : "
				+ storedFriends.toString());
		return storedFriends;
	}

	private String getStringFromJson(JSONObject json, String key) {
		String value = null;
		try {
			// JSONObject.getString throws for a missing key, so absent attributes become null
			// instead of aborting the friend.
			value = json.getString(key);
		} catch (Exception e) {
			// missing attributes are returned as null
		}
		return value;
	}

	/**
	 * Retrieves the friends from local storage
	 * 
	 * @param nidList
	 *            list of nids/connection ids of the user's friends
	 * @return list of friends as SocialUser objects
	 */
	public List<SocialUser> getFriends(List<String> nidList) {

		List<SocialUser> userList = new ArrayList<SocialUser>();
		List<String> friendsDetails = getDBController().getFriendsValues(
				nidList);

		String nidString, fname, mname, lname, nickString, emailString, birthdateString, genderString, imageUrlString;
		Map<SocialUserAttribute, Object> userAttributes;
		// One bad entry never stops the loop. A JSON parse error or an ApiException drops only
		// that friend, so the result may be shorter than nidList.
		for (String jsonStr : friendsDetails) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				Logger.logi(TAG, "user : " + jsonObject.toString());

				nidString = getStringFromJson(jsonObject,
						SocialUserAttribute.USER_NID.getName());
				fname = getStringFromJson(jsonObject,
						SocialUserAttribute.USER_FNAME.getName());
				mname = getStringFromJson(jsonObject,
						SocialUserAttribute.USER_MNAME.getName());
				lname = getStringFromJson(jsonObject,
						SocialUserAttribute.USER_LNAME.getName());
				nickString = getStringFromJson(jsonObject,
						SocialUserAttribute.USER_NICK.getName());
				emailString = getStringFromJson(jsonObject,
						SocialUserAttribute.USER_EMAIL.getName());
				birthdateString = getStringFromJson(jsonObject,
						SocialUserAttribute.USER_BIRTHDATE.getName());
				genderString = getStringFromJson(jsonObject,
						SocialUserAttribute.USER_GENDER.getName());
				imageUrlString = getStringFromJson(jsonObject,
						SocialUserAttribute.USER_IMAGE_URL.getName());

				// Friends are stored without tokens or aliases, so those slots are passed as null.
				userAttributes = UserStorageUtil.createMapFromValues(
						nidString, fname, mname, lname, nickString,
						emailString, null, birthdateString, genderString,
						null, imageUrlString, null);

				SocialUser user;
				try {
					user = UserStorageUtil
							.createUserFromAttributes(userAttributes);
					userList.add(user);
				} catch (ApiException e) {
					e.printStackTrace();
				}
			} catch (JSONException e) {
				// implies jsonObject cannot be created for the returned user;
				// it is skipped
				e.printStackTrace();
			}
		}
		return userList;
	}

	/**
	 * Stores the retrieved friends (from the networks) as a JSONObject string.
	 * 
	 * @param userList
	 *            : list of retrieved friends
	 */
	public void storeFriends(List<SocialUser> userList) {
		// An empty list returns early and writes nothing.
		if (userList.isEmpty()) {
			return;
		}

		Map<String, String> friendsDetails = new HashMap<String, String>();
		for (SocialUser user : userList) {
			JSONObject jsonObject = new JSONObject();

			try {
				jsonObject.put(SocialUserAttribute.USER_NID.getName(),
						user.getNid());
				jsonObject.put(SocialUserAttribute.USER_FNAME.getName(),
						user.getFirstName());
				jsonObject.put(SocialUserAttribute.USER_MNAME.getName(),
						user.getMiddleName());
				jsonObject.put(SocialUserAttribute.USER_LNAME.getName(),
						user.getLastName());
				jsonObject.put(SocialUserAttribute.USER_EMAIL.getName(),
						user.getEmail());
				jsonObject.put(SocialUserAttribute.USER_BIRTHDATE.getName(),
						user.getBirthdate());
				jsonObject.put(SocialUserAttribute.USER_GENDER.getName(),
						user.getGender());
				jsonObject.put(SocialUserAttribute.USER_IMAGE_URL.getName(),
						user.getImageUrl());
				jsonObject.put(SocialUserAttribute.USER_NICK.getName(),
						user.getNickName());

				// Keyed by nid, so a friend who appears twice keeps only the last JSON. A friend
				// whose JSON building fails is left out of the insert.
				friendsDetails.put(user.getNid(), jsonObject.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		getDBController().insertBulk(friendsDetails, DataTable.FRIENDS, false);
	}
}
