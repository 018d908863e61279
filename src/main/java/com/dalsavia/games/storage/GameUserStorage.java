package com.dalsavia.games.storage;

import android.content.Context;
import android.os.AsyncTask;

import com.dalsavia.games.client.GameuserApi;
import com.dalsavia.games.client.model.KeyValueModel;
import com.dalsavia.games.client.model.MultiKeyValueModel;
import com.dalsavia.games.social.exceptions.IncompleteConfigException;
import com.dalsavia.games.social.exceptions.UserStorageNotInitializedException;
import com.dalsavia.games.social.userstorage.StorageKeyValueModel;
import com.dalsavia.games.social.util.Logger;
import com.wordnik.swagger.ApiException;
import com.wordnik.swagger.ApiInvoker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * Per-user, per-game storage. Full keys have the form GU_gameid_userid.field, while the in-memory
 * map and the public methods use the bare field.
 */
public class GameUserStorage extends BaseStorage {

	private static final String GU_PREFIX = "GU_";

	private static final String KEY_PREFIX = GU_PREFIX;
	private static final int KEYS_BATCH_SIZE = 10;

	private static final String GAME_KEY_SEPARATOR = "_";
	private static final String SUBKEY_SEPARATOR = ".";
	// Regex forms of the separators, for use with split()
	private static final String GAME_KEY_SEPARATOR_REGEX = GAME_KEY_SEPARATOR;
	/**
	 * Split takes a regex, so the dot must be escaped or it would match any character.
	 */
	private static final String SUBKEY_SEPARATOR_REGEX = "\\"
			+ SUBKEY_SEPARATOR;

	private StorageListener mGameUserStorageListener = null;

	private GameuserApi mGameuserApi = null;

	private Map<String, String> mKeyValueMap = null;

	public GameUserStorage(Context ctx, StorageListener listener)
			throws IncompleteConfigException, UserStorageNotInitializedException {

		super(ctx, KEY_PREFIX);
		// Every full key contains the user id, so the storage cannot be used without one.
		if (StringUtils.isBlank(mBSBId)) {

			throw new UserStorageNotInitializedException(
					"BSB User not found. Did you miss BSB.Login or BSB.getCurrentUser ");

		}
		// Written by the server load's background thread while the game reads and writes it.
		mKeyValueMap = Collections.synchronizedMap(new HashMap<String, String>());
		mGameUserStorageListener = listener;
		mGameuserApi = new GameuserApi();
		mGameuserApi.setBasePath(mBasePath);

	}

	/**
	 * This function lets us know if the key we are passing belongs to this
	 * storage, i.e. the key starts with GU_
	 * GU_gameid_userid.field
	 * 
	 * @param key
	 * @return
	 */
	private boolean isGameUserSpecificKey(String key) {
		if (key == null || "".equals(key))
			return false;
		return key.startsWith(GU_PREFIX);
	}

	/**
	 * This function returns only the field of which we have to do gets and sets
	 * and does not return the complete key which has gameid and userid etc.
	 * This function can only understand keys in format GU_gameid_userid.field
	 * and returns field
	 * 
	 * @param key
	 * @return
	 */
	private String fieldOf(String key) {
		if (isGameUserSpecificKey(key)) {
			key = key.substring((GU_PREFIX.length()));
			// Only the first underscore ends the game id, so the field keeps its own underscores.
			String[] parts = key.split(GAME_KEY_SEPARATOR_REGEX, 2);
			if (parts == null || parts.length != 2)
				return null;
			String gameUserField = parts[1];
			// Only the first dot ends the user id, so the field keeps its own dots.
			parts = gameUserField.split(SUBKEY_SEPARATOR_REGEX, 2);
			if (parts == null || parts.length != 2)
				return null;
			return parts[1];
		}
		return null;
	}

	/**
	 * This function returns GU_gameid_userid<SUBKEY_SEPARATOR>field, or null
	 * if any part is null or empty
	 */
	private String keyOf(String gameId, String userId, String field) {
		// Returns null when any part is null or empty.
		if (gameId == null || userId == null || field == null || "".equals(gameId) || "".equals(userId) || "".equals(field)) {
			return null;
		}
		return KEY_PREFIX + gameId + GAME_KEY_SEPARATOR + userId
				+ SUBKEY_SEPARATOR + field;
	}

