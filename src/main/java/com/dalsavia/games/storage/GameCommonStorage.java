package com.dalsavia.games.storage;

import android.content.Context;
import android.os.AsyncTask;

import com.dalsavia.games.client.GamecommonApi;
import com.dalsavia.games.client.model.KeyValueModel;
import com.dalsavia.games.client.model.MultiKeyValueModel;
import com.dalsavia.games.social.exceptions.IncompleteConfigException;
import com.dalsavia.games.social.userstorage.StorageKeyValueModel;
import com.dalsavia.games.social.util.Logger;
import com.wordnik.swagger.ApiException;
import com.wordnik.swagger.ApiInvoker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Reads game-wide key/value pairs: an in-memory map filled by a background server fetch, then the
 * local GAME_COMMON table, then the caller's default.
 */
public class GameCommonStorage extends BaseStorage {
		
	private static final String KEY_PREFIX = "G_";
	/**
	 * The server mget call takes exactly ten key arguments, so keys are sent in groups of this
	 * size.
	 */
	private static final int KEYS_BATCH_SIZE = 10;
	private StorageListener mStorageListener = null;
	private Map<String, String> mKeyValueMap = null; 
	private GamecommonApi mGameCommonApi;

	public GameCommonStorage(Context ctx, StorageListener listener)
			throws IncompleteConfigException {
		super(ctx, KEY_PREFIX);
		// Filled only by the background task, while get() may read it; cleared when a fetch fails,
		// so get() falls back to the database.
		mKeyValueMap = Collections.synchronizedMap(new HashMap<String, String>());
		mStorageListener = listener;
		mGameCommonApi = new GamecommonApi();
		mGameCommonApi.setBasePath(mBasePath);
		
	}

	public void loadData(List<String> list) {
		LoadGameCommonAsyc loadGameCommonAsyc = new LoadGameCommonAsyc();
		// The list is the single varargs element; doInBackground reads only params[0].
		loadGameCommonAsyc.execute(list); // varargs
	}

	@Override
	public String get(String key, String defaultValue) {

		// The caller's short key is turned into the full storage key, so the map and the table are
		// always searched by the full form.
		key = StorageKeyUtil.getGameCommonStorageKey(mGameId, key);
		String queriedValue = null;

		// A key held in memory with a null value (absent on the server) returns null here, not the
		// default.
		if (mKeyValueMap != null && mKeyValueMap.size() > 0
				&& mKeyValueMap.containsKey(key)) {
			queriedValue = mKeyValueMap.get(key);
		} else {

			try {
				queriedValue = getDBController().getKey(key,
						DataTable.GAME_COMMON);
				// A null from the database falls through to the default, as does any exception.
				if (queriedValue != null)
					return queriedValue;
			    
		

			} catch (Exception e) {
				e.printStackTrace();
			}
			queriedValue = defaultValue;
		}

		return queriedValue;
	}


	/**
	 * AsyncTask to fetch the game common storage values from the server
	 * 
	 * 
	 */
	private class LoadGameCommonAsyc extends AsyncTask<List<String>, Void, Void> {
		
		boolean fetchedAllKeys = false; // gets true when all the keys are
										// successfully fetched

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
			// Requires at least ten entries; fewer throw IndexOutOfBoundsException, which is why
			// padKeysList runs first.
			Logger.logd("GAMECOMMONSTORAGE", "fetching 10 ley list : "
					+ keysList);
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

			// Null arguments stand for padding slots in the last batch.
			return mGameCommonApi.mget(key1, key2,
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

			// Only a STORE_READ_OK result gives a value; any other result, or a missing model,
			// yields null.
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
				// The values are read as generic maps and rebuilt through JSON into a
				// KeyValueModel, since the client returns untyped data.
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
		 * in memory
		 * 
		 * @param keyValueModel
		 * @param keys
		 */
		private void storeKeyValue(MultiKeyValueModel keyValueModel,
				List<String> keys) {

			// Because of the ||, this runs even when the model is null;
			// getKeyValueFromMultiKeyValueModel then returns null for every key.
			if (keyValueModel != null || keys == null || !keys.isEmpty()) {
				for (String key : keys) {
					if (key != null) {
						try {

							// Keys the server did not return are stored with a null value; here,
							// unlike the user storage, a miss does not fail the fetch.
							String value = getKeyValueFromMultiKeyValueModel(
									keyValueModel, key); // get the value for
															// the given key
							mKeyValueMap.put(key, value);

						} catch (ApiException e) {

							e.printStackTrace();
						}

					}
					
				}

			}

		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);

			// Runs on the main thread. On success the table is dropped and rebuilt, so it holds
			// only the keys from this load.
			if (mStorageListener != null && fetchedAllKeys) { // fetched all
																// the keys
																// with the
																// values from
																// the server

				getDBController().reCreateTable(DataTable.GAME_COMMON);
				getDBController().insertBulk(mKeyValueMap, DataTable.GAME_COMMON,
						true);
				mStorageListener.onGameCommonDataLoaded();

			} else if (mStorageListener != null && !fetchedAllKeys) {// encountered
																		// network
																		// issues
				mKeyValueMap.clear();
				mStorageListener.onError(StorageListener.StorageError.GC_ERROR);

			}

		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@SuppressWarnings("deprecation")
		@Override
		protected Void doInBackground(List<String>... params) {
			List<String> keys = params[0];
			List<String> listFormatedKeys = new ArrayList<String>();
			
			for (String k : keys) {
				
				String formattedKey = StorageKeyUtil.getGameCommonStorageKey(mGameId, k);
				listFormatedKeys.add(formattedKey);
				
			}
			
			List<String> paddedListOfKeys = padKeysList(listFormatedKeys); // pad the keys list
			MultiKeyValueModel batchKeyValue = null;
			
			// Always exact, because the padded size is a multiple of KEYS_BATCH_SIZE; an empty key
			// list gives zero batches and counts as success.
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
					
					// Indices move forward only after a batch succeeds; any ApiException stops the
					// loop, and onPostExecute reports an error.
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
