package com.dalsavia.games.social.exceptions;

/**
 * Thrown when a story to post lacks a mandatory argument.
 */
public class StoryArgumentMissingException extends Exception {

	/**
	 * Checked, message only; code posting a story must catch or declare it.
	 */
	public StoryArgumentMissingException(String message) {
		super(message);
	}
}