	/**
	 * load data initially into map of game user storage
	 * 
	 * @param keyValue
	 * @throws StorageException 
	 */
	public void loadData(Map<String, String> keyValue) throws StorageException {
		List<String> requiredKeysList = null;
		List<String> localFetchedKeysList = new ArrayList<String>();
		List<String> fullKeysList = new ArrayList<String>();

		// The keys of the map are the fields to load; its values are not read.
		requiredKeysList = new ArrayList<String>(keyValue.keySet());
		for (String key : requiredKeysList) {
			// A null from keyOf (empty game or user id) is added to the list as is.
			fullKeysList.add(keyOf(mGameId, mBSBId, key));
		}

		final Map<String, String> localFetchedKeyValue = getDBController()
				.multiGetKeys(fullKeysList, DataTable.USER_GAME);

		for (String fullKey : localFetchedKeyValue.keySet()) {
			localFetchedKeysList.add(fieldOf(fullKey));
			mKeyValueMap.put(fieldOf(fullKey), localFetchedKeyValue.get(fullKey));
		}

		// Whatever remains are fields the database did not have; if any is missing, all of them
		// are fetched again from the server.
		requiredKeysList.removeAll(localFetchedKeysList);

		// The fields required are available in local database
		// Do not make an api call.
		if (requiredKeysList.size() == 0) {
			if (mGameUserStorageListener != null) {
				mGameUserStorageListener.onGameUserDataLoaded(mKeyValueMap);
			}
		}

		// The fields required are not available in local database
		// Make an API call to fetch the remaining fields.
		else {
			// Sends every full key, not just the missing ones.
			new MultiGetUserGameAsync().execute(fullKeysList);
		}
	}

	
	/**
	 * Looks the key up in memory first, then in the local database under both
	 * its plain and encrypted form
	 */
	@Override
	public String get(String key, String defaultValue)
			throws StorageException {
		String value = null;
		String queriedValue = null;

		boolean found = true;

		String userGameSpecificKey = keyOf(mGameId, mBSBId, key);

		// The map is keyed by bare field, so the key is not converted here.
		if (mKeyValueMap.containsKey(key)) {
			queriedValue = mKeyValueMap.get(key);
		} else {

			try {

				StorageEncryptionUtil ec = new StorageEncryptionUtil();

				// Looks up both forms, since set() may have stored the key encrypted. The plain
				// key wins when both are present.
				String encryptedKey = ec.encrypt(userGameSpecificKey);

				List<String> keys = new ArrayList<String>();
				keys.add(encryptedKey);
				keys.add(userGameSpecificKey);

				Map<String, String> queryResult = getDBController().multiGetKeys(
						keys, DataTable.USER_GAME);
				if (queryResult != null && queryResult.size() > 0) {
					if (queryResult.keySet().contains(userGameSpecificKey)) {
						queriedValue = queryResult.get(userGameSpecificKey);
					} else if (queryResult.keySet().contains(encryptedKey)) {
						queriedValue = queryResult.get(encryptedKey);
					}
				}

				if (queriedValue != null) {
					return queriedValue;
				} else {
					found = false;
				}

			} catch (Exception e) {
				e.printStackTrace();
				found = false;
			}
			if (!found)
				value = defaultValue;
			else {
				value = queriedValue;
			}

			queriedValue = value;
	

		}

		return queriedValue;
	}

	public Map<String, String> getAll() {
		Map<String, String> userGameSpecificKeyValue = getDBController().getAll(
				DataTable.USER_GAME);
		Map<String, String> keyValue = null;
		
		if(userGameSpecificKeyValue == null){
			keyValue = null;
		}
		else{
			keyValue = new HashMap<String, String>();
			for (String userGameKey : userGameSpecificKeyValue.keySet()) {
				// Keys that are not in GU_ form map to null, so several of them collide on one
				// null entry.
				String key = fieldOf(userGameKey);
				String value = userGameSpecificKeyValue.get(userGameKey);
				keyValue.put(key, value);
			}
		}

		return keyValue;
	}

	@Override
	public boolean set(String key, String value, boolean is_encrypted)
			throws StorageException, StorageSpaceException {
		
		boolean isKeyValid = isValidKey(key);
		if (!isKeyValid) {
			throw new StorageException("Invalid Key");
		}
		boolean isSpaceAvailable = getDBController().isSpaceAvailable();
		if (!isSpaceAvailable) {
			throw new StorageSpaceException("Space Not Available");
		}
		// The memory cache is updated before the database write and keeps the value even if the
		// insert fails.
		mKeyValueMap.put(key, value);
		String gameUserSpecificKey = keyOf(mGameId, mBSBId, key);
		return getDBController().insertKey(gameUserSpecificKey, value,
				DataTable.USER_GAME, is_encrypted);
	}

	@Override
	public boolean set(String key, String value) throws StorageException,
			StorageSpaceException {
		return set(key, value, false);
	}

	@Override
	public boolean mset(Map<String, String> keyValue, boolean is_encrypted) {
		Map<String, String> gameUserKeyValue = new HashMap<String, String>();
		for (String key : keyValue.keySet()) {
			String value = keyValue.get(key);
			String gameUserSpecificKey = keyOf(mGameId, mBSBId, key);
			gameUserKeyValue.put(gameUserSpecificKey, value);
			mKeyValueMap.put(key, value);
		}
		// Unlike set(), this skips key validation and the space check.
		return getDBController().insertBulk(gameUserKeyValue,
				DataTable.USER_GAME, is_encrypted);
	}

