package com.dalsavia.games.storage;

/**
 * Thrown when the local database has no space left for a write.
 */
public class StorageSpaceException extends Exception {

	/**
	 * Separate from StorageException, so a full database can be told apart from other failures.
	 */
	public StorageSpaceException(String message) {
		super(message);
	}
}
