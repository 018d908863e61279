package com.dalsavia.games.social.exceptions;

/**
 * Thrown when a storage needs a stored user and none is there yet.
 */
public class UserStorageNotInitializedException extends Exception {

	/**
	 * Checked; carries a message only, with no cause chained.
	 */
	public UserStorageNotInitializedException(String message) {
		super(message);
	}
}
