package com.dalsavia.games.social.exceptions;

/**
 * Thrown when a setting the SDK needs is missing or invalid.
 */
public class IncompleteConfigException extends Exception {

	/**
	 * Only the message can say which setting failed; no cause is kept.
	 */
	public IncompleteConfigException(String message) {
		super(message);
	}
}
