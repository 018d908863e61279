/*
 * Process-wide SQLite helper for the "androidsqlite.db" file. It creates five tables, stores
 * key-value rows with dirty and encryption flags, and schedules a repeating alarm that starts
 * SyncService. Writes mark rows dirty so the sync path can read them with getDirtyAll and clear
 * them with updateDirtyBit or updateDirtyBitKeySet. Values flagged as encrypted go through
 * StorageEncryptionUtil on write and are decrypted on read when the row's encryption column equals
 * 1. SQL text comes from Query.getQuery, given a query type, a table and a key or combined key
 * string. The mDatabase field is shared and reassigned by most methods.
 */
package com.dalsavia.games.storage;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalsavia.games.social.exceptions.IncompleteConfigException;
import com.dalsavia.games.social.util.ConfigManager;
import com.dalsavia.games.social.util.Logger;
import com.dalsavia.games.social.util.StringUtil;
import com.dalsavia.games.storage.Query.QueryType;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class DBController extends SQLiteOpenHelper {

	private SQLiteDatabase mDatabase;
	private static final String TAG = "DBCONTROLLER";
	/**
	 * Static guard, so the alarm is scheduled once per process however many storages call
	 * syncSetup.
	 */
	private static Boolean isSyncSetup = false;
	private Context applicationcontext;
	private static volatile DBController dbController = null;
	/**
	 * These positions follow the column order of the rows the Query selects return; a change there
	 * must be mirrored here.
	 */
	private static final int COL_INDEX_KEY = 0;
	private static final int COL_INDEX_VALUE = 1;
	private static final int COL_INDEX_IS_ENCRYPT = 4;
	private static final String DB_FILE_NAME = "androidsqlite.db";
	private static final int IS_ENCRYPT = 1;
	
    public static synchronized DBController getInstance(Context applicationcontext) {
    	
    	// The context from the first call is kept for the life of the process; contexts passed
    	// later are ignored.
    	if(dbController != null) {
    		return dbController;
    	} else {
    		Logger.logi(TAG, "Creating new DB Controller " + " Cuurent Thread Id : " + Thread.currentThread().getId());
    		dbController = new DBController(applicationcontext);
    		return dbController;
    	}
    }
    
    private DBController(Context applicationcontext) {
    	
        // Version 1; raising it runs onUpgrade, which drops every table and its data.
        super(applicationcontext, DB_FILE_NAME, null, 1);
        this.applicationcontext = applicationcontext;
	}
    
	public void syncSetup(String basepath) throws IncompleteConfigException {
		
		// If ConfigManager.getLong throws, the flag stays false and the next call tries again.
		if (!isSyncSetup) {
			AlarmManager alarmManager = (AlarmManager) applicationcontext.getSystemService(Context.ALARM_SERVICE);
			// The first trigger is the start of the current hour, e.g. 14:37:12.500 becomes
			// 14:00:00.000; a past trigger time makes the alarm fire right away.
			Calendar startOfHour = Calendar.getInstance();
			startOfHour.set(Calendar.MINUTE, 0);
			startOfHour.set(Calendar.SECOND, 0);
			startOfHour.set(Calendar.MILLISECOND, 0);
			Intent msgIntent = new Intent(
					applicationcontext.getApplicationContext(),
					SyncService.class);
			msgIntent.putExtra("basepath", basepath);

			// FLAG_CANCEL_CURRENT replaces any earlier pending intent, so the scheduled service
			// receives this basepath extra.
			PendingIntent service = PendingIntent.getService(
					applicationcontext.getApplicationContext(), 0, msgIntent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			// RTC does not wake the device; the interval from config is read as milliseconds.
			alarmManager.setInexactRepeating(
					AlarmManager.RTC,
					startOfHour.getTime().getTime(),
					ConfigManager
							.getLong(applicationcontext.getApplicationContext(), 
									 "BGS_service_time_interval"), service);
			isSyncSetup = true;
		}
	}

	public void syncstop() {
		
		// Stops a running SyncService; the repeating alarm and the isSyncSetup flag are left as
		// they are.
		applicationcontext.stopService(new Intent(applicationcontext,
				SyncService.class));
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		
		database.execSQL(Query.CREATE_USER_GAME_TABLE);
		database.execSQL(Query.CREATE_GAME_COMMON_TABLE);
		database.execSQL(Query.CREATE_USER_TABLE);
		database.execSQL(Query.CREATE_STATS_TABLE);
		database.execSQL(Query.CREATE_FRIENDS_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int version_old,	int current_version) {
		
		database.execSQL(Query.DROP_GAME_COMMON_TABLE);
		database.execSQL(Query.DROP_STATS_TABLE);
		database.execSQL(Query.DROP_USER_GAME_TABLE);
		database.execSQL(Query.DROP_USER_TABLE);
		database.execSQL(Query.DROP_FRIENDS_TABLE);
		onCreate(database);
	}

	private ContentValues createContentValues(String key, String value, boolean is_dirty, boolean is_encrypted) {
		
		// Booleans are stored by SQLite as 1 or 0, so an encrypted row reads back as IS_ENCRYPT.
		final ContentValues contentValues = new ContentValues();
		if (is_encrypted) {
			StorageEncryptionUtil ec = new StorageEncryptionUtil();
			value = ec.encrypt(value);
		}

		contentValues.put(LocalStorageColumns.LS_COL_KEY.toString(), key);
		contentValues.put(LocalStorageColumns.LS_COL_VALUE.toString(), value);
		contentValues.put(LocalStorageColumns.LS_COL_IS_DIRTY.toString(), is_dirty);
		contentValues.put(LocalStorageColumns.LS_COL_IS_ENCYPT.toString(), is_encrypted);

		return contentValues;
	}
	/**
	 * Each map entry becomes one row; null entries and empty keys are skipped. Unencrypted rows
	 * omit the encryption column, so it takes the table's default.
	 */
	private List<ContentValues> createBulkContentValues(Map<String,String>  keyValuesMap,int is_dirty,boolean is_encrypted) {
		
			final Iterator<Map.Entry<String, String>> values = keyValuesMap.entrySet().iterator();
			final StorageEncryptionUtil ec = new StorageEncryptionUtil();
			
			final List<ContentValues> cl = new ArrayList<ContentValues>();
			while(values.hasNext()) {
				
				final ContentValues contentValues = new ContentValues();
				Map.Entry<String, String> pair = values.next();
				if(pair != null  && StringUtils.isNotEmpty(pair.getKey())) {
					if(is_encrypted) {
						contentValues.put(LocalStorageColumns.LS_COL_KEY.toString(), pair.getKey());
						contentValues.put(LocalStorageColumns.LS_COL_VALUE.toString(),ec.encrypt(pair.getValue()));
						contentValues.put(LocalStorageColumns.LS_COL_IS_DIRTY.toString(),is_dirty);
						contentValues.put(LocalStorageColumns.LS_COL_IS_ENCYPT.toString(),IS_ENCRYPT);
						
					} else {
						contentValues.put(LocalStorageColumns.LS_COL_KEY.toString(), pair.getKey());
						contentValues.put(LocalStorageColumns.LS_COL_VALUE.toString(),pair.getValue());
						contentValues.put(LocalStorageColumns.LS_COL_IS_DIRTY.toString(),is_dirty);
					}
					cl.add(contentValues);
				}
				}
		return cl;
	}
	/**
	 * Inserts Key Value in to DB.
	 * 
	 * @param keyValueMap     -- Data to Insert
	 * @param table      -- Type Of Table to Be Inserted
	 * @param is_encrypted 
	 * @return
	 */
	
	public boolean insertBulk(Map<String,String> keyValueMap,DataTable table,boolean is_encrypted) {
		
		mDatabase = this.getWritableDatabase();
		List<ContentValues> values;
		
		// GAME_COMMON rows are inserted clean (0); rows for every other table are inserted dirty
		// (1).
		if (table.equals(DataTable.GAME_COMMON)) {
			values = createBulkContentValues(keyValueMap,0,is_encrypted);
		} else {
			values = createBulkContentValues(keyValueMap,1,is_encrypted);
		}
	    
		int numContentValues = values.size();
		Logger.logd(TAG, "Size of content Values : " + numContentValues);
		Logger.logd(TAG, "Content Values : " + values.toString());
		boolean returnVal = true;
		// Rows are inserted one by one without a transaction; a failed row does not stop the rest,
		// and insert returns -1 on failure. An empty map returns true.
		for (ContentValues contentValue : values) {
			Logger.logi(TAG,"Insert : " + contentValue.toString());
			
			if(mDatabase.insert(table.toString(),null,contentValue) == -1){
				returnVal = false;
			}
		}
		return returnVal;
	}
	
	/**
	 * Inserts Key Value in to DB.
	 * 
	 * @param key
	 *            the key
	 * @param value
	 *            the value
	 * 
	 * @return true, if insert key
	 * @throws StorageException 
	 */

	public boolean insertKey(String key, String value, DataTable table, boolean is_encrypted) throws StorageException {

		boolean isInserted = false;
		if (key == null) {
			throw new StorageException("Key can not be null");
		}

			mDatabase = this.getWritableDatabase();
		try {
			
			// Single-key writes are always marked dirty and stamped with the current time in
			// milliseconds.
			ContentValues values = createContentValues(key, value, true, is_encrypted);
			values.put("created_on", System.currentTimeMillis());

			int insertAttempts = 1;

			// At most two attempts: a failure raises the counter from 1 to 2 and retries, a second
			// failure raises it to 3 and ends the loop.
			do {
				
				try {
					mDatabase.insertOrThrow(table.toString(), null, values);
					Logger.logi(TAG, "Success Insert " + table.toString() + " Thread:  " + Thread.currentThread().getId());
					isInserted = true;

				} catch (Exception e) {

					Logger.loge(TAG, "Fail Insert count: " + insertAttempts + " " + Thread.currentThread().getId());
					Logger.loge(TAG, "Failure Reason: " + e.getMessage());
					insertAttempts++;
					mDatabase = this.getWritableDatabase();
					if(!mDatabase.isOpen()) {
							// This exception is caught by the outer catch below, so callers get
							// false rather than a thrown StorageException.
							throw new StorageException("Database not open");
					}
				}
			} while (isInserted==false && insertAttempts<3);
		} catch (Exception e) {
			
			e.printStackTrace();
		} finally {
			
			if(mDatabase != null) {
				mDatabase.isOpen();
			}
			
		}
		return isInserted;
	}
	
	/**
	 * Gets the all keys that are dirty from db.
	 * 
	 * @return the dirty all keys
	 */
	public Map<String, String> getDirtyAll(DataTable table) {
		
		Map<String, String> keyValueMap = new HashMap<String, String>();
		// Values come back as stored; encrypted rows are not decrypted here. An empty result gives
		// an empty map.
		String selectQuery = Query.getQuery(QueryType.GET_DIRTY_ALL, table, null);

		SQLiteDatabase database = this.getWritableDatabase();
		Cursor cursor = database.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				String key = cursor.getString(COL_INDEX_KEY);
				String value = cursor.getString(COL_INDEX_VALUE);
				keyValueMap.put(key, value);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return keyValueMap;
	}
	/**
	 * Updates the dirty bit for a key.
	 *
	 * @param key            the key
	 */
	public void updateDirtyBit(String key, DataTable table) {		
		
		SQLiteDatabase database = this.getWritableDatabase();
		// The key goes into the SQL text built by Query, not into a bound argument.
		String updateQuery = Query.getQuery(QueryType.DIRTY_UPDATE,  table, key);
		database.execSQL(updateQuery);
	}
	
	/**
	 * Updates the dirty bit for a set of keys.
	 *
	 * @param keys            the keys
	 */
	public void updateDirtyBitKeySet(List<String> keys, DataTable table) {	
		
		SQLiteDatabase database = this.getWritableDatabase();
		// StringUtil.implodeArray combines the keys with the separator `","`, and Query receives
		// the result as one string.
		String csKeys = StringUtil.implodeArray(keys, "\",\"");
		String updateQuery = Query.getQuery(QueryType.DIRTY_UPDATE_KEYS,  table, csKeys);
		database.execSQL(updateQuery);
	}
	/**
	 *  Deletes a key in the DB .
	 * @param key
	 */
	public void deleteKey(String key , DataTable table) {
		
		try {
			
			boolean isDeleted = false;
			SQLiteDatabase database = this.getWritableDatabase();	
			int deleteAttempts = 1;
			// As in insertKey, up to two attempts; the loop also ends once the database is closed.
			// Errors are only printed, so callers cannot tell whether the row was removed.
			do {
				try {
					String deleteQuery = Query.getQuery(QueryType.DELETE, table,key);
					database.execSQL(deleteQuery);	
					isDeleted = true;
				} catch (Exception e) {
					deleteAttempts++;
					database = this.getWritableDatabase();
				}
			}
			while (isDeleted == false && deleteAttempts < 3 && database.isOpen());

		} catch(Exception e) {
			e.printStackTrace();
			
		}
	}
	
	/**
	 * Deletes set of keys from DB.
	 * 
	 * @param keys
	 * @param table
	 */
	public void multiDeleteKey(List<String> keys, DataTable table) {
		
		// One statement with no retry; an SQL error propagates to the caller.
		SQLiteDatabase database = this.getWritableDatabase();
		String csKeys = StringUtil.implodeArray(keys, "\",\"");
		String deleteQuery = Query.getQuery(QueryType.MULTI_DELETE, table, csKeys);
		database.execSQL(deleteQuery);
	}
	/**
	 * Gets all the keys from db corresponding to the DataTable provided.
	 * 
	 * @return the all keys
	 */
	public Map<String, String> getAll(DataTable table) {
		
		Map<String, String> keyValueMap = new HashMap<String, String>();
		String selectQuery = Query.getQuery(QueryType.GET_ALL, table, null);

		SQLiteDatabase database = this.getWritableDatabase();
		Cursor cursor = database.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				StorageEncryptionUtil ec = new StorageEncryptionUtil();

				String key = cursor.getString(COL_INDEX_KEY);
				String value ;

				// Each row is decrypted only when its encryption column equals IS_ENCRYPT.
				if(cursor.getInt(COL_INDEX_IS_ENCRYPT) == IS_ENCRYPT) {
					value = ec.decrypt(cursor.getString(COL_INDEX_VALUE));
				} else {
					value = cursor.getString(COL_INDEX_VALUE);
				}
				keyValueMap.put(key, value);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return keyValueMap;
	}
	/**
	 * Gets the single keys LocalStorageColumns.LS_COL_VALUE from database.
	 * 
	 * @param key
	 *            the key
	 * 
	 * @return the key
	 */

	public String getKey(String key , DataTable table) {
		
		String retValue = null;
		String selectQuery = Query.getQuery(QueryType.GET_KEY, table, key);

		mDatabase = this.getWritableDatabase();
		Cursor cursor = mDatabase.rawQuery(selectQuery, null);

		// If several rows match, the last one read wins; no row gives null.
		if (cursor.moveToFirst()) {
			do {
				String value;
				
				if(cursor.getInt(COL_INDEX_IS_ENCRYPT) == IS_ENCRYPT) {
					
					StorageEncryptionUtil ec = new StorageEncryptionUtil();
					value = ec.decrypt(cursor.getString(COL_INDEX_VALUE));
				} else {
					
					value = cursor.getString(COL_INDEX_VALUE);
				}
				retValue = value;
			} while (cursor.moveToNext());
		}
		cursor.close();
		return retValue;
	}
	
	/**
	 * Gets the keys LocalStorageColumns.LS_COL_VALUE from database from list of keys provided.
	 * 
	 * @param keys
	 *            the keys
	 * 
	 * @return the key
	 */

	public Map<String, String> multiGetKeys(List<String> keys, DataTable table) {
		
		String value;
		Map<String, String> keyValueMap = new HashMap<String, String>();
		String csKeys = StringUtil.implodeArray(keys, "\",\"");
		String selectQuery = Query.getQuery(QueryType.GET_MULTI_KEY, table, csKeys);

		mDatabase = this.getWritableDatabase();
		Cursor cursor = mDatabase.rawQuery(selectQuery, null);
		StorageEncryptionUtil ec = new StorageEncryptionUtil();

		// Keys with no stored row are simply absent from the returned map.
		if (cursor.moveToFirst()) {
			do {
				String key = cursor.getString(COL_INDEX_KEY);

				if(cursor.getInt(COL_INDEX_IS_ENCRYPT) == IS_ENCRYPT) {
					
					value = ec.decrypt(cursor.getString(COL_INDEX_VALUE));
					keyValueMap.put(key, value);

				} else {
					
					value = cursor.getString(COL_INDEX_VALUE);
					keyValueMap.put(key, value);
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		return keyValueMap;
	}
	
	/**
	 * Recreate table.
	 */
	public void reCreateTable(DataTable table) {
		
		mDatabase = this.getWritableDatabase();
		// Only GAME_COMMON is dropped and recreated; any other table is left untouched.
		switch(table) {
		
		case GAME_COMMON:
			mDatabase.execSQL(Query.DROP_GAME_COMMON_TABLE);
			mDatabase.execSQL(Query.CREATE_GAME_COMMON_TABLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Called from the BaseStorage constructor. A null query returns null without opening the
	 * database; with several rows the last value wins.
	 */
	public String getNid(String networkType) {
		
		Cursor cursor = null;
		String value = null, query = null;
		query = Query.getQuery(QueryType.GET_NID, DataTable.USER, networkType);
		if (query != null) {
			mDatabase = this.getWritableDatabase();
			cursor = mDatabase.rawQuery(query, null);

			if (cursor.moveToFirst()) {
				do {
					value = cursor.getString(cursor.getColumnIndex("value"));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return value;
	}

	public List<String> getFriendsKeys(String networkType) {
		
		List<String> friendsIdList;
		String query = Query.getQuery(QueryType.GET_FRIENDS_KEYS, DataTable.FRIENDS, networkType);

		// A null query gives an empty list instead of null.
		if(query == null) {
			friendsIdList = new ArrayList<String>();
		} else {

			mDatabase = this.getReadableDatabase();
			Cursor cursor = mDatabase.rawQuery(query, null);
			friendsIdList = new ArrayList<String>();
			if (cursor.moveToFirst()) {
				do {
					String id = cursor.getString(cursor.getColumnIndex("key"));
					friendsIdList.add(id);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		return friendsIdList;
	}
	private long getDBSize() {
		
		// Size in bytes of the main database file at the path SQLite reports.
		mDatabase = this.getWritableDatabase();
		File file = new File(mDatabase.getPath());
		return file.length();
	}

	public boolean isSpaceAvailable() {
		
		long currentSize = getDBSize();
		boolean isAvailable = false;
		// For example 40960 bytes against a configured maximum of 51200 gives true. A missing
		// config value makes this return false.
		try {
			if( currentSize < ConfigManager.getLong(applicationcontext, "BGS_maximum_disk_size"))
				isAvailable = true;
		} catch (IncompleteConfigException e) {
			e.printStackTrace();
		}
		return isAvailable;
	}

	public List<String> getFriendsValues(List<String> nidList) {
		
		String query;
		List<String> friendsValue = new ArrayList<String>();
		String csKeys = StringUtil.implodeArray(nidList, "\",\"");

		query = Query.getQuery(QueryType.GET_FRIENDS_VALUES, DataTable.FRIENDS, csKeys);
		Logger.logi(TAG,query);
		if (query != null) {
			mDatabase = this.getReadableDatabase();
			Cursor cursor = mDatabase.rawQuery(query, null);

			if (cursor.moveToFirst()) {
				do {
					String value = cursor.getString(cursor.getColumnIndex("value"));
					// Rows with a null value are left out, so the list can be shorter than
					// nidList.
					if (value != null) {
						friendsValue.add(value);
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		return friendsValue;
	}
}
