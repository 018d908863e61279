/*
 * Pushes locally changed ("dirty") rows from the local store to the remote server when the service
 * receives an intent and the network check passes. onHandleIntent picks one table by the
 * "storageName" extra, or runs all four when the extra names none of them. It passes the
 * "basepath" extra through so each API client can be pointed at another server. User and game-user
 * rows go through mset in groups of ten key/value pairs, stats rows are sent one at a time, and
 * each friends list goes up as a single value. After a confirmed write, each path clears dirty
 * marks or deletes the local row through the shared DBController.
 */
package com.dalsavia.games.storage;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.dalsavia.games.client.GameuserApi;
import com.dalsavia.games.client.StatsApi;
import com.dalsavia.games.client.UserApi;
import com.dalsavia.games.client.model.MultiStoreResultModel;
import com.dalsavia.games.client.model.StoreResultModel;
import com.dalsavia.games.social.SocialUserAttribute;
import com.dalsavia.games.social.util.Logger;
import com.dalsavia.games.social.util.NetConnection;
import com.dalsavia.games.social.util.UserKey;
import com.dalsavia.games.util.ducktype.DuckTypeConvertor;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.wordnik.swagger.ApiException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * As an IntentService, onHandleIntent runs on a worker thread and handles one intent at a time, so
 * the blocking network calls below stay off the main thread.
 */
public class SyncService extends IntentService {

	private final static String TAG = "SYNCSERVICE";
	String bsbID = null;
	/**
	 * The API clients are fields, so a base path set during one sync stays set on the client for
	 * later calls on this instance.
	 */
	private StatsApi statsApi = new StatsApi();
	private GameuserApi gameUserApi = new GameuserApi();
	private UserApi userApi = new UserApi();
	private DBController mDBController;

	/**
	 * Fixed at ten because the server mset calls take exactly ten key/value pairs.
	 */
	private static final int BATCH_SIZE = 10;
	/**
	 * Holds the most recent batch answer; mset both returns it and checks it to decide whether a
	 * batch's dirty marks can be cleared.
	 */
	private MultiStoreResultModel result;

	public SyncService() {
		super("DBSyncService");
		mDBController = DBController.getInstance(this);
	}

	// Called when the service is started
	@Override
	public void onStart(final Intent intent, final int startId) {
		super.onStart(intent, startId);
		Log.d(TAG, "Sync Service started");
	}

