/*
 * Stand-in for the Facebook Android SDK 3.x's com.facebook.FacebookOperationCanceledException.
 */
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {

	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
