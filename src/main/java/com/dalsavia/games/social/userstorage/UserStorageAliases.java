/*
 * Reads and writes per-user alias lists in a key-value store reached through UserApi. Each user's
 * storage key is the user-data key derived from the nid, plus "." and the USER_ALIASES attribute
 * name. Values are alias lists turned into strings by DuckTypeConvertor. storeAliases reads the
 * stored lists for many users through batched mget calls, appends new aliases after the stored
 * ones without duplicates, and writes the results back through batched mset calls.
 * getUserWithAliases handles a single user with one get and returns a rebuilt SocialUser whose
 * alias list ends with the given id.
 */
package com.dalsavia.games.social.userstorage;

import com.dalsavia.games.client.UserApi;
import com.dalsavia.games.client.model.KeyValueModel;
import com.dalsavia.games.client.model.MultiKeyValueModel;
import com.dalsavia.games.social.SocialUser;
import com.dalsavia.games.social.SocialUserAttribute;
import com.dalsavia.games.social.util.UserKey;
import com.dalsavia.games.util.ducktype.DuckTypeConvertor;
import com.wordnik.swagger.ApiException;
import com.wordnik.swagger.ApiInvoker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class UserStorageAliases {
	
	/**
	 * Must stay equal to the number of key slots written out by hand in the mget and mset calls
	 * below. Changing it alone would make subList read too few or too many entries.
	 */
	private static final int MULTI_GET_KEY_SIZE = 10;
	
	private UserApi mUserApi = null;
	
	/**
	 * Each instance owns one UserApi pointed at the given base path, and every method here goes
	 * through it.
	 */
	public UserStorageAliases(String basepath) {
		mUserApi = new UserApi();
		mUserApi.setBasePath(basepath);
	}
	
	/**
	 * Returns the decoded text only when the store reports STORE_READ_OK. Any other result, a
	 * missing model or a missing value gives null.
	 */
	private String getValueFromKeyValueModel(StorageKeyValueModel keyValue) {
		String value = null;
		
		if (keyValue != null && "STORE_READ_OK".equals(keyValue.getResult()) 
				&& keyValue.getBytevalue() != null) {
			value = keyValue.getBytevalue();
		}
		return value;
	}
	
	/** 
	 * Adds listAliases to listCurrentAliases. Checks for duplicates in the resulting 
	 * list before returning 
	 * @param listCurrentAliases
	 * @param listAliases
	 * @return
	 */
	private List<String> mergeAliasLists(List<String> listCurrentAliases, List<String> listAliases) {
		// The first argument is modified in place. The returned list is a new list that keeps the
		// first occurrence of each entry in order. For example, [a,b] and [b,c] give [a,b,c].
		listCurrentAliases.addAll(listAliases);
		List<String> updatedList = new ArrayList<String>();
		HashSet<String> lookup = new HashSet<String>();
		
		for (String item : listCurrentAliases) {
			if (lookup.add(item)) {
				// adding succeeded, not duplicate
				updatedList.add(item);
			}
		}
		return updatedList;
	}
	
	/**
	 * Reads one user's alias list with a single get. If the read does not succeed, an empty
	 * mutable list is returned instead of null, which lets callers add to it.
	 */
	private List<String> getStoredAliases(String nid) throws ApiException {
		String userKey = UserKey.getUserDataKeyFromUserNid(nid);
		String userAliasesKey = userKey + "." + SocialUserAttribute.USER_ALIASES.getName();
		
		String strAliasedIds = null;
		KeyValueModel oldKeyValue = mUserApi.get(userAliasesKey);
		// The raw model is wrapped so that getBytevalue yields the decoded text rather than the
		// Base64 form.
		StorageKeyValueModel keyValue = new StorageKeyValueModel(oldKeyValue);
		
		if (keyValue != null && "STORE_READ_OK".equals(keyValue.getResult())
				&& keyValue.getBytevalue() != null) {
			strAliasedIds = getValueFromKeyValueModel(keyValue);
		}

		List<String> aliases = null;
		if (strAliasedIds != null) {
			// The stored string is cast to List<String>, so a stored value of another shape fails
			// only when the list is used.
			aliases = (List<String>) DuckTypeConvertor.valueOf(strAliasedIds);  
		} else {
			aliases = new ArrayList<String>();
		}
		return aliases;
	}

	/**
	 * Writes alias lists for many users in groups of ten key/value pairs per mset call. Keys are
	 * built the same way as in the read paths.
	 */
	private void setUserAliasesMulti(Map<String, List<String>> mapNidAliases) throws ApiException {
		if (mapNidAliases == null || mapNidAliases.size() == 0) {
			return;
		}
		
		// A CopyOnWriteArrayList copy is used so that batches can be cut from the front with
		// subList(...).clear() while the caller's map stays untouched.
		List<String> nidListCopy = new CopyOnWriteArrayList<String>();
		nidListCopy.addAll(mapNidAliases.keySet());
		
		int size = nidListCopy.size();
		// Pads with nulls up to the next multiple of ten so every batch has exactly ten entries.
		// For example, 23 nids give totalBatch 2, 30 - 23 = 7 nulls, 30 entries and three batches.
		// An exact multiple such as 20 adds nothing.
		if (size % MULTI_GET_KEY_SIZE != 0) {
			// if it is not multiple of 10, append null
			int totalBatch = size / MULTI_GET_KEY_SIZE;
			int remianingNumber = ((totalBatch + 1) * MULTI_GET_KEY_SIZE) - size;
			for (int i = 0; i < remianingNumber; i++) {
				nidListCopy.add(null);
			}
		}

		while (!nidListCopy.isEmpty()) {
			List<String> subList = nidListCopy.subList(0, MULTI_GET_KEY_SIZE);

			// A null padding slot yields a null key and a null value, so that pair in the mset
			// call stands for nothing to store.
			String strStoreValue1 = subList.get(0) == null ? null : DuckTypeConvertor.valueOf(mapNidAliases.get(subList.get(0)));
			String mkey1 = subList.get(0) == null ? null : UserKey.getUserDataKeyFromUserNid(subList.get(0));
			mkey1 = mkey1 == null ? null : mkey1 + "." + SocialUserAttribute.USER_ALIASES.getName();

			String strStoreValue2 =subList.get(1) == null ? null : DuckTypeConvertor.valueOf(mapNidAliases.get(subList.get(1)));
			String mkey2 = subList.get(1) == null ? null : UserKey.getUserDataKeyFromUserNid(subList.get(1));
			mkey2 = mkey2 == null ? null : mkey2 + "." + SocialUserAttribute.USER_ALIASES.getName();

			String strStoreValue3 = subList.get(2) == null ? null : DuckTypeConvertor.valueOf(mapNidAliases.get(subList.get(2)));
			String mkey3 = subList.get(2) == null ? null : UserKey.getUserDataKeyFromUserNid(subList.get(2));
			mkey3 = mkey3 == null ? null : mkey3 + "." + SocialUserAttribute.USER_ALIASES.getName();

			String strStoreValue4 = subList.get(3) == null ? null : DuckTypeConvertor.valueOf(mapNidAliases.get(subList.get(3)));
			String mkey4 = subList.get(3) == null ? null : UserKey.getUserDataKeyFromUserNid(subList.get(3));
			mkey4 = mkey4 == null ? null : mkey4 + "." + SocialUserAttribute.USER_ALIASES.getName();

			String strStoreValue5 = subList.get(4) == null ? null : DuckTypeConvertor.valueOf(mapNidAliases.get(subList.get(4)));
			String mkey5 = subList.get(4) == null ? null : UserKey.getUserDataKeyFromUserNid(subList.get(4));
			mkey5 = mkey5 == null ? null : mkey5 + "." + SocialUserAttribute.USER_ALIASES.getName();

			String strStoreValue6 = subList.get(5) == null ? null : DuckTypeConvertor.valueOf(mapNidAliases.get(subList.get(5)));
			String mkey6 = subList.get(5) == null ? null : UserKey.getUserDataKeyFromUserNid(subList.get(5));
			mkey6 = mkey6 == null ? null : mkey6 + "." + SocialUserAttribute.USER_ALIASES.getName();

			String strStoreValue7 = subList.get(6) == null ? null : DuckTypeConvertor.valueOf(mapNidAliases.get(subList.get(6)));
			String mkey7 = subList.get(6) == null ? null : UserKey.getUserDataKeyFromUserNid(subList.get(6));
			mkey7 = mkey7 == null ? null : mkey7 + "." + SocialUserAttribute.USER_ALIASES.getName();

			String strStoreValue8 = subList.get(7) == null ? null : DuckTypeConvertor.valueOf(mapNidAliases.get(subList.get(7)));
			String mkey8 = subList.get(7) == null ? null : UserKey.getUserDataKeyFromUserNid(subList.get(7));
			mkey8 = mkey8 == null ? null : mkey8 + "." + SocialUserAttribute.USER_ALIASES.getName();

			String strStoreValue9 = subList.get(8) == null ? null : DuckTypeConvertor.valueOf(mapNidAliases.get(subList.get(8)));
			String mkey9 = subList.get(8) == null ? null : UserKey.getUserDataKeyFromUserNid(subList.get(8));
			mkey9 = mkey9 == null ? null : mkey9 + "." + SocialUserAttribute.USER_ALIASES.getName();
						
			String strStoreValue10 = subList.get(9) == null ? null : DuckTypeConvertor.valueOf(mapNidAliases.get(subList.get(9)));
			String mkey10 = subList.get(9) == null ? null : UserKey.getUserDataKeyFromUserNid(subList.get(9));
			mkey10 = mkey10 == null ? null : mkey10 + "." + SocialUserAttribute.USER_ALIASES.getName();
			
			// All ten pairs go out in one call, in slot order.
			mUserApi.mset(mkey1, strStoreValue1, mkey2, strStoreValue2, mkey3, strStoreValue3, mkey4, strStoreValue4, mkey5,
					strStoreValue5, mkey6, strStoreValue6, mkey7, strStoreValue7, mkey8, strStoreValue8, mkey9, strStoreValue9, 
					mkey10, strStoreValue10);

			// drop only this batch; removeAll would also strip the padding nulls of later batches
			subList.clear();
		}
	}
	
	/**
	 * Each entry in the mget result is a raw map. It is rebuilt as JSON, deserialized into a
	 * KeyValueModel, and wrapped so its value is decoded. The result is null when the key is
	 * absent or the read was not STORE_READ_OK.
	 */
	private String getKeyValueFromMultiKeyValueModel(MultiKeyValueModel mKeyValue, String mkey) throws ApiException {
		String value = null;
		if(mKeyValue != null) {
			Map<String, Object> values = mKeyValue.getValues();
			// getValues() is used without a null check, so the result model must carry a values
			// map whenever it is not null.
			if (values.containsKey(mkey)) {
				Object mValue = values.get(mkey);
				KeyValueModel model = (KeyValueModel) ApiInvoker.deserialize(
						(new JSONObject((Map<String, Object>) mValue)).toString(), "", KeyValueModel.class);
				StorageKeyValueModel keyValue = new StorageKeyValueModel(model);
				value = getValueFromKeyValueModel(keyValue);
			}
		}
		return value;
	}
	
	/**
	 * Returns a map from nid to the stored alias list. Only nids that produced a key get an entry,
	 * while padding nulls are skipped. The batching and padding work the same way as in
	 * setUserAliasesMulti.
	 */
	private Map<String, List<String>> getStoredAliasesMulti(List<String> listNids) throws ApiException {
		Map<String, List<String>> mapStoredAliases = new HashMap<String, List<String>>();
		List<String> nidListCopy = new CopyOnWriteArrayList<String>();
		nidListCopy.addAll(listNids);
		
		int size = nidListCopy.size();
		if (size % MULTI_GET_KEY_SIZE != 0) {
			// if it is not multiple of 10, append null
			int totalBatch = size / MULTI_GET_KEY_SIZE;
			int remianingNumber = ((totalBatch + 1) * MULTI_GET_KEY_SIZE) - size;
			for (int i = 0; i < remianingNumber; i++) {
				nidListCopy.add(null);
			}
		}
		
		while (!nidListCopy.isEmpty()) {
			List<String> subList = nidListCopy.subList(0, MULTI_GET_KEY_SIZE);
			
			String mkey1 = subList.get(0) == null ? null : UserKey.getUserDataKeyFromUserNid(subList.get(0));
			mkey1 = mkey1 == null ? null : mkey1 + "." + SocialUserAttribute.USER_ALIASES.getName();
			
			String mkey2 = subList.get(1) == null ? null : UserKey.getUserDataKeyFromUserNid(subList.get(1));
			mkey2 = mkey2 == null ? null : mkey2 + "." + SocialUserAttribute.USER_ALIASES.getName();
			
			String mkey3 = subList.get(2) == null ? null : UserKey.getUserDataKeyFromUserNid(subList.get(2));
			mkey3 = mkey3 == null ? null : mkey3 + "." + SocialUserAttribute.USER_ALIASES.getName();
			
			String mkey4 = subList.get(3) == null ? null : UserKey.getUserDataKeyFromUserNid(subList.get(3));
			mkey4 = mkey4 == null ? null : mkey4 + "." + SocialUserAttribute.USER_ALIASES.getName();
			
			String mkey5 = subList.get(4) == null ? null : UserKey.getUserDataKeyFromUserNid(subList.get(4));
			mkey5 = mkey5 == null ? null : mkey5 + "." + SocialUserAttribute.USER_ALIASES.getName();
			
			String mkey6 = subList.get(5) == null ? null : UserKey.getUserDataKeyFromUserNid(subList.get(5));
			mkey6 = mkey6 == null ? null : mkey6 + "." + SocialUserAttribute.USER_ALIASES.getName();
			
			String mkey7 = subList.get(6) == null ? null : UserKey.getUserDataKeyFromUserNid(subList.get(6));
			mkey7 = mkey7 == null ? null : mkey7 + "." + SocialUserAttribute.USER_ALIASES.getName();
			
			String mkey8 = subList.get(7) == null ? null : UserKey.getUserDataKeyFromUserNid(subList.get(7));
			mkey8 = mkey8 == null ? null : mkey8 + "." + SocialUserAttribute.USER_ALIASES.getName();
			
			String mkey9 = subList.get(8) == null ? null : UserKey.getUserDataKeyFromUserNid(subList.get(8));
			mkey9 = mkey9 == null ? null : mkey9 + "." + SocialUserAttribute.USER_ALIASES.getName();
						
			String mkey10 = subList.get(9) == null ? null : UserKey.getUserDataKeyFromUserNid(subList.get(9));
			mkey10 = mkey10 == null ? null : mkey10 + "." + SocialUserAttribute.USER_ALIASES.getName();
						
			// One round trip fetches up to ten keys, and null keys fill the unused slots of the
			// last batch.
			MultiKeyValueModel mgetResult = mUserApi.mget(mkey1, mkey2, mkey3, mkey4, mkey5, mkey6, 
														mkey7, mkey8, mkey9, mkey10);
			
			// Each result is looked up by its full key and stored under the original nid from the
			// same slot. The nid has to be read before subList.clear() removes the batch.
			if (mkey1 != null) {
				String value1 = getKeyValueFromMultiKeyValueModel(mgetResult, mkey1);
				List<String> listValues = (List<String>) DuckTypeConvertor.valueOf(value1);
				mapStoredAliases.put(subList.get(0), listValues);
			}
			
			if (mkey2 != null) {
				String value2 = getKeyValueFromMultiKeyValueModel(mgetResult, mkey2);
				List<String> listValues = (List<String>) DuckTypeConvertor.valueOf(value2);
				mapStoredAliases.put(subList.get(1), listValues);
			}
			
			if (mkey3 != null) {
				String value3 = getKeyValueFromMultiKeyValueModel(mgetResult, mkey3);
				List<String> listValues = (List<String>) DuckTypeConvertor.valueOf(value3);
				mapStoredAliases.put(subList.get(2), listValues);
			}
			
			if (mkey4 != null) {
				String value4 = getKeyValueFromMultiKeyValueModel(mgetResult, mkey4);
				List<String> listValues = (List<String>) DuckTypeConvertor.valueOf(value4);
				mapStoredAliases.put(subList.get(3), listValues);
			}

			if (mkey5 != null) {
				String value5 = getKeyValueFromMultiKeyValueModel(mgetResult, mkey5);
				List<String> listValues = (List<String>) DuckTypeConvertor.valueOf(value5);
				mapStoredAliases.put(subList.get(4), listValues);
			}

			if (mkey6 != null) {
				String value6 = getKeyValueFromMultiKeyValueModel(mgetResult, mkey6);
				List<String> listValues = (List<String>) DuckTypeConvertor.valueOf(value6);
				mapStoredAliases.put(subList.get(5), listValues);
			}

			if (mkey7 != null) {
				String value7 = getKeyValueFromMultiKeyValueModel(mgetResult, mkey7);
				List<String> listValues = (List<String>) DuckTypeConvertor.valueOf(value7);
				mapStoredAliases.put(subList.get(6), listValues);
			}

			if (mkey8 != null) {
				String value8 = getKeyValueFromMultiKeyValueModel(mgetResult, mkey8);
				List<String> listValues = (List<String>) DuckTypeConvertor.valueOf(value8);
				mapStoredAliases.put(subList.get(7), listValues);
			}

			if (mkey9 != null) {
				String value9 = getKeyValueFromMultiKeyValueModel(mgetResult, mkey9);
				List<String> listValues = (List<String>) DuckTypeConvertor.valueOf(value9);
				mapStoredAliases.put(subList.get(8), listValues);
			}

			if (mkey10 != null) {
				String value10 = getKeyValueFromMultiKeyValueModel(mgetResult, mkey10);
				List<String> listValues = (List<String>) DuckTypeConvertor.valueOf(value10);
				mapStoredAliases.put(subList.get(9), listValues);
			}
			// drop only this batch; removeAll would also strip the padding nulls of later batches
			subList.clear();
		}
		return mapStoredAliases;
	}
	
	/**
	 * Overwrites one user's alias list with a single set call and does not merge with what is
	 * already stored.
	 */
	void setUserAliasesValue(String nid, List<String> listAliases) throws ApiException {
		String userKey = UserKey.getUserDataKeyFromUserNid(nid);
		String userAliasesKey = userKey + "." + SocialUserAttribute.USER_ALIASES.getName();
		
		String strAliases = DuckTypeConvertor.valueOf(listAliases);
		mUserApi.set(userAliasesKey, strAliases);
		return;
	}

	/**
	 * Returns the user unchanged when the user is null or newId is blank. Otherwise it returns a
	 * new SocialUser built from the user's attributes with a new alias list. For example, stored
	 * [a,b], current [b,c] and newId a give [a,b,c], then [b,c,a] after a is moved to the end.
	 */
	SocialUser getUserWithAliases(SocialUser user, String newId) throws ApiException {
		SocialUser socialUser = user;
		if (socialUser == null || StringUtils.isBlank(newId)) {
			return socialUser;
		}
	
		List<String> listStoredAliases = getStoredAliases(socialUser.getNid());
		List<String> listCurrentAliases = socialUser.getAliases();
		
		if (listStoredAliases != null && listStoredAliases.size() > 0) {
			// aliases already stored: merge them with the current ones, newId last
			List<String> listUpdatedAliases = mergeAliasLists(listStoredAliases, listCurrentAliases);
			
			// remove takes out only the first occurrence. That is enough here because
			// mergeAliasLists has already removed duplicates.
			listUpdatedAliases.remove(newId);
			listUpdatedAliases.add(newId);
		
			Map<SocialUserAttribute, Object> attrMap = UserStorageUtil.createMapFromUser(socialUser);
			attrMap.put(SocialUserAttribute.USER_ALIASES, listUpdatedAliases);
		
			socialUser = UserStorageUtil.createUserFromAttributes(attrMap);
		} else {
			// no stored aliases yet: use the current ones, newId last
			listCurrentAliases.remove(newId);
			listCurrentAliases.add(newId);
			
			Map<SocialUserAttribute, Object> attrMap = UserStorageUtil.createMapFromUser(socialUser);
			attrMap.put(SocialUserAttribute.USER_ALIASES, listCurrentAliases);
		
			socialUser = UserStorageUtil.createUserFromAttributes(attrMap);
		}
		
		return socialUser;
	}

	/**
	 * Only nids returned by getStoredAliasesMulti are looked at. A nid whose new alias list is
	 * null or empty is left out of the write, so its stored value is not touched.
	 */
	public void storeAliases(Map<String, List<String>> mapNidAliases) throws ApiException {
		if (mapNidAliases == null || mapNidAliases.size() == 0) {
			return;
		}
		
		List<String> listNids = new ArrayList<String>();
		listNids.addAll(mapNidAliases.keySet());
		
		Map<String, List<String>> mapNidStoredAliases = getStoredAliasesMulti(listNids);
		Map<String, List<String>> mapNidUpdatedAliases = new HashMap<String, List<String>>();
		
		for (String nid : mapNidStoredAliases.keySet()) {
			List<String> listNewAliases = mapNidAliases.get(nid);
			List<String> listStoredAliases = mapNidStoredAliases.get(nid);
			
			if (listNewAliases != null && listNewAliases.size() > 0) {
				if (listStoredAliases != null && listStoredAliases.size() > 0) {
					// Stored aliases come first and new ones follow, with duplicates dropped.
					List<String> listUpdatedAliases = mergeAliasLists(listStoredAliases, listNewAliases);
					mapNidUpdatedAliases.put(nid, listUpdatedAliases);
				} else {
					// Without stored aliases, the caller's list is written as given, including any
					// duplicates it holds.
					mapNidUpdatedAliases.put(nid, listNewAliases);				
				}
			}
		}
		
		// Writes only the users collected above. An empty map returns at once inside
		// setUserAliasesMulti.
		setUserAliasesMulti(mapNidUpdatedAliases);
		return;
	}
}
