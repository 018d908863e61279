package com.dalsavia.games.storage;

import java.util.Map;

/**
 * Told when a storage has loaded its data from the server, or failed to.
 */
public interface StorageListener {

	public enum StorageError {
		GU_ERROR,
		GC_ERROR
	}

	/**
	 * Only the user-data callback gets the loaded values; the common-data one gets none.
	 */
	public void onGameUserDataLoaded(Map<String, String> keyValues);

	public void onGameCommonDataLoaded();

	public void onError(StorageListener.StorageError error);
}
