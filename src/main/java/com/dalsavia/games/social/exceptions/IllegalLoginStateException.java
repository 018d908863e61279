package com.dalsavia.games.social.exceptions;

/**
 * Thrown when an operation needs a login state the network is not in.
 */
public class IllegalLoginStateException extends Exception {

	/**
	 * Checked, with a message only; no cause is chained.
	 */
	public IllegalLoginStateException(String message) {
		super(message);
	}
}
