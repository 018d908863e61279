/*
 * Reads and writes social user profiles through two stores: a device-local UserStorage and the
 * remote UserApi key/value service. Each remote key is the user data key derived from a nid, then
 * ".", then an attribute name, so every profile field, token list and alias list has its own key.
 * Reads try the local store first and fall back to the remote service, while whole-user saves go
 * to the local store and then start SyncService. Users are rebuilt through an attribute map, and
 * the network id taken from the nid picks the per-network factory. Stored alias lists drive
 * canonical id lookups, which are sent ten keys per remote multi-get.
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

public class CopyOfUserStorageClient {
	/**
	 * Log tag for the debug output of multi-get results and canonical id maps.
	 */
	public static final String TAG = "USERSTORECLIENT";
	/**
	 * Remote key/value client whose base path is set once in the constructor; every remote read
	 * and write in this class goes through it.
	 */
	private UserApi userApi;

	/**
	 * Error code thrown by storeFriendIds when the remote write does not report STORE_WRITE_OK.
	 */
	private static final int STORE_WRITE_FAILED = 700;

	/**
	 * Must stay equal to the ten nid parameters of getCanonicalIdsMulti, because getCanonicalIds
	 * reads exactly this many elements per batch by index.
	 */
	private final int MULTI_GET_KEY_SIZE = 10; // max # of keys in one go

	/**
	 * Needed to build the SyncService intent and start the service in storeUser.
	 */
	private Context mContext = null;
	/**
	 * Device-local store, read before the remote service on lookups and written before it on
	 * saves.
	 */
	private UserStorage mLocalUserStore = null;
	/**
	 * Kept so storeUser can pass SyncService the same base path that the remote client uses.
	 */
	private String mBasePath = null;
	
	/**
	 * Points the remote client at the base path and opens the local store on the given context.
	 */
	public CopyOfUserStorageClient(String basePath, Context ctx) throws IncompleteConfigException {

		userApi = new UserApi();
		mBasePath = basePath;
		userApi.setBasePath(basePath);
		mContext = ctx;
		mLocalUserStore = new UserStorage(ctx);

	}

	/**
	 * Fills in the alias list only when the user has none, so a user that already carries aliases
	 * is returned as is. A local StorageException is only printed, and the code falls through to
	 * the remote get. When a value is found the user is rebuilt with it, so the caller gets a new
	 * object of the type that the nid's network selects. When nothing is found anywhere, the
	 * original user is returned unchanged.
	 */
	public SocialUser getUserWithAliases(SocialUser user) throws ApiException {
		List<String> aliases = user.getAliases();
		if (aliases == null || aliases.isEmpty()) {
			String userKey = UserKey.getUserDataKeyFromUserNid(user.getNid());
			// Same key that storeAliases writes: user data key, ".", alias attribute name.
			String userAliasesKey = userKey + "."
					+ SocialUserAttribute.USER_ALIASES.getName();

			String strAliasedIds = null;

			try {
				strAliasedIds=mLocalUserStore.get(userAliasesKey, null);
			} catch (StorageException e) {
				e.printStackTrace();
			}
			
			if(strAliasedIds==null) {
				//If data is not available locally, then try to fetch from webservice
				KeyValueModel stored = userApi.get(userAliasesKey);
				StorageKeyValueModel keyValue = new StorageKeyValueModel(stored); 
				// A remote value is accepted only when the read reports STORE_READ_OK with a
				// non-null byte value; otherwise strAliasedIds stays null.
				if(keyValue!=null && "STORE_READ_OK".equals(keyValue.getResult())
						&& keyValue.getBytevalue()!=null) {
					strAliasedIds =getValueFromKeyValueModel(keyValue);
				}
			}

			if (strAliasedIds != null) {
				// The stored string is the DuckTypeConvertor form of a list, as storeAliases
				// writes it, so converting it back yields the alias ids.
				List<String> listAliasedIds = (List<String>) DuckTypeConvertor
						.valueOf(strAliasedIds);
				// The user is not changed in place: its fields are copied into an attribute map,
				// the aliases are replaced, and a fresh user is built from the map.
				Map<SocialUserAttribute, Object> attrMap = createMapFromUser(user);
				attrMap.put(SocialUserAttribute.USER_ALIASES,
						listAliasedIds);
				user=createUserFromAttributes(attrMap);
			}

		}

		return user;
	}

	/**
	 * Merges the tokens already saved for the user with the tokens the user carries now. Saved
	 * tokens come from the local store, or from the remote service when the local read fails or
	 * finds nothing. If nothing is saved in either place, the user is returned without any merge.
	 */
	private SocialUser getUserWithTokens(SocialUser user) throws ApiException {
		String userKey = UserKey.getUserDataKeyFromUserNid(user.getNid());
		String userTokenKey = userKey + "."
				+ SocialUserAttribute.USER_TOKEN.getName();
		String strTokens = null;
		
		try {
			strTokens=mLocalUserStore.get(userTokenKey, null);
		} catch (StorageException e) {
			e.printStackTrace();
		}
		
		if(strTokens==null) {
			StorageKeyValueModel keyValue = new StorageKeyValueModel(userApi.get(userTokenKey));
			if(keyValue!=null && "STORE_READ_OK".equals(keyValue.getResult())
					&& keyValue.getBytevalue()!=null) {
				strTokens = getValueFromKeyValueModel(keyValue);
			}
		}

		if (strTokens != null) { // Merge locally with new token
			List<String> listTokens = (List<String>) DuckTypeConvertor
					.valueOf(strTokens);
			Map<String, String> tokenMap = new HashMap<String, String>();
			// Tokens are keyed by their first two '|'-separated parts
			for (String token : listTokens) {
				if (token != null) {
					// Each non-null token must contain at least one '|' so that split[1] exists;
					// otherwise an ArrayIndexOutOfBoundsException is thrown. Parts after the
					// second do not affect the key.
					String[] split = token.split("\\|");
					tokenMap.put(split[0] + "|" + split[1], token);
				}
			}

			// The user's own tokens are put after the stored ones, so on a key clash the new token
			// wins. Stored "a|b|old" and new "a|b|new" both map to "a|b", which leaves only
			// "a|b|new".
			List<String> newTokens = user.getTokens();
			for (String token : newTokens) {

				if (token != null) {
					String[] split = token.split("\\|");
					tokenMap.put(split[0] + "|" + split[1], token);
				}

			}

			
			// The merged list holds one token per key in HashMap order, not in the order the
			// tokens were stored or supplied.
			Collection<String> updatedTokenValues = tokenMap.values();
			listTokens.clear();
			listTokens = new ArrayList<String>(updatedTokenValues);
			Map<SocialUserAttribute, Object> attrMap = createMapFromUser(user);
			attrMap.put(SocialUserAttribute.USER_TOKEN, listTokens);
			user=createUserFromAttributes(attrMap);
		}

		return user;
	}

	/**
	 * Returns the byte value only for a successful read. A null model, any other result string or
	 * a missing value all give null, which callers treat as nothing stored.
	 */
	private String getValueFromKeyValueModel(StorageKeyValueModel keyValue) {
		if(keyValue!=null && "STORE_READ_OK".equals(keyValue.getResult())
				&& keyValue.getBytevalue()!=null) {
			return keyValue.getBytevalue();
		}
		return null;
	}

	/**
	 * Writes the user's alias list, serialized by DuckTypeConvertor, to the local store and then
	 * to the remote service under the same key. A local StorageException becomes ApiException 750
	 * and a StorageSpaceException becomes 751; either one stops the method before the remote
	 * write. Returns true only when the remote write reports STORE_WRITE_OK.
	 */
	private boolean storeAliases(SocialUser user) throws ApiException {
		boolean storeStatusOk = false;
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
			throw new ApiException(750, e.getMessage());
		} catch (StorageSpaceException e) {
			e.printStackTrace();
			throw new ApiException(751, e.getMessage());
		}

		// Remote key is built the same way as userAliasesKey above.
		StoreResultModel storeResult = userApi.set(primaryDataKey + "."
				+ SocialUserAttribute.USER_ALIASES.getName(),
				strFinalAliasedKeys);
		
		if (storeResult != null
				&& storeResult.getResult().equals("STORE_WRITE_OK"))
			storeStatusOk = true;

		return storeStatusOk;
	}

	/**
	 * Loads any stored aliases through getUserWithAliases, adds newNid, saves the list through
	 * storeAliases and returns the rebuilt user. The boolean result of storeAliases is not checked
	 * here.
	 */
	public SocialUser associate(SocialUser user, String newNid)
			throws ApiException {
		
		Map<SocialUserAttribute, Object> attrMap = createMapFromUser(getUserWithAliases(user));
		List<String> aliasIds = (List<String>) attrMap.get(SocialUserAttribute.USER_ALIASES);
		
		if (aliasIds == null || aliasIds.isEmpty()) {
			aliasIds = new ArrayList<String>();
		}

		// Removing before adding keeps newNid in the list once and moves it to the end: aliases
		// [x, y] with newNid x become [y, x].
		aliasIds.remove(newNid); // remove existing
		aliasIds.add(newNid);
		attrMap.put(SocialUserAttribute.USER_ALIASES, aliasIds);
		SocialUser aliasedUser = createUserFromAttributes(attrMap);
		storeAliases(aliasedUser);
		return aliasedUser;
	}

	/**
	 * Only ids that are non-blank and start with "BSB" are looked up. Any other input returns null
	 * without touching either store, and the result of getUser is cast to BSBProfileUser.
	 */
	public BSBProfileUser getCanonicalUser(String bsbId) throws ApiException {
		if (bsbId == null || StringUtils.isBlank(bsbId)
				|| !bsbId.startsWith("BSB"))
			return null;

		return (BSBProfileUser) getUser(bsbId);
	}

	/**
	 * Asks the remote service for a new id, builds a user that holds only that nid, saves it
	 * through storeUser and returns it. The cast expects createUserFromAttributes to send the
	 * generated id to BSB.getUser.
	 */
	public BSBProfileUser newCanonicalUser() throws ApiException {

		String bsbId = userApi.generate();

		Map<SocialUserAttribute, Object> attrMap = createMapFromValues(
				bsbId, null, null, null, null, null, null, null, null,
				null, null, null);
		BSBProfileUser bsbUser = (BSBProfileUser) createUserFromAttributes(attrMap);
		storeUser(bsbUser);

		return bsbUser;
	}

	/**
	 * Runs getUserWithTokens before writing, so tokens already stored under other keys are kept
	 * alongside the current ones. A local StorageException becomes ApiException 752 and a
	 * StorageSpaceException becomes 750. The remote write happens only after the local write
	 * succeeds, and true is returned only for a remote STORE_WRITE_OK.
	 */
	private boolean storeTokens(SocialUser user) throws ApiException {
		boolean storeStatusOk = false;

		SocialUser userWithTokens = getUserWithTokens(user); // Merge existing
																// tokens with
																// new
		String primaryDataKey = UserKey.getUserDataKeyFromUserNid(userWithTokens
				.getNid());
		String userTokenkey = primaryDataKey + "."
				+ SocialUserAttribute.USER_TOKEN.getName();
		String strTokens = DuckTypeConvertor.valueOf(userWithTokens.getTokens());
		
		try {		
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

		if (storeResult != null
				&& storeResult.getResult().equals("STORE_WRITE_OK"))
			storeStatusOk = true;

		return storeStatusOk;
	}

	/**
	 * Saves the whole user locally, then starts SyncService; the remote service is not called
	 * directly here. The same user instance is returned.
	 */
	public SocialUser storeUser(SocialUser user) throws ApiException {
		
		// A local failure throws 752 for a general storage error or 750 for a space error, before
		// the sync service is started.
		try {		
			mLocalUserStore.set(user);
		} catch (StorageException e) {
			e.printStackTrace();
			throw new ApiException(752, e.getMessage());
		} catch (StorageSpaceException e) {
			e.printStackTrace();
			throw new ApiException(750, e.getMessage());
		}

		// The base path and the USER table name, passed as intent extras, are the only data handed
		// to SyncService.
		Intent serviceIntent = new Intent(mContext, SyncService.class);
		serviceIntent.putExtra("basepath", mBasePath);
		serviceIntent.putExtra("storageName", DataTable.USER.toString());
		mContext.startService(serviceIntent);		
		
		return user;
	}

	/**
	 * Writes nine scalar profile fields in one mset call, each under its own attribute key, then
	 * writes the merged token list through storeTokens. A null user is returned as null and
	 * nothing is written. The mset result is not inspected, while storeTokens still throws on
	 * local storage failures.
	 */
	private SocialUser storeUserMulti(SocialUser user) throws ApiException {
		if (user != null) {
			String userDataKey = UserKey.getUserDataKeyFromUserNid(user
					.getNid());

			/* User Information */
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

			storeTokens(user);
		}

		return user;
	}

	/**
	 * Checks the local store first; only when it has no user for the nid is the profile assembled
	 * from the remote service by getUserMulti.
	 */
	public SocialUser getUser(String nid) throws ApiException {
		SocialUser user=mLocalUserStore.get(nid);
		if(user==null) {
			user=getUserMulti(nid);
		}
		return user;
	}

	/**
	 * Fetches ten attribute keys in one mget, and each value is taken from the response by its
	 * key. A value is null when it is absent or not read OK. Friends and tokens are stored as
	 * serialized lists and are converted back. The nid itself is not fetched; the caller's nid is
	 * used as given.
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

		MultiKeyValueModel mgetResult = userApi.mget(fnameKey, mnameKey,
				lnameKey, nicknameKey, emailKey, friendsKey, birthdateKey,
				genderKey, tokenKey, imageUrlKey);

		
		String fname = getKeyValueFromMultiKeyValueModel(mgetResult, fnameKey);
		String mname = getKeyValueFromMultiKeyValueModel(mgetResult,
				mnameKey);
		String lname = getKeyValueFromMultiKeyValueModel(mgetResult,
				lnameKey);
		String nickString = getKeyValueFromMultiKeyValueModel(
				mgetResult, nicknameKey);
		String emailString = getKeyValueFromMultiKeyValueModel(
				mgetResult, emailKey);

		String friendsString = getKeyValueFromMultiKeyValueModel(
				mgetResult, friendsKey);
		
		String birthdateString = getKeyValueFromMultiKeyValueModel(
				mgetResult, birthdateKey);

		String genderString = getKeyValueFromMultiKeyValueModel(
				mgetResult, genderKey);

		String tokenString = getKeyValueFromMultiKeyValueModel(
				mgetResult, tokenKey);

		String imageUrlString = getKeyValueFromMultiKeyValueModel(
				mgetResult, imageUrlKey);

		List<String> listFriends = (List<String>) DuckTypeConvertor
				.valueOf(friendsString);
		List<String> listTokens = (List<String>) DuckTypeConvertor
				.valueOf(tokenString);

		// Aliases are passed as null here, which lets the closing getUserWithAliases call fill
		// them from the local store or the remote service.
		Map<SocialUserAttribute, Object> userAttributes = createMapFromValues(
				nid, fname, mname, lname, nickString, emailString,
				listFriends, birthdateString, genderString, listTokens,
				imageUrlString, null);

		SocialUser user = createUserFromAttributes(userAttributes);

		return getUserWithAliases(user);

	}

	/**
	 * Writes one scalar attribute straight to the remote service and leaves the local store
	 * untouched. Only eight attributes are handled: first, middle and last name, nick, email,
	 * birthdate, gender and image URL. Any other attribute returns false with no write. Any
	 * failure, including a result other than STORE_WRITE_OK, surfaces as ApiException 500, because
	 * the catch-all rewraps the inner exception with its message.
	 */
	public boolean storeUserAttribute(MutableSocialUser user,
			SocialUserAttribute attribute) throws ApiException {

		boolean isStored = false;
		String userNid = user.getNid();
		String userDataKey = UserKey.getUserDataKeyFromUserNid(userNid);
		String value = null;
		String keySuffix = null;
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
				// This early return inside the try still yields false, and nothing has been
				// written yet.
				return isStored;
			}

			keySuffix = attribute.getName();

			StoreResultModel storeResult = userApi.set(userDataKey + "."
					+ keySuffix, value);

			// A null result also fails this check, and its string form goes into the message.
			if (!(storeResult != null && "STORE_WRITE_OK"
					.equals(storeResult.getResult()))) {
				throw new ApiException(500,
						"Problem in storing users scope : " + storeResult);
			}
			isStored = true;

		} catch (Exception e) {
			throw new ApiException(500, e.getMessage());

		}

		return isStored;
	}

	/**
	 * The network id is read from the nid itself, so the map must hold a nid entry. The matching
	 * per-network factory then builds the user from the whole attribute map. Seven network ids are
	 * recognised, and any other id raises ApiException 500.
	 */
	private SocialUser createUserFromAttributes(
			Map<SocialUserAttribute, Object> userAttributes) throws ApiException {

		final String nid = (String) userAttributes
				.get(SocialUserAttribute.USER_NID);
		String snId = UserKey.getNetworkIdFromUserNid(nid);
		SocialUser returned = null;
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
	 * All twelve attributes are put even when their value is null, so every map built here has the
	 * same full set of keys. This is the one map shape used to rebuild users.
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
	 * Copies the user's current values into that map. Callers change one entry and rebuild the
	 * user, since it is not updated in place.
	 */
	private Map<SocialUserAttribute, Object> createMapFromUser(SocialUser user) {
		return createMapFromValues(user.getNid(), user.getFirstName(),
				user.getMiddleName(), user.getLastName(), user.getNickName(),
				user.getEmail(), user.getFriendIds(), user.getBirthdate(),
				user.getGender(), user.getTokens(), user.getImageUrl(),
				user.getAliases());

	}

	/**
	 * Fetch existing canonical user ids assoc with each of the given nids.
	 * 
	 * 
	 * @param nids
	 *            The input nids for which canonical id(s) are to be fetched.
	 * @return Map from each nid to the list of its canonical ids
	 * @throws ApiException
	 */
	public Map<String, List<String>> getCanonicalIds(List<String> nids)
			throws ApiException {

		// Results from every batch are merged into this map. A null nid in the input gets no
		// entry.
		Map<String, List<String>> userCanonicalIds = new HashMap<String, List<String>>();

		// Working copy, so the caller's list is neither padded nor emptied by the loop.
		List<String> nidListCopy = new CopyOnWriteArrayList<String>();
		nidListCopy.addAll(nids);

		// Each pass sends one batch of exactly ten nids. An empty input leaves the loop at once
		// and returns an empty map.
		while (true) {

			if (nidListCopy.isEmpty()) {
				break;
			}

			Map<String, List<String>> responseMap = new HashMap<String, List<String>>();

			int size = nidListCopy.size();
			// With 13 nids, the first pass takes ten here, and the second pass pads the remaining
			// three with seven nulls. Exactly ten nids take this branch and empty the list in one
			// pass.
			if (size >= MULTI_GET_KEY_SIZE) {
				List<String> subList = nidListCopy.subList(0, MULTI_GET_KEY_SIZE);
				responseMap = getCanonicalIdsMulti(subList.get(0),
						subList.get(1), subList.get(2), subList.get(3),
						subList.get(4), subList.get(5), subList.get(6),
						subList.get(7), subList.get(8), subList.get(9));
				userCanonicalIds.putAll(responseMap);
				// removeAll drops every occurrence of the batch's nids, so a duplicate further
				// down the list is not fetched again; its entry comes from this batch.
				nidListCopy.removeAll(subList);
			} else {
				// Pad with nulls so a full batch can be passed
				for (int i = 0; i < MULTI_GET_KEY_SIZE - size; i++) {
					nidListCopy.add(null);
				}
				Log.d(TAG, nidListCopy.toString());
				responseMap = getCanonicalIdsMulti(nidListCopy.get(0),
						nidListCopy.get(1), nidListCopy.get(2),
						nidListCopy.get(3), nidListCopy.get(4),
						nidListCopy.get(5), nidListCopy.get(6),
						nidListCopy.get(7), nidListCopy.get(8),
						nidListCopy.get(9));
				userCanonicalIds.putAll(responseMap);
				// The padded tail was the last batch, so clearing the list ends the loop.
				nidListCopy.clear();
			}

		}

		return userCanonicalIds;

	}

	/**
	 * Takes one key's entry out of a multi-get response. The entry is a raw map, so it is turned
	 * into JSON and deserialized as a KeyValueModel before the same read-OK check used for single
	 * gets. A null response or an absent key gives null.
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
								mValue).toString(), "",
								KeyValueModel.class));

				retValue = getValueFromKeyValueModel(keyValue);
				Log.d(TAG, "Multi get Result for key : " + key);
			}
		}

		return retValue;
	}

	/**
	 * A null nid gets an empty key so that mget still receives ten arguments, and it gets no entry
	 * in the result. For each non-null nid, the stored alias list is converted back to a list, and
	 * UserKey.getCanonicalIdsFromAliases gives the value mapped to that nid.
	 */
	private Map<String, List<String>> getCanonicalIdsMulti(String nid1,
			String nid2, String nid3, String nid4, String nid5, String nid6,
			String nid7, String nid8, String nid9, String nid10)
			throws ApiException {

		Map<String, List<String>> userCanonicalIds = new HashMap<String, List<String>>();

		String userDataAliasKey1 = "";
		String userDataAliasKey2 = "";
		String userDataAliasKey3 = "";
		String userDataAliasKey4 = "";
		String userDataAliasKey5 = "";
		String userDataAliasKey6 = "";
		String userDataAliasKey7 = "";
		String userDataAliasKey8 = "";
		String userDataAliasKey9 = "";
		String userDataAliasKey10 = "";

		if (nid1 == null) {
			userDataAliasKey1 = "";
		} else {
			userDataAliasKey1 = UserKey.getUserDataKeyFromUserNid(nid1) + "."
					+ SocialUserAttribute.USER_ALIASES.getName();
		}

		if (nid2 == null) {
			userDataAliasKey2 = "";
		} else {
			userDataAliasKey2 = UserKey.getUserDataKeyFromUserNid(nid2) + "."
					+ SocialUserAttribute.USER_ALIASES.getName();
		}

		if (nid3 == null) {
			userDataAliasKey3 = "";
		} else {
			userDataAliasKey3 = UserKey.getUserDataKeyFromUserNid(nid3) + "."
					+ SocialUserAttribute.USER_ALIASES.getName();
		}

		if (nid4 == null) {
			userDataAliasKey4 = "";
		} else {
			userDataAliasKey4 = UserKey.getUserDataKeyFromUserNid(nid4) + "."
					+ SocialUserAttribute.USER_ALIASES.getName();
		}

		if (nid5 == null) {
			userDataAliasKey5 = "";
		} else {
			userDataAliasKey5 = UserKey.getUserDataKeyFromUserNid(nid5) + "."
					+ SocialUserAttribute.USER_ALIASES.getName();
		}

		if (nid6 == null) {
			userDataAliasKey6 = "";
		} else {
			userDataAliasKey6 = UserKey.getUserDataKeyFromUserNid(nid6) + "."
					+ SocialUserAttribute.USER_ALIASES.getName();
		}

		if (nid7 == null) {
			userDataAliasKey7 = "";
		} else {
			userDataAliasKey7 = UserKey.getUserDataKeyFromUserNid(nid7) + "."
					+ SocialUserAttribute.USER_ALIASES.getName();
		}

		if (nid8 == null) {
			userDataAliasKey8 = "";
		} else {
			userDataAliasKey8 = UserKey.getUserDataKeyFromUserNid(nid8) + "."
					+ SocialUserAttribute.USER_ALIASES.getName();
		}

		if (nid9 == null) {
			userDataAliasKey9 = "";
		} else {
			userDataAliasKey9 = UserKey.getUserDataKeyFromUserNid(nid9) + "."
					+ SocialUserAttribute.USER_ALIASES.getName();
		}

		if (nid10 == null) {
			userDataAliasKey10 = "";
		} else {
			userDataAliasKey10 = UserKey.getUserDataKeyFromUserNid(nid10) + "."
					+ SocialUserAttribute.USER_ALIASES.getName();
		}

		// One remote call covers the whole batch. The argument order does not matter afterwards,
		// because each value is found by its key.
		MultiKeyValueModel mgetResult = userApi.mget(userDataAliasKey1,
				userDataAliasKey2, userDataAliasKey3, userDataAliasKey4,
				userDataAliasKey5, userDataAliasKey6, userDataAliasKey7,
				userDataAliasKey8, userDataAliasKey9, userDataAliasKey10);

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
	 * Fetch existing canonical user ids assoc with a nid.
	 * 
	 * 
	 * @param nid
	 *            The input nid for which canonical id(s) are to be fetched.
	 * @return List<String> containing the canonical id's corr to the nid
	 * @throws ApiException
	 */
	public List<String> getCanonicalIds(String nid) throws ApiException {

		// A single nid goes through the batched path as one nid plus nine nulls, so a null nid
		// gets no map entry and this method returns null.
		List<String> nidAsList = new ArrayList<String>();
		nidAsList.add(nid);

		Map<String, List<String>> mappedCanonicalIds = getCanonicalIds(nidAsList);

		return mappedCanonicalIds.get(nid);
	}

	/**
	 * @deprecated Use the alias mechanism instead.
	 */
	@Deprecated
	public void storeFriendIds(String nid, List<String> friendIds)
			throws ApiException {
		// Serializes the friend list and writes it to the remote service only. Any result other
		// than STORE_WRITE_OK raises ApiException with code STORE_WRITE_FAILED (700).
		String userDatakey = UserKey.getUserDataKeyFromUserNid(nid);
		String strFriendList = DuckTypeConvertor.valueOf(friendIds);

		StoreResultModel storeResult = userApi.set(userDatakey + "."
				+ SocialUserAttribute.USER_FRIENDS.toString(), strFriendList);
		if (!storeResult.getResult().equals("STORE_WRITE_OK")) {
			throw new ApiException(STORE_WRITE_FAILED, "Store Write failed");
		}
	}

	/**
	 * @deprecated Use the alias mechanism instead. To get the list of all
	 *             associated user ids, use {@link #getCanonicalIds(String)}
	 */
	@Deprecated
	public List<String> getFriendIds(String nid) throws ApiException {
		// Reads the friend list from the remote service only and converts it back from its
		// serialized form.
		String userDatakey = UserKey.getUserDataKeyFromUserNid(nid);
		StorageKeyValueModel keyValue = new StorageKeyValueModel(userApi.get(userDatakey
				+ "." + SocialUserAttribute.USER_FRIENDS.getName()));
		String strFriends=getValueFromKeyValueModel(keyValue);
		return (List<String>) DuckTypeConvertor
				.valueOf(strFriends);
	}

	/**
	 * Makes a remote get only when the attribute was requested; otherwise it returns null without
	 * a call. The local store is never consulted.
	 */
	private String getAttributeValueFromUserStore(String nid,
			SocialUserAttribute attribute,
			List<SocialUserAttribute> listAttribute) throws ApiException {

		String valueFromKeyValueModel = null;
		if (listAttribute.contains(attribute)) {
			String userDatakey = UserKey.getUserDataKeyFromUserNid(nid);
			StorageKeyValueModel keyValue = new StorageKeyValueModel(userApi.get(userDatakey
					+ "." + attribute.getName()));
			valueFromKeyValueModel = getValueFromKeyValueModel(keyValue);
		}

		return valueFromKeyValueModel;

	}

	/**
	 * Makes one remote get per requested attribute, so n supported attributes cost n calls, and
	 * attributes not in the list come back null. Aliases are left null and are not looked up,
	 * unlike in getUser.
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
				nid, fname, mname, lname, nickName, email, listFriends,
				birthdate, gender, listTokens, imageUrl, null);
		return createUserFromAttributes(userAttributes);

	}

}
