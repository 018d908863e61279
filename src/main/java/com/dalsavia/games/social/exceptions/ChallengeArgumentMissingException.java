package com.dalsavia.games.social.exceptions;

/**
 * Thrown when a challenge to send lacks a mandatory argument.
 */
public class ChallengeArgumentMissingException extends Exception {

	/**
	 * Checked, so code that sends a challenge must catch or declare it.
	 */
	public ChallengeArgumentMissingException(String message) {
		super(message);
	}
}
