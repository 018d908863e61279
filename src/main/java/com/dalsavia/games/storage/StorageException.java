package com.dalsavia.games.storage;

/**
 * Thrown when a storage operation fails.
 */
public class StorageException extends Exception {

	/**
	 * Checked; only a message is kept, with no cause chained.
	 */
	public StorageException(String message) {
		super(message);
	}
}
