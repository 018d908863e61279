package com.dalsavia.games.social.exceptions;

/**
 * Thrown by a network that does not support the called method.
 */
public class MethodNotSupportedException extends Exception {

	/**
	 * Checked, so callers of a method a network may lack must handle it.
	 */
	public MethodNotSupportedException(String message) {
		super(message);
	}
}
