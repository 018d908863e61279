/*
 * Reads and writes social user profiles, alias lists and tokens in a remote key-value user API,
 * with a local UserStorage as a cache in front of it. Every remote key is the user's data key,
 * derived from the nid, plus "." and an attribute name. getUser and the alias lookups try the
 * local store first and fall back to the remote API, then rebuild a network-specific SocialUser
 * through createMapFromValues and createUserFromAttributes, which chooses the factory from the
 * nid's network id. Alias writes go to the local store and then the remote API, while storeUser
 * writes only locally and starts SyncService to push the USER table. Canonical-id lookups send
 * nids to the remote API in multi-gets of ten alias keys.
 */
package com.dalsavia.games.social.experimental;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dalsavia.games.client.UserApi;
import com.dalsavia.games.client.model.KeyValueModel;
import com.dalsavia.games.client.model.MultiKeyValueModel;
import com.dalsavia.games.client.model.StoreResultModel;
import com.dalsavia.games.social.MutableSocialUser;
import com.dalsavia.games.social.SocialNetworkID;
import com.dalsavia.games.social.SocialUser;
import com.dalsavia.games.social.SocialUserAttribute;
import com.dalsavia.games.social.exceptions.IncompleteConfigException;
import com.dalsavia.games.social.impl.android.Android;
import com.dalsavia.games.social.impl.bsbprofile.BSB;
import com.dalsavia.games.social.impl.bsbprofile.BSBProfileUser;
import com.dalsavia.games.social.impl.facebook.Facebook;
import com.dalsavia.games.social.impl.gplus.GPlus;
import com.dalsavia.games.social.impl.imei.Imei;
import com.dalsavia.games.social.impl.mac.Mac;
import com.dalsavia.games.social.impl.phone.Phone;
import com.dalsavia.games.social.userstorage.StorageKeyValueModel;
import com.dalsavia.games.social.util.UserKey;
import com.dalsavia.games.storage.DataTable;
import com.dalsavia.games.storage.StorageException;
import com.dalsavia.games.storage.StorageSpaceException;
import com.dalsavia.games.storage.SyncService;
import com.dalsavia.games.storage.UserStorage;
import com.dalsavia.games.util.ducktype.DuckTypeConvertor;
import com.wordnik.swagger.ApiException;
import com.wordnik.swagger.ApiInvoker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class Copy_2_of_UserStorageClient {
	/**
	 * Error code raised by storeFriendIds when the remote write does not report STORE_WRITE_OK.
	 */
	private static final int STORE_WRITE_FAILED = 700;
	public static final String TAG = "USERSTORECLIENT";
	/**
	 * Remote key-value client; the constructor points it at mBasePath before any call is made.
	 */
	private UserApi userApi = null;
	/**
	 * Batch size for getCanonicalIds; it must stay equal to the ten parameters of
	 * getCanonicalIdsMulti, because the batching code reads indexes 0 to 9 directly.
	 */
	private final int MULTI_GET_KEY_SIZE = 10;
	private Context mContext = null;
	/**
	 * Local key-value cache that read paths consult before going to the remote API.
	 */
	private UserStorage mLocalUserStore = null;
	/**
	 * Kept so storeUser can pass the same server base path to SyncService.
	 */
	private String mBasePath = null;

	/**
	 * The base path goes into both userApi and the SyncService intent, so the remote client and
	 * the background sync use the same server.
	 */
	public Copy_2_of_UserStorageClient(String basePath, Context ctx)
			throws IncompleteConfigException {
		userApi = new UserApi();
		this.mBasePath = basePath;
		userApi.setBasePath(this.mBasePath);
		this.mContext = ctx;
		this.mLocalUserStore = new UserStorage(this.mContext);
	}

	/**
	 * Returns the user unchanged when it already has aliases; otherwise it looks up the stored
	 * alias list (local first, then remote) and, if found, returns a new user object rebuilt from
	 * the old attributes with the aliases replaced.
	 */
	public SocialUser getUserWithAliases(SocialUser user) throws ApiException {
		List<String> aliases = user.getAliases();
		// if no ids present then try to fetch it
		if (aliases == null || aliases.isEmpty()) {
			String userKey = UserKey.getUserDataKeyFromUserNid(user.getNid());
			String userAliasesKey = userKey + "."
					+ SocialUserAttribute.USER_ALIASES.getName();
			// first check if value exists in local DB
			String strAliasedIds = null;
			try {
				// A local read failure is only logged, so the lookup then falls through to the
				// remote API as if nothing were cached.
				strAliasedIds = mLocalUserStore.get(userAliasesKey, null);
			} catch (StorageException e) {
				e.printStackTrace();
			}
			if (strAliasedIds == null) {
				// The remote value is used only when the read result is STORE_READ_OK with a
				// non-null value; it is not written back to the local store here.
				KeyValueModel stored = userApi.get(userAliasesKey);
				StorageKeyValueModel keyValue = new StorageKeyValueModel(stored);
				if (keyValue != null
						&& "STORE_READ_OK".equals(keyValue.getResult())
						&& keyValue.getBytevalue() != null) {
					strAliasedIds = getValueFromKeyValueModel(keyValue);
				}
			}
			
			if (strAliasedIds != null) {
				// The stored string is decoded by DuckTypeConvertor and assumed to be a list of
				// nid strings.
				List<String> listAliasedIds = (List<String>) DuckTypeConvertor
						.valueOf(strAliasedIds);
				Map<SocialUserAttribute, Object> attrMap = createMapFromUser(user);
				attrMap.put(SocialUserAttribute.USER_ALIASES, listAliasedIds);
				user = createUserFromAttributes(attrMap);
			}
		}
		return user;
	}
	
	/**
	 * Merges the tokens already stored for the user with the user's current tokens and returns a
	 * rebuilt user holding the merged list; when nothing is stored locally or remotely, the user
	 * is returned as is.
	 */
	private SocialUser getUserWithTokens(SocialUser user) throws ApiException {
		String userKey = UserKey.getUserDataKeyFromUserNid(user.getNid());
		String userTokenKey = userKey + "."
				+ SocialUserAttribute.USER_TOKEN.getName();
		
		// The tokens already stored for this user, locally or online.
		String strTokens = null;
		try {
			strTokens = mLocalUserStore.get(userTokenKey, null);
		} catch (StorageException e) {
			e.printStackTrace();
		}
		if (strTokens == null) {
			StorageKeyValueModel keyValue = new StorageKeyValueModel(userApi.get(userTokenKey));
			if (keyValue != null && "STORE_READ_OK".equals(keyValue.getResult())
					&& keyValue.getBytevalue() != null) {
				strTokens = getValueFromKeyValueModel(keyValue);
			}
		}
		
		if (strTokens != null) {
			List<String> listTokens = (List<String>) DuckTypeConvertor
					.valueOf(strTokens);
			Map<String, String> tokenMap = new HashMap<String, String>();
			
			// Tokens are keyed by their first two '|'-separated fields, so a token with no '|'
			// makes split[1] throw ArrayIndexOutOfBoundsException.
			for (String token : listTokens) {
				if (token != null) {
					String[] split = token.split("\\|");
					tokenMap.put(split[0] + "|" + split[1], token);
				}
			}
			
			List<String> newTokens = user.getTokens();
			// The user's tokens go in second, so they replace stored ones with the same key:
			// stored "a|b|old" and new "a|b|new" leave one entry, "a|b" mapped to "a|b|new", while
			// a stored "c|d|x" survives alongside it.
			for (String token : newTokens) {
				if (token != null) {
					String[] split = token.split("\\|");
					tokenMap.put(split[0] + "|" + split[1], token);
				}
			}
			Collection<String> updatedTokenValues = tokenMap.values();
			
			// first clear all entries in the list
			listTokens.clear();
			// Now create a new List and set it in List-Tokens
			List<String> updatedTokens = new ArrayList<String>(updatedTokenValues);
			
			Map<SocialUserAttribute, Object> attrMap = createMapFromUser(user);
			attrMap.put(SocialUserAttribute.USER_TOKEN, updatedTokens);
			user = createUserFromAttributes(attrMap);
			return user;
		}
		
		return user;
	}

	/**
	 * Turns a read result into its string value, giving null unless the result is STORE_READ_OK
	 * and the byte value is non-null; every read path in this class relies on that null for a
	 * missing key.
	 */
	private String getValueFromKeyValueModel(StorageKeyValueModel keyValue) {
		return keyValue != null
				&& "STORE_READ_OK".equals(keyValue.getResult())
				&& keyValue.getBytevalue() != null ? keyValue.getBytevalue()
				: null;
	}

	/**
	 * Writes the user's alias list, encoded by DuckTypeConvertor, first to the local store and
	 * then to the remote API.
	 */
	private boolean storeAliases(SocialUser user) throws ApiException {
		String primaryDataKey = UserKey.getUserDataKeyFromUserNid(user
				.getNid());
		String strFinalAliasedKeys = DuckTypeConvertor.valueOf(user
				.getAliases());
		String userAliasesKey = primaryDataKey + "."
				+ SocialUserAttribute.USER_ALIASES.getName();
		try {
			mLocalUserStore.set(userAliasesKey, strFinalAliasedKeys);
		} catch (StorageException e) {
			e.printStackTrace();
			// A local failure raises 750 (StorageException) or 751 (StorageSpaceException) before
			// any remote write happens.
			throw new ApiException(750, e.getMessage());
		} catch (StorageSpaceException e) {
			e.printStackTrace();
			throw new ApiException(751, e.getMessage());
		}

		StoreResultModel storeResult = userApi
				.set(primaryDataKey + "."
						+ SocialUserAttribute.USER_ALIASES.getName(),
						strFinalAliasedKeys);
		// True only when the remote write returns a result of STORE_WRITE_OK; a null result gives
		// false.
		return storeResult == null
				|| !storeResult.getResult().equals("STORE_WRITE_OK") ? false
				: true;
	}

	/**
	 * Adds newNid to the user's alias list, with the aliases loaded through getUserWithAliases if
	 * the user has none, then stores the list and returns a user rebuilt with it.
	 */
	public SocialUser associate(SocialUser user, String newNid)
			throws ApiException {

		SocialUser oldUser = getUserWithAliases(user);
		Map<SocialUserAttribute, Object> attrMap = createMapFromUser(oldUser);

		List<String> aliasIds = (List<String>) attrMap
				.get(SocialUserAttribute.USER_ALIASES);
		// if no ids present then start a new list
		if (aliasIds == null || aliasIds.isEmpty())
			aliasIds = new ArrayList<String>();

		// Remove the new NID from the list in case it is already present
		aliasIds.remove(newNid);
		// Add the new Nid always at the end
		aliasIds.add(newNid);

		attrMap.put(SocialUserAttribute.USER_ALIASES, aliasIds);
		SocialUser aliasedUser = createUserFromAttributes(attrMap);
		// Local storage failures surface here as ApiException; the boolean for the remote write is
		// not part of what associate returns.
		storeAliases(aliasedUser);
		return aliasedUser;
	}
	
	/**
	 * Only ids that are non-blank and start with "BSB" are looked up; any other id, including
	 * null, gives null without touching either store.
	 */
	public BSBProfileUser getCanonicalUser(String bsbId) throws ApiException {
		 if(bsbId != null && !StringUtils.isBlank(bsbId) && bsbId.startsWith("BSB")){
		 	// The cast assumes getUser yields a BSBProfileUser for such ids, which
		 	// createUserFromAttributes does through the BSB factory when the network id is BSB.
		 	return (BSBProfileUser)getUser(bsbId);
		 } else {
		 	return null;
		 }
	}
	
	/**
	 * Asks the server to generate a new id, builds a user whose other attributes are all null, and
	 * saves it through storeUser, so it reaches the server only by way of SyncService.
	 */
	public BSBProfileUser newCanonicalUser() throws ApiException {
		String bsbId = userApi.generate();
		Map<SocialUserAttribute, Object> attrMap = createMapFromValues(bsbId, null,null,null,null,null,null,null,null,null,null, null);  
		// The cast relies on the generated id mapping to the BSB network in
		// createUserFromAttributes.
		BSBProfileUser bsbUser = (BSBProfileUser) createUserFromAttributes(attrMap);
		storeUser(bsbUser);
		return bsbUser;
	}

	
	
	/**
	 * Merges the stored tokens into the user through getUserWithTokens, then writes the merged
	 * list locally and remotely.
	 */
	private boolean storeTokens(SocialUser user) throws ApiException {
		SocialUser userWithTokens = getUserWithTokens(user);
		
		String primaryDataKey = UserKey.getUserDataKeyFromUserNid(userWithTokens.getNid());
		String userTokenkey = primaryDataKey + "."
				+ SocialUserAttribute.USER_TOKEN.getName();
		String strTokens = DuckTypeConvertor.valueOf(userWithTokens.getTokens());

		try {
			// A local failure raises 752 (StorageException) or 750 (StorageSpaceException) before
			// the remote write.
			mLocalUserStore.set(userTokenkey, strTokens);
		} catch (StorageException e) {
			e.printStackTrace();
			throw new ApiException(752, e.getMessage());
		} catch (StorageSpaceException e) {
			e.printStackTrace();
			throw new ApiException(750, e.getMessage());
		}

		StoreResultModel storeResult = userApi
				.set(primaryDataKey + "." + SocialUserAttribute.USER_TOKEN,
						strTokens);

		// True only when the remote result is STORE_WRITE_OK; a null result gives false.
		return storeResult == null
				|| !storeResult.getResult().equals("STORE_WRITE_OK") ? false
				: true;
	}

	/**
	 * Writes locally and then starts SyncService to push the USER table to the server in the
	 * background. A local write failure is raised as ApiException 752 or 750, before the service
	 * is started.
	 */
	public SocialUser storeUser(SocialUser user) throws ApiException {
		// For speed enhancements store all the data in
		// local key value store and then call Async to store in
		// online user store
		try {
			mLocalUserStore.set(user);
		} catch (StorageException e) {
			e.printStackTrace();
			throw new ApiException(752, e.getMessage());
		} catch (StorageSpaceException e) {
			e.printStackTrace();
			throw new ApiException(750, e.getMessage());
		}

		// The intent carries the base path and the USER table name, which tell the sync service
		// which server and which local table to push.
		Intent serviceIntent = new Intent(mContext, SyncService.class);
		serviceIntent.putExtra("basepath", mBasePath);
		serviceIntent.putExtra("storageName", DataTable.USER.toString());
		mContext.startService(serviceIntent);
		return user;
	}

	/**
	 * Writes the nid and eight scalar profile fields in a single remote multi-set, then writes
	 * tokens through storeTokens; friends and aliases are not written here. A null user is
	 * returned without any call.
	 */
	private SocialUser storeUserMulti(SocialUser user) throws ApiException {
		if (user != null) {

			String userDataKey = UserKey.getUserDataKeyFromUserNid(user
					.getNid());

			String nidKey = userDataKey + "."
					+ SocialUserAttribute.USER_NID.getName();
			String nidValue = user.getNid();
			String fnameKey = userDataKey + "."
					+ SocialUserAttribute.USER_FNAME.getName();
			String fnameValue = user.getFirstName();
			String mnameKey = userDataKey + "."
					+ SocialUserAttribute.USER_MNAME.getName();
			String mnameValue = user.getMiddleName();
			String lnameKey = userDataKey + "."
					+ SocialUserAttribute.USER_LNAME.getName();
			String lnameValue = user.getLastName();
			String nicknameKey = userDataKey + "."
					+ SocialUserAttribute.USER_NICK.getName();
			String nicknameValue = user.getNickName();
			String emailKey = userDataKey + "."
					+ SocialUserAttribute.USER_EMAIL.getName();
			String emailValue = user.getEmail();
			String birthdateKey = userDataKey + "."
					+ SocialUserAttribute.USER_BIRTHDATE.getName();
			String birthdateValue = user.getBirthdate();
			String genderKey = userDataKey + "."
					+ SocialUserAttribute.USER_GENDER.getName();
			String genderValue = user.getGender();
			String imageUrlKey = userDataKey + "."
					+ SocialUserAttribute.USER_IMAGE_URL.getName();
			String imageUrlValue = user.getImageUrl();

			userApi.mset(nidKey, nidValue, fnameKey, fnameValue, mnameKey,
					mnameValue, lnameKey, lnameValue, nicknameKey,
					nicknameValue, emailKey, emailValue, birthdateKey,
					birthdateValue, genderKey, genderValue, imageUrlKey,
					imageUrlValue, "", "");
			// Runs after the multi-set, so a token merge or write failure raises ApiException
			// after the profile fields have already been sent.
			storeTokens(user);
		}
		return user;
	}

	/**
	 * Local store first; only on a local miss does it build the user from one remote multi-get
	 * plus the alias lookup.
	 */
	public SocialUser getUser(String nid) throws ApiException {
		SocialUser user = mLocalUserStore.get(nid);
		if (user == null) {
			user = getUserMulti(nid);
		}
		return user;
	}

	/**
	 * Builds a user from the remote store alone: one mget over ten attribute keys, then each value
	 * is pulled out by key, so a key absent from the result becomes a null attribute.
	 */
	private SocialUser getUserMulti(String nid) throws ApiException {
		String userDatakey = UserKey.getUserDataKeyFromUserNid(nid);

		String fnameKey = userDatakey + "."
				+ SocialUserAttribute.USER_FNAME.getName();
		String mnameKey = userDatakey + "."
				+ SocialUserAttribute.USER_MNAME.getName();
		String lnameKey = userDatakey + "."
				+ SocialUserAttribute.USER_LNAME.getName();
		String nicknameKey = userDatakey + "."
				+ SocialUserAttribute.USER_NICK.getName();
		String emailKey = userDatakey + "."
				+ SocialUserAttribute.USER_EMAIL.getName();
		String friendsKey = userDatakey + "."
				+ SocialUserAttribute.USER_FRIENDS.getName();
		String birthdateKey = userDatakey + "."
				+ SocialUserAttribute.USER_BIRTHDATE.getName();
		String genderKey = userDatakey + "."
				+ SocialUserAttribute.USER_GENDER.getName();
		String tokenKey = userDatakey + "."
				+ SocialUserAttribute.USER_TOKEN.getName();
		String imageUrlKey = userDatakey + "."
				+ SocialUserAttribute.USER_IMAGE_URL.getName();

		// The nid key itself is not fetched; the nid argument is used as the user's nid.
		MultiKeyValueModel mgetResult = userApi.mget(fnameKey, mnameKey,
				lnameKey, nicknameKey, emailKey, friendsKey, birthdateKey,
				genderKey, tokenKey, imageUrlKey);

		String fname = getKeyValueFromMultiKeyValueModel(mgetResult, fnameKey);
		String mname = getKeyValueFromMultiKeyValueModel(mgetResult, mnameKey);
		String lname = getKeyValueFromMultiKeyValueModel(mgetResult, lnameKey);
		String nickString = getKeyValueFromMultiKeyValueModel(mgetResult,
				nicknameKey);
		String emailString = getKeyValueFromMultiKeyValueModel(mgetResult,
				emailKey);
		String friendsString = getKeyValueFromMultiKeyValueModel(mgetResult,
				friendsKey);
		String birthdateString = getKeyValueFromMultiKeyValueModel(mgetResult,
				birthdateKey);
		String genderString = getKeyValueFromMultiKeyValueModel(mgetResult,
				genderKey);
		String tokenString = getKeyValueFromMultiKeyValueModel(mgetResult,
				tokenKey);
		String imageUrlString = getKeyValueFromMultiKeyValueModel(mgetResult,
				imageUrlKey);

		// Friends and tokens are stored as encoded lists and decoded here; the other fields stay
		// plain strings.
		List<String> listFriends = (List<String>) DuckTypeConvertor
				.valueOf(friendsString);
		List<String> listTokens = (List<String>) DuckTypeConvertor
				.valueOf(tokenString);

		Map<SocialUserAttribute, Object> userAttributes = createMapFromValues(
				nid, fname, mname, lname, nickString, emailString,
				listFriends, birthdateString, genderString, listTokens,
				imageUrlString, null);

		SocialUser user = createUserFromAttributes(userAttributes);

		// Aliases are not part of the multi-get, so they come from a separate lookup that tries
		// the local store and then the remote one.
		return getUserWithAliases(user);
	}

	/**
	 * Writes one scalar attribute of the user straight to the remote API, with no local store
	 * update. Attributes outside the eight handled here (for example friends, tokens or aliases)
	 * return false without a call.
	 */
	public boolean storeUserAttribute(MutableSocialUser user,
			SocialUserAttribute attribute) throws ApiException {
		boolean updateSuccessful = false;
		String keySuffix = null;
		String value = null;
		String userNid = user.getNid();
		String userDataKey = UserKey.getUserDataKeyFromUserNid(userNid);

		try {
			if (attribute.equals(SocialUserAttribute.USER_FNAME)) {
				value = user.getFirstName();
			} else if (attribute.equals(SocialUserAttribute.USER_MNAME)) {
				value = user.getMiddleName();
			} else if (attribute.equals(SocialUserAttribute.USER_LNAME)) {
				value = user.getLastName();
			} else if (attribute.equals(SocialUserAttribute.USER_NICK)) {
				value = user.getNickName();
			} else if (attribute.equals(SocialUserAttribute.USER_EMAIL)) {
				value = user.getEmail();
			} else if (attribute.equals(SocialUserAttribute.USER_BIRTHDATE)) {
				value = user.getBirthdate();
			} else if (attribute.equals(SocialUserAttribute.USER_GENDER)) {
				value = user.getGender();
			} else if (attribute.equals(SocialUserAttribute.USER_IMAGE_URL)) {
				value = user.getImageUrl();
			} else {
				return false;
			}

			keySuffix = attribute.getName();

			StoreResultModel storeResult = userApi.set(userDataKey + "."
					+ keySuffix, value);

			// A null or non-OK result raises an ApiException, which the catch below rewraps; so
			// the method returns true, returns false for unsupported attributes, or throws
			// ApiException 500.
			if (storeResult != null
					&& "STORE_WRITE_OK".equals(storeResult.getResult()))
				updateSuccessful = true;
			else
				throw new ApiException(500, "Problem in storing users scope : "
						+ storeResult);

		} catch (Exception e) {
			// Every failure, including the one raised just above, becomes ApiException 500
			// carrying only the original message.
			throw new ApiException(500, e.getMessage());
		}

		return updateSuccessful;
	}

	/**
	 * Picks the user factory from the network id embedded in the nid and passes it the attribute
	 * map; a network id matching none of the seven branches raises ApiException 500.
	 */
	private SocialUser createUserFromAttributes(
			Map<SocialUserAttribute, Object> userAttributes)
			throws ApiException {

		SocialUser returned;
		String nid = (String) userAttributes.get(SocialUserAttribute.USER_NID);
		String snId = UserKey.getNetworkIdFromUserNid(nid);

		if (SocialNetworkID.SNID_FACEBOOK.equals(snId)) {
			returned = Facebook.getUser(nid, userAttributes);
		} else if (SocialNetworkID.SNID_GPLUS.equals(snId)) {
			returned = GPlus.getUser(nid, userAttributes);
		} else if (SocialNetworkID.SNID_MAC.equals(snId)) {
			returned = Mac.getUser(nid, userAttributes);
		} else if (SocialNetworkID.SNID_IMEI.equals(snId)) {
			returned = Imei.getUser(nid, userAttributes);
		} else if (SocialNetworkID.SNID_PHONE.equals(snId)) {
			returned = Phone.getUser(nid, userAttributes);
		} else if (SocialNetworkID.SNID_BSB.equals(snId)) {
			returned = BSB.getUser(nid, userAttributes);
		} else if (SocialNetworkID.SNID_ANDROID.equals(snId)) {
			returned = Android.getUser(nid, userAttributes);
		} else {
			throw new ApiException(500, "Unsupported NetworkId "
					+ snId.toString());
		}
		return returned;
	}

	/**
	 * Always puts all twelve attributes, null ones included, so callers can read any attribute
	 * from the map and overwrite single entries before rebuilding a user.
	 */
	private Map<SocialUserAttribute, Object> createMapFromValues(String nid,
			String fname, String mname, String lname, String nickName,
			String email, List<String> listFriends, String birthdate,
			String gender, List<String> token, String imageUrl,
			List<String> aliases) {
		Map<SocialUserAttribute, Object> userAttributes = new HashMap<SocialUserAttribute, Object>();
		userAttributes.put(SocialUserAttribute.USER_NID, nid);
		userAttributes.put(SocialUserAttribute.USER_FNAME, fname);
		userAttributes.put(SocialUserAttribute.USER_MNAME, mname);
		userAttributes.put(SocialUserAttribute.USER_LNAME, lname);
		userAttributes.put(SocialUserAttribute.USER_NICK, nickName);
		userAttributes.put(SocialUserAttribute.USER_EMAIL, email);
		userAttributes.put(SocialUserAttribute.USER_FRIENDS, listFriends);
		userAttributes.put(SocialUserAttribute.USER_BIRTHDATE, birthdate);
		userAttributes.put(SocialUserAttribute.USER_GENDER, gender);
		userAttributes.put(SocialUserAttribute.USER_TOKEN, token);
		userAttributes.put(SocialUserAttribute.USER_IMAGE_URL, imageUrl);
		userAttributes.put(SocialUserAttribute.USER_ALIASES, aliases);
		return userAttributes;
	}

	/**
	 * Copies every attribute the user exposes into a fresh map, which callers then change and pass
	 * to createUserFromAttributes to get a modified user.
	 */
	private Map<SocialUserAttribute, Object> createMapFromUser(SocialUser user) {
		return createMapFromValues(
				user.getNid(), user.getFirstName(), user.getMiddleName(),
				user.getLastName(), user.getNickName(), user.getEmail(),
				user.getFriendIds(), user.getBirthdate(), user.getGender(),
				user.getTokens(), user.getImageUrl(), user.getAliases());
	}

	/**
	 * Returns, for each distinct non-null nid, the canonical ids derived from its stored aliases,
	 * querying the remote API in batches of MULTI_GET_KEY_SIZE; an empty input list returns an
	 * empty map with no calls.
	 */
	public Map<String, List<String>> getCanonicalIds(List<String> nids)
			throws ApiException {
		Map<String, List<String>> userCanonicalIds = new HashMap<String, List<String>>();
		// Works on a copy so the caller's list is never modified by the removals and padding
		// below.
		List<String> nidListCopy = new CopyOnWriteArrayList<String>();
		nidListCopy.addAll(nids);

		/*
		 * Generate batches of MULTI_GET_KEY_SIZE items from nidListCopy
		 * array and call Multi-Get for those items
		 */
		while (nidListCopy.isEmpty() == false) {
			// With 23 distinct nids the loop sends batches of 10, 10 and then 3 padded with 7
			// nulls, making three multi-get calls.
			int size = nidListCopy.size();
			if (size >= MULTI_GET_KEY_SIZE) {
				List<String> subList = nidListCopy.subList(0,
						MULTI_GET_KEY_SIZE);
				userCanonicalIds.putAll(getCanonicalIdsMulti(subList.get(0),
						subList.get(1), subList.get(2), subList.get(3),
						subList.get(4), subList.get(5), subList.get(6),
						subList.get(7), subList.get(8), subList.get(9)));
				// Now remove these elements from the nidListCopy
				nidListCopy.removeAll(subList);
			} else {
				// for the case when leftover element size is less
				// than MULTI_GET_KEY_SIZE then set the remaining
				// array value to null
				for (int i = 0; i < MULTI_GET_KEY_SIZE - size; i++) {
					// The nulls fill the ten slots of getCanonicalIdsMulti, which turns each null
					// into an empty key and leaves it out of the result.
					nidListCopy.add(null);
				}
				Log.d(TAG, nidListCopy.toString());
				userCanonicalIds.putAll(getCanonicalIdsMulti(nidListCopy.get(0),
						nidListCopy.get(1), nidListCopy.get(2),
						nidListCopy.get(3), nidListCopy.get(4),
						nidListCopy.get(5), nidListCopy.get(6),
						nidListCopy.get(7), nidListCopy.get(8),
						nidListCopy.get(9)));

				// Now clear all the elements from the nidListCopy
				nidListCopy.clear();
			}
		}
		return userCanonicalIds;
	}

	/**
	 * Pulls one key's value out of a multi-get result: the entry arrives as a generic map, is
	 * turned back into JSON and deserialized as a KeyValueModel, then read through
	 * getValueFromKeyValueModel. A null result or an absent key gives null.
	 */
	private String getKeyValueFromMultiKeyValueModel(
			MultiKeyValueModel mKeyValue, String key) throws ApiException {
		String retValue = null;
		if (mKeyValue != null) {
			Map<?, ?> values = mKeyValue.getValues();
			if (values.containsKey(key)) {
				Map<?, ?> mValue = (Map<?, ?>) values.get(key);
				StorageKeyValueModel keyValue = new StorageKeyValueModel(
						(KeyValueModel) ApiInvoker.deserialize(new JSONObject(
								mValue).toString(), "", KeyValueModel.class));

				retValue = getValueFromKeyValueModel(keyValue);
				Log.d(TAG, "Multi get Result : " + retValue);
			}
		}

		return retValue;
	}

	/**
	 * Reads the alias lists of up to ten nids in one mget and maps each non-null nid to
	 * UserKey.getCanonicalIdsFromAliases of its decoded list.
	 */
	private Map<String, List<String>> getCanonicalIdsMulti(String nid1,
			String nid2, String nid3, String nid4, String nid5, String nid6,
			String nid7, String nid8, String nid9, String nid10)
			throws ApiException {

		Map<String, List<String>> userCanonicalIds = new HashMap<String, List<String>>();

		// A null nid gets an empty key so the mget still receives ten arguments; that slot is
		// skipped when building the result.
		String userDataAliasKey1 = nid1 == null ? "" : UserKey
				.getUserDataKeyFromUserNid(nid1)
				+ "."
				+ SocialUserAttribute.USER_ALIASES.getName();
		String userDataAliasKey2 = nid2 == null ? "" : UserKey
				.getUserDataKeyFromUserNid(nid2)
				+ "."
				+ SocialUserAttribute.USER_ALIASES.getName();
		String userDataAliasKey3 = nid3 == null ? "" : UserKey
				.getUserDataKeyFromUserNid(nid3)
				+ "."
				+ SocialUserAttribute.USER_ALIASES.getName();
		String userDataAliasKey4 = nid4 == null ? "" : UserKey
				.getUserDataKeyFromUserNid(nid4)
				+ "."
				+ SocialUserAttribute.USER_ALIASES.getName();
		String userDataAliasKey5 = nid5 == null ? "" : UserKey
				.getUserDataKeyFromUserNid(nid5)
				+ "."
				+ SocialUserAttribute.USER_ALIASES.getName();
		String userDataAliasKey6 = nid6 == null ? "" : UserKey
				.getUserDataKeyFromUserNid(nid6)
				+ "."
				+ SocialUserAttribute.USER_ALIASES.getName();
		String userDataAliasKey7 = nid7 == null ? "" : UserKey
				.getUserDataKeyFromUserNid(nid7)
				+ "."
				+ SocialUserAttribute.USER_ALIASES.getName();
		String userDataAliasKey8 = nid8 == null ? "" : UserKey
				.getUserDataKeyFromUserNid(nid8)
				+ "."
				+ SocialUserAttribute.USER_ALIASES.getName();
		String userDataAliasKey9 = nid9 == null ? "" : UserKey
				.getUserDataKeyFromUserNid(nid9)
				+ "."
				+ SocialUserAttribute.USER_ALIASES.getName();
		String userDataAliasKey10 = nid10 == null ? "" : UserKey
				.getUserDataKeyFromUserNid(nid10)
				+ "."
				+ SocialUserAttribute.USER_ALIASES.getName();

		MultiKeyValueModel mgetResult = userApi.mget(userDataAliasKey1,
				userDataAliasKey2, userDataAliasKey3, userDataAliasKey4,
				userDataAliasKey5, userDataAliasKey6, userDataAliasKey7,
				userDataAliasKey8, userDataAliasKey9, userDataAliasKey10);

		// The ten blocks below repeat one pattern: read the value for the nid's alias key, decode
		// it into a list, and store the canonical ids under the nid, so a repeated nid keeps only
		// its last entry.
		if (nid1 != null) {
			String value1 = getKeyValueFromMultiKeyValueModel(mgetResult,
					userDataAliasKey1);
			List<String> listValues1 = (List<String>) DuckTypeConvertor
					.valueOf(value1);
			userCanonicalIds.put(nid1,
					UserKey.getCanonicalIdsFromAliases(listValues1));
		}

		if (nid2 != null) {
			String value2 = getKeyValueFromMultiKeyValueModel(mgetResult,
					userDataAliasKey2);
			List<String> listValues2 = (List<String>) DuckTypeConvertor
					.valueOf(value2);
			userCanonicalIds.put(nid2,
					UserKey.getCanonicalIdsFromAliases(listValues2));
		}

		if (nid3 != null) {
			String value3 = getKeyValueFromMultiKeyValueModel(mgetResult,
					userDataAliasKey3);
			List<String> listValues3 = (List<String>) DuckTypeConvertor
					.valueOf(value3);
			userCanonicalIds.put(nid3,
					UserKey.getCanonicalIdsFromAliases(listValues3));
		}

		if (nid4 != null) {
			String value4 = getKeyValueFromMultiKeyValueModel(mgetResult,
					userDataAliasKey4);
			List<String> listValues4 = (List<String>) DuckTypeConvertor
					.valueOf(value4);
			userCanonicalIds.put(nid4,
					UserKey.getCanonicalIdsFromAliases(listValues4));
		}

		if (nid5 != null) {
			String value5 = getKeyValueFromMultiKeyValueModel(mgetResult,
					userDataAliasKey5);
			List<String> listValues5 = (List<String>) DuckTypeConvertor
					.valueOf(value5);
			userCanonicalIds.put(nid5,
					UserKey.getCanonicalIdsFromAliases(listValues5));
		}

		if (nid6 != null) {
			String value6 = getKeyValueFromMultiKeyValueModel(mgetResult,
					userDataAliasKey6);
			List<String> listValues6 = (List<String>) DuckTypeConvertor
					.valueOf(value6);
			userCanonicalIds.put(nid6,
					UserKey.getCanonicalIdsFromAliases(listValues6));
		}

		if (nid7 != null) {
			String value7 = getKeyValueFromMultiKeyValueModel(mgetResult,
					userDataAliasKey7);
			List<String> listValues7 = (List<String>) DuckTypeConvertor
					.valueOf(value7);
			userCanonicalIds.put(nid7,
					UserKey.getCanonicalIdsFromAliases(listValues7));
		}

		if (nid8 != null) {
			String value8 = getKeyValueFromMultiKeyValueModel(mgetResult,
					userDataAliasKey8);
			List<String> listValues8 = (List<String>) DuckTypeConvertor
					.valueOf(value8);
			userCanonicalIds.put(nid8,
					UserKey.getCanonicalIdsFromAliases(listValues8));
		}

		if (nid9 != null) {
			String value9 = getKeyValueFromMultiKeyValueModel(mgetResult,
					userDataAliasKey9);
			List<String> listValues9 = (List<String>) DuckTypeConvertor
					.valueOf(value9);
			userCanonicalIds.put(nid9,
					UserKey.getCanonicalIdsFromAliases(listValues9));
		}

		if (nid10 != null) {
			String value10 = getKeyValueFromMultiKeyValueModel(mgetResult,
					userDataAliasKey10);
			List<String> listValues10 = (List<String>) DuckTypeConvertor
					.valueOf(value10);
			userCanonicalIds.put(nid10,
					UserKey.getCanonicalIdsFromAliases(listValues10));
		}
		Log.d(TAG, userCanonicalIds.toString());
		return userCanonicalIds;
	}

	/**
	 * Runs the batch lookup for one nid and returns its entry; a null nid is padded into an
	 * all-null batch that produces an empty map, so the result is null.
	 */
	public List<String> getCanonicalIds(String nid) throws ApiException {
		List<String> nidAsList = new ArrayList<String>();
		nidAsList.add(nid);

		Map<String, List<String>> mappedCanonicalIds = getCanonicalIds(nidAsList);
		return mappedCanonicalIds.get(nid);
	}

	/**
	 * Writes the encoded friend list only to the remote API; a result other than STORE_WRITE_OK
	 * raises STORE_WRITE_FAILED.
	 */
	@Deprecated
	public void storeFriendIds(String nid, List<String> friendIds)
			throws ApiException {
		String userDatakey = UserKey.getUserDataKeyFromUserNid(nid);
		String strFriendList = DuckTypeConvertor.valueOf(friendIds);

		StoreResultModel storeResult = userApi.set(userDatakey + "."
				+ SocialUserAttribute.USER_FRIENDS.toString(), strFriendList);
		if (!storeResult.getResult().equals("STORE_WRITE_OK")) {
			throw new ApiException(STORE_WRITE_FAILED, "Store Write failed");
		}
	}

	/**
	 * Reads the friend list from the remote API only; when the read is not STORE_READ_OK the null
	 * value is passed on to DuckTypeConvertor.
	 */
	@Deprecated
	public List<String> getFriendIds(String nid) throws ApiException {
		String userDatakey = UserKey.getUserDataKeyFromUserNid(nid);
		StorageKeyValueModel keyValue = new StorageKeyValueModel(
				userApi.get(userDatakey + "."
						+ SocialUserAttribute.USER_FRIENDS.getName()));
		String strFriends = getValueFromKeyValueModel(keyValue);
		return (List<String>) DuckTypeConvertor
				.valueOf(strFriends);
	}

	/**
	 * Makes one remote get for the attribute only when it is in the requested list; otherwise it
	 * returns null without a call.
	 */
	private String getAttributeValueFromUserStore(String nid,
			SocialUserAttribute attribute,
			List<SocialUserAttribute> listAttribute) throws ApiException {
		String value = null;
		if (listAttribute.contains(attribute)) {
			String userDatakey = UserKey.getUserDataKeyFromUserNid(nid);
			StorageKeyValueModel keyValue = new StorageKeyValueModel(
					userApi.get(userDatakey + "." + attribute.getName()));
			value = getValueFromKeyValueModel(keyValue);
		}
		return value;
	}

	/**
	 * Builds a user from the remote store alone, with one separate get per requested attribute (up
	 * to ten); attributes not requested, and always the aliases, stay null in the result.
	 */
	public SocialUser getUserWithAttributes(String nid,
			List<SocialUserAttribute> attributes) throws ApiException {

		String fname = getAttributeValueFromUserStore(nid,
				SocialUserAttribute.USER_FNAME, attributes);
		String lname = getAttributeValueFromUserStore(nid,
				SocialUserAttribute.USER_LNAME, attributes);
		String mname = getAttributeValueFromUserStore(nid,
				SocialUserAttribute.USER_MNAME, attributes);
		String nickName = getAttributeValueFromUserStore(nid,
				SocialUserAttribute.USER_NICK, attributes);
		String email = getAttributeValueFromUserStore(nid,
				SocialUserAttribute.USER_EMAIL, attributes);
		String gender = getAttributeValueFromUserStore(nid,
				SocialUserAttribute.USER_GENDER, attributes);
		String strFriends = getAttributeValueFromUserStore(nid,
				SocialUserAttribute.USER_FRIENDS, attributes);
		String strToken = getAttributeValueFromUserStore(nid,
				SocialUserAttribute.USER_TOKEN, attributes);
		String birthdate = getAttributeValueFromUserStore(nid,
				SocialUserAttribute.USER_BIRTHDATE, attributes);
		String imageUrl = getAttributeValueFromUserStore(nid,
				SocialUserAttribute.USER_IMAGE_URL, attributes);

		List<String> listFriends = (List<String>) DuckTypeConvertor
				.valueOf(strFriends);
		List<String> listTokens = (List<String>) DuckTypeConvertor
				.valueOf(strToken);

		Map<SocialUserAttribute, Object> userAttributes = createMapFromValues(
				nid, fname, mname, lname, nickName, email,
				listFriends, birthdate, gender, listTokens, imageUrl, null);
		return createUserFromAttributes(userAttributes);
	}

	public SocialUser getCanonicalUser(String imeiId, String macId,
			String androidId) {
		return null;
	}

	public SocialUser associate(SocialUser user, List<String> listNids) {
		return null;
	}

}