	@Override
	public void delete(String key) throws StorageException {

		if(!StringUtils.isBlank(key)) {

		List<String> keyList = new ArrayList<String>();
		keyList.add(key);
		this.mdelete(keyList);

		}
	}

	@Override
	public void mdelete(List<String> keyList) throws StorageException {

		if (keyList == null || keyList.size() == 0)
			return;

		StorageEncryptionUtil ec = new StorageEncryptionUtil();

		List<String> keysToDelete = new ArrayList<String>();

		for (int i = 0; i < keyList.size(); i++) {

			String key = keyOf(mGameId, mBSBId, keyList.get(i));
			// Deletes both the plain and encrypted forms, since the stored form is not tracked.
			String keyEncrypted = ec.encrypt(key);
			keysToDelete.add(key);
			keysToDelete.add(keyEncrypted);
			mKeyValueMap.remove(keyList.get(i));

		}

		getDBController().multiDeleteKey(keysToDelete, DataTable.USER_GAME);

	}

	/**
	 * AsyncTask to fetch the game user storage values from the server
	 * 
	 *
	 */
	private class MultiGetUserGameAsync extends AsyncTask<List<String>, Void, Void> {

		boolean fetchedAllKeys = false; // gets true when all the keys are
										// successfully fetched
		List<String> fetchedFields = new ArrayList<String>(); // the fields this load fetched

		/**
		 * fetch the values corresponding to the given keys, pass all the keys
		 * if there are only 5 or 10 keys..pass the null's appropriately
		 * 
		 * @param keysList
		 * @return
		 * @throws ApiException
		 */
		private MultiKeyValueModel fetchValues(List<String> keysList)
				throws ApiException {
			// Requires at least ten entries, which padKeysList ensures.
			Logger.logd("GAMEUSERSTORAGE", "fetching 10 ley list : " + keysList);
			String key1 = null;

			if (keysList.get(0) != null) {
				key1 = keysList.get(0);
			}

			String key2 = null;
			if (keysList.get(1) != null) {
				key2 = keysList.get(1);
			}

			String key3 = null;
			if (keysList.get(2) != null) {
				key3 = keysList.get(2);
			}

			String key4 = null;
			if (keysList.get(3) != null) {
				key4 = keysList.get(3);
			}

			String key5 = null;
			if (keysList.get(4) != null) {
				key5 = keysList.get(4);
			}

			String key6 = null;
			if (keysList.get(5) != null) {
				key6 = keysList.get(5);
			}

			String key7 = null;
			if (keysList.get(6) != null) {
				key7 = keysList.get(6);
			}

			String key8 = null;
			if (keysList.get(7) != null) {
				key8 = keysList.get(7);
			}

			String key9 = null;
			if (keysList.get(8) != null) {
				key9 = keysList.get(8);
			}

			String key10 = null;
			if (keysList.get(9) != null) {
				key10 = keysList.get(9);
			}

			return mGameuserApi.mget(key1, key2,
					key3, key4, key5, key6, key7, key8, key9, key10);

		}

		/**
		 * get the String value from Storage Key Value Model retuned by the
		 * server
		 * 
		 * @param keyValue
		 * @return
		 */
		private String getValueFromKeyValueModel(StorageKeyValueModel keyValue) {

			String value = null;

			if (keyValue != null && "STORE_READ_OK".equals(keyValue.getResult())) {
				if (keyValue.getBytevalue() != null) {

					value = keyValue.getBytevalue();
				}

			}
			return value;

		}

		/**
		 * get the value from the map of keys and vlues returnd fromt he server
		 * cast it to the key value entities and fetch the String value
		 * 
		 * @param multiKeyValue
		 * @param key
		 * @return
		 * @throws ApiException
		 */
		@SuppressWarnings("unchecked")
		private String getKeyValueFromMultiKeyValueModel(
				MultiKeyValueModel multiKeyValue, String key) throws ApiException {

			String value = null;

			if (multiKeyValue != null) {
				Map<?, ?> values = multiKeyValue.getValues();
				if (values.containsKey(key)) {
					Map<?, ?> valueFields = (Map<?, ?>) values.get(key);

					KeyValueModel keyValueModel = (KeyValueModel) ApiInvoker.deserialize(
							new JSONObject(valueFields).toString(), "",
							KeyValueModel.class);

					StorageKeyValueModel keyValue = new StorageKeyValueModel(
							keyValueModel);

					value = getValueFromKeyValueModel(keyValue);

				}

			}

			return value;
		}

