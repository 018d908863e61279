/*
 * Stand-in for the Facebook Android SDK 3.x's com.facebook.SessionState: the states a stand-in
 * Session passes through.
 */
package com.facebook;

public enum SessionState {
	CREATED, OPENED, OPENED_TOKEN_UPDATED, CLOSED_LOGIN_FAILED, CLOSED
}