	// Called when the service is killed
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "Sync Service destroyed");
	}

	/**
	 * Appends nulls until the size is a multiple of BATCH_SIZE, changing and returning the same
	 * list; 3 keys gives 3 % 10 = 3, so 7 nulls are added for a size of 10, while 10 keys are left
	 * as they are.
	 */
	private List<String> padKeysList(List<String> keysList) {
		int numKeys = keysList.size();
		int numOutBatchKeys = numKeys % BATCH_SIZE;
		if (numOutBatchKeys != 0) {
			int numRemainingKeys = BATCH_SIZE - numOutBatchKeys;
			for (int i = 0; i < numRemainingKeys; i++) {
				keysList.add(null);
			}

			return keysList;
		} else {
			return keysList;
		}
	}

	// Send dirty keys in batches to server
	private MultiStoreResultModel mset(Map<String, String> map, DataTable table, final String basepath) {
		// Ten key slots and ten value slots match the ten pairs of the server mset signature; any
		// slot not filled is sent as null.
		String key1 = null;
		String key2 = null;
		String key3 = null;
		String key4 = null;
		String key5 = null;
		String key6 = null;
		String key7 = null;
		String key8 = null;
		String key9 = null;
		String key10 = null;

		String value1 = null;
		String value2 = null;
		String value3 = null;
		String value4 = null;
		String value5 = null;
		String value6 = null;
		String value7 = null;
		String value8 = null;
		String value9 = null;
		String value10 = null;
		// Holds only the current batch, at most ten keys, and is cleared after each send.
		List<String> keyList = new ArrayList<String>(BATCH_SIZE);
		int count = 0;
		int keycount = 0;
		if(basepath !=null){
			userApi.setBasePath(basepath);	
		}
		Logger.logv(TAG, "user List size" +keyList.size());
		// count is the position inside the current batch, while keycount counts every key seen so
		// far in the map.
		for (String key : map.keySet()) {
			try {

				//creating a new key list for storing the dirty keys which is further used for updating dirty bit key set after the sync
				
				keyList.add(count, key);
				keycount++;
				count++;

				// On the last key the partial batch is padded and count is forced to BATCH_SIZE so
				// it is sent too; with 23 keys, batches go out at keys 10 and 20, and at key 23
				// the list holds 3 keys plus 7 padding nulls.
				if (keycount == map.size()) {
					keyList = padKeysList(keyList);
					Logger.logv(TAG, "padding happening" + keycount+ keyList.size());
					count = BATCH_SIZE;
				}
				if (count == BATCH_SIZE) {
					key1 = keyList.get(0);
					// Padding slots send a null key together with a null value.
					value1 = (key1 == null ? null : map.get(key1));
					key2 = keyList.get(1);
					value2 = (key2 == null ? null : map.get(key2));
					key3 = keyList.get(2);
					value3 = (key3 == null ? null : map.get(key3));
					key4 = keyList.get(3);
					value4 = (key4 == null ? null : map.get(key4));
					key5 = keyList.get(4);
					value5 = (key5 == null ? null : map.get(key5));
					key6 = keyList.get(5);
					value6 = (key6 == null ? null : map.get(key6));
					key7 = keyList.get(6);
					value7 = (key7 == null ? null : map.get(key7));
					key8 = keyList.get(7);
					value8 = (key8 == null ? null : map.get(key8));
					key9 = keyList.get(8);
					value9 = (key9 == null ? null : map.get(key9));
					key10 = keyList.get(9);
					value10 = (key10 == null ? null : map.get(key10));
					// Tables other than USER and USER_GAME make no call, and result keeps whatever
					// it held before.
					switch (table) {
					case USER:
						if(basepath !=null){
	        			    userApi.setBasePath(basepath); 
	       			    }
						// Logs every key and value of the batch at info level.
						Logger.logi("Sync Service : ",
								"UserStore" + key1 + "," + value1 + ","
										+ key2 + "," + value2 + "," + key3
										+ "," + value3 + "," + key4 + ","
										+ value4 + "," + key5 + "," + value5
										+ "," + key6 + "," + value6 + ","
										+ key7 + "," + value7 + "," + key8
										+ "," + value8 + "," + key9 + ","
										+ value9 + "," + key10 + "," + value10);
						result = userApi.mset(key1, value1, key2, value2,
								key3, value3, key4, value4, key5, value5, key6,
								value6, key7, value7, key8, value8, key9,
								value9, key10, value10);
						break;
					case USER_GAME:
						if(basepath !=null){
	        				gameUserApi.setBasePath(basepath);
						}
						result = gameUserApi.mset(key1, value1, key2, value2,
								key3, value3, key4, value4, key5, value5, key6,
								value6, key7, value7, key8, value8, key9,
								value9, key10, value10);
						break;
					default:
						break;
					}

					// The list is cleared after each batch, so the next batch's keys fill it from
					// the start.
					count = 0;
                    //updating dirty bit key set after the sync   
					// A refused batch answers null and stays dirty.
					if (result != null) {
						// The list passed here is the padded one, so it can contain null entries.
						mDBController.updateDirtyBitKeySet(keyList, table);
					}
					// Clearing has to wait until after the dirty-mark update, because that update
					// reads this same list.
					keyList.clear();
					
				}

			} catch (ApiException e) {
				e.printStackTrace();
				// The failed batch stays dirty; the next batch starts afresh.
				count = 0;
				keyList.clear();
			} 
		}

		// Gives the answer of the last batch sent, or the field's earlier value if no batch was
		// sent in this call.
		return result;
	}

	// Sync stats storage to server
	// Each dirty stats value is a JSON map holding the fields
	// domain, kingdom, phylum, classification, order, family, tribe, genus,
	// species, variety, form and date; each entry is sent on its own and
	// deleted locally once the server confirms the write

	private MultiStoreResultModel syncStatsStorage(final String basepath) {
		// Never reassigned, so this method returns null; its outcome shows only in which local
		// rows were deleted.
		MultiStoreResultModel result = null;
		Map<String, String> dirtyKeyValueStats = mDBController
				.getDirtyAll(DataTable.STATS);
		// A null map means there is nothing to send and nothing is changed.
		if (dirtyKeyValueStats != null) {
			if(basepath !=null){
				statsApi.setBasePath(basepath);
			}
			for (String key : dirtyKeyValueStats.keySet()) {

				Map<String, String> map_stats = new HashMap<String, String>();
				ObjectMapper mapper = new ObjectMapper();
				try {
					String value = dirtyKeyValueStats.get(key);
					map_stats = mapper.readValue(value,
							new TypeReference<HashMap<String, String>>() {
							});

					// Any field missing from the parsed JSON is passed as null. A refused write
					// answers null.
					StoreResultModel storeResult = statsApi.add(
							map_stats.get("domain"),
							map_stats.get("kingdom"), map_stats.get("phylum"),
							map_stats.get("classification"),
							map_stats.get("order"), map_stats.get("family"),
							map_stats.get("tribe"), map_stats.get("genus"),
							map_stats.get("species"),
							map_stats.get("variety"), map_stats.get("form"),
							map_stats.get("date"));
					Logger.logv(TAG, String.valueOf(storeResult));
					// Calling equals on the literal makes a null result string count as a failure
					// rather than throw.
					if (storeResult != null && "STORE_WRITE_OK".equals(storeResult.getResult())) {
						// Stats rows are deleted once the server confirms, where user rows only
						// have their dirty mark cleared.
						mDBController.deleteKey(key, DataTable.STATS);
					}
				} catch (ApiException e) {
					// Any failure leaves the row in place, so it is tried again on a later sync.
					e.printStackTrace();
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					// Caught last, since Jackson's JsonParseException and JsonMappingException
					// both extend IOException.
					e.printStackTrace();
				}

			}
		}

		return result;

	}

	// Sync user storage without tokens and aliases to server
	
	private Map<String, String> extractTokensFromUserKeyValue(
			Map<String, String> userKeyValue) {
		// Collects every entry whose key is any text, a dot, and then the token attribute's string
		// form.
		Map<String, String> mapNidTokens = new HashMap<String, String>();
		String pattern = ".*\\." + SocialUserAttribute.USER_TOKEN;
		for (String key : userKeyValue.keySet()) {
			// String.matches must match the whole key, so the attribute text has to be the end of
			// the key.
			if (key.matches(pattern)) {
				mapNidTokens.put(key, userKeyValue.get(key));
			}
		}
		return mapNidTokens;
	}
	
	/**
	 * Works the same way as the token extraction, keyed on the aliases attribute.
	 */
	private Map<String, String> extractAliasesFromUserKeyValue(
			Map<String, String> userKeyValue) {
		Map<String, String> mapNidAliases = new HashMap<String, String>();
		String pattern = ".*\\." + SocialUserAttribute.USER_ALIASES;
		for (String key : userKeyValue.keySet()) {
			if (key.matches(pattern)) {
				mapNidAliases.put(key, userKeyValue.get(key));
			}
		}
		return mapNidAliases;
	}
	
	private MultiStoreResultModel syncUserStorage(String basepath) {
		MultiStoreResultModel result = null;
		Map<String, String> dirtyKeyValueUser = mDBController
				.getDirtyAll(DataTable.USER);
		Map<String, String> mapNidTokens = extractTokensFromUserKeyValue(dirtyKeyValueUser);
		Map<String, String> mapNidAliases = extractAliasesFromUserKeyValue(dirtyKeyValueUser);
		// remove tokens from map, dont sync them to server.
		for (String key : mapNidTokens.keySet()) {
			// Only the map returned by getDirtyAll is changed; token and alias rows are never
			// handed to mset, so their dirty marks are never cleared by this sync.
			dirtyKeyValueUser.remove(key);
		}
		for (String key : mapNidAliases.keySet()) {
			dirtyKeyValueUser.remove(key);
		}
		// Both conditions test the same thing: the map still has entries after tokens and aliases
		// are removed.
		if (!(dirtyKeyValueUser.keySet().isEmpty())
				|| dirtyKeyValueUser.size() != 0) {
			result = mset(dirtyKeyValueUser, DataTable.USER,basepath);

		}
		return result;

	}

	// Sync game user storage to server
	private MultiStoreResultModel syncGameUserStorage(String basepath) {
		MultiStoreResultModel result = null;
		Map<String, String> dirtyKeyValueUserGame = mDBController
				.getDirtyAll(DataTable.USER_GAME);

		// mset runs only when the game-user table has dirty entries.
		if (!(dirtyKeyValueUserGame.keySet().isEmpty())
				|| dirtyKeyValueUserGame.size() != 0) {
			result = mset(dirtyKeyValueUserGame, DataTable.USER_GAME,basepath);

		}
		return result;

	}

	// Synchronize dirty friends storage to server
	private MultiStoreResultModel syncFriendsStorage(String basepath) {
		MultiStoreResultModel result = null;
		StoreResultModel resultfb;
		StoreResultModel resultgplus;
		// Both networks are read before any call, and each one is sent independently, so a failure
		// on one does not stop the other.
		List<String> gplusList = mDBController.getFriendsKeys("G+");		
		List<String> fbList = mDBController.getFriendsKeys("FB");
		String fbNid = mDBController.getNid("FB");
		String gplusNid = mDBController.getNid("G+");
		if(basepath !=null){
			userApi.setBasePath(basepath);
		}
		
		if (fbList != null && fbNid != null) {
			// The whole friends list becomes one value and is stored under a single key.
			String fbFriends = DuckTypeConvertor.valueOf(fbList);
			String userFBDataKey = UserKey.getUserDataKeyFromUserNid(fbNid);
			// The key is the user data key for the network id, a dot, and the friends attribute
			// name.
			String fbFriendsKey = userFBDataKey + "."
					+ SocialUserAttribute.USER_FRIENDS.getName();
			try {
				resultfb = userApi.set(fbFriendsKey, fbFriends);
				if (resultfb != null && resultfb.getResult().equals("STORE_WRITE_OK")) {
					// After a confirmed write, every key in the list is marked clean at once.
					mDBController.updateDirtyBitKeySet(fbList,
							DataTable.FRIENDS);
				}
			} catch (ApiException e) {
				e.printStackTrace();
			}
		}
		// The G+ list follows the same steps as FB, with its own network id and key.
		if (gplusList != null && gplusNid != null) {
			String gplusFriends = DuckTypeConvertor.valueOf(gplusList);
			String userGplusDataKey = UserKey.getUserDataKeyFromUserNid(gplusNid);
			String gplusFriendsKey = userGplusDataKey + "."
					+ SocialUserAttribute.USER_FRIENDS.getName();
			try {
				resultgplus = userApi.set(gplusFriendsKey, gplusFriends);
				if (resultgplus != null && resultgplus.getResult().equals("STORE_WRITE_OK")) {
					mDBController.updateDirtyBitKeySet(gplusList,
							DataTable.FRIENDS);
				}
			} catch (ApiException e) {
				e.printStackTrace();
			}
		}
		// Never reassigned, so this method returns null.
		return result;

	}

	@Override
	protected void onHandleIntent(Intent intent) {

		// Both a connection check and a ping must pass; if either fails, the intent is dropped
		// without syncing anything.
		if (NetConnection.haveNetworkConnection(this) && NetConnection.testPing() == true) 
		{
			final String basepath = intent.getStringExtra("basepath");			
			String storageName = intent.getStringExtra("storageName");
			// The extra is compared with the enum's toString form.
			if (storageName != null && storageName.equals(DataTable.USER.toString())) {
				syncUserStorage(basepath);
			} else if (storageName != null && storageName.equals(DataTable.FRIENDS.toString())) {
				syncFriendsStorage(basepath);
			} else if (storageName != null && storageName.equals(DataTable.STATS.toString())) {
				syncStatsStorage(basepath);
			} else if (storageName != null&& storageName.equals(DataTable.USER_GAME.toString())) {
				syncGameUserStorage(basepath);
			} else {
				// When storageName is null or matches no table, all four tables are synced in
				// order: user, game user, stats, then friends.
				syncUserStorage(basepath);
				syncGameUserStorage(basepath);
				syncStatsStorage(basepath);
				syncFriendsStorage(basepath);
			}
		}

	}

}