		/**
		 * add the null's till the length of the list is a multiple of 10
		 * 
		 * @param keysList
		 * @return
		 */
		private List<String> padKeysList(List<String> keysList) {

			int numKeys = keysList.size();
			// For 23 keys this is 3, so 7 nulls are added to reach 30.
			int numOutBatchKeys = numKeys % KEYS_BATCH_SIZE; // gives the number
																// of keys in the
																// last batch
																// if the keys
																// are not
																// multiples of
																// 10

			if (numOutBatchKeys != 0) {
				int numRemainingKeys = KEYS_BATCH_SIZE - numOutBatchKeys; // calculate
																			// the
																			// number
																			// of
																			// keys
																			// in
																			// the
																			// last
																			// batch

				for (int i = 0; i < numRemainingKeys; i++) { // add the null to
																// the end of
																// the keys list
					keysList.add(null);
				}
				return keysList;
			}

			return keysList;

		}

		/**
		 * We will get a multikeyvalue model getting returned from the server..
		 * for every key we have to fetch the corresponding value and store it
		 * in memory; a missing value fails the whole fetch
		 * 
		 * @param keyValueModel
		 * @param keys
		 * @throws ApiException 
		 */
		private void storeKeyValue(MultiKeyValueModel keyValueModel,
				List<String> keys) throws ApiException {
			// Because of the ||, a null model still reaches the loop. Each key then fails the
			// lookup and throws, ending the fetch.
			if (keyValueModel != null || keys == null || !keys.isEmpty()) {
				for (String key : keys) {
					if (key != null) {
						String value = getKeyValueFromMultiKeyValueModel(
								keyValueModel, key); // get the value for the
														// given key
						if (value != null) {
							// Stored under the bare field, so get() and keyOf can find it later.
							mKeyValueMap.put(fieldOf(key), value);
							fetchedFields.add(fieldOf(key));
						} else {
							// Code 700 is raised locally here; a missing value counts as a failed
							// load.
							throw new ApiException(700, "The value for key " + key + " is not found on the server");
						}
					}
				}

			}

		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);

			if (mGameUserStorageListener != null && fetchedAllKeys) { // fetched
																		// all
																		// the
																		// keys
																		// with
																		// the
																		// values
																		// from
																		// the
																		// server
				Map<String, String> fullKeyValueMap = new HashMap<String, String>();
				for (String key : fetchedFields) {
					// Only the fetched fields, converted back to full keys, are saved, so fields set on
					// the device keep their form. Values are written unencrypted and added without
					// rebuilding the table.
					fullKeyValueMap.put(keyOf(mGameId, mBSBId, key), mKeyValueMap.get(key));
				}
				
				getDBController().insertBulk(fullKeyValueMap, DataTable.USER_GAME, false);
				mGameUserStorageListener.onGameUserDataLoaded(mKeyValueMap);

			} else if (mGameUserStorageListener != null && !fetchedAllKeys) { // encountered
																				// network
																				// issues
				mKeyValueMap.clear();
				mGameUserStorageListener.onError(StorageListener.StorageError.GU_ERROR);

			}

		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@SuppressWarnings("unchecked")
		@Override
		protected Void doInBackground(List<String>... params) {
			
			List<String> fullKeysList = params[0];
			// Pads the caller's list in place, and that list is the same one loadData built.
			List<String> paddedListOfKeys = padKeysList(fullKeysList); // pad the keys list

			MultiKeyValueModel batchKeyValue = null;

			// Always exact after padding; an empty list gives zero batches and reports success.
			int numBatches = paddedListOfKeys.size() / KEYS_BATCH_SIZE;

			int startIndex = 0; // batch begin index for keys in the list
			int endIndex = startIndex + KEYS_BATCH_SIZE;

			/***
			 * Iterate over each batch and get the corresponding 10 keys
			 * and store it in memory
			 */
			for (int i = 0; i < numBatches; i++) {

				List<String> batchList = paddedListOfKeys.subList(startIndex,
						endIndex); // get 10 keys from the keysList
				Logger.logd("Do in background", "Batch keys list of 10  " + batchList.toString());

				try {

					batchKeyValue = fetchValues(batchList); // fetch the values
															// corresponding to
															// the batch

					storeKeyValue(batchKeyValue, batchList);

					// Moves forward only after a successful batch; the first failure ends the task
					// with fetchedAllKeys false.
					startIndex += KEYS_BATCH_SIZE; // keep track to fetch the next
													// 10 keys when doing
													// subList()
					endIndex += KEYS_BATCH_SIZE;

				} catch (ApiException e) {
					e.printStackTrace();
					fetchedAllKeys = false;

					return null;
				}
			}
			fetchedAllKeys = true;

			return null;

		}

	}
}
