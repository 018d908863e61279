package com.dalsavia.games.social.exceptions;

/**
 * Thrown when a network call fails.
 */
public class NetworkErrorException extends Exception {

	/**
	 * Only the message is kept; an underlying exception is not chained as the cause.
	 */
	public NetworkErrorException(String message) {
		super(message);
	}
}
