package com.dalsavia.games.social.impl.facebook;

import com.facebook.FacebookRequestError;

public enum FBError {
	// errors of the request dialog
	REQUEST_SESSION_ERROR,
	REQUEST_CANCELED,
	REQUEST_NETWORK_ERROR,
	// errors of a Graph request, one for each category Facebook reports
	AUTHENTICATION_RETRY,
	AUTHENTICATION_REOPEN_SESSION,
	PERMISSION,
	SERVER,
	THROTTLING,
	BAD_REQUEST,
	CLIENT,
	OTHER;

	public static FBError toFBError(FacebookRequestError.Category category) {
		// A null category throws NullPointerException at the switch; any category not listed maps
		// to OTHER.
		switch (category) {
		case AUTHENTICATION_RETRY:
			return AUTHENTICATION_RETRY;
		case AUTHENTICATION_REOPEN_SESSION:
			return AUTHENTICATION_REOPEN_SESSION;
		case PERMISSION:
			return PERMISSION;
		case SERVER:
			return SERVER;
		case THROTTLING:
			return THROTTLING;
		case BAD_REQUEST:
			return BAD_REQUEST;
		case CLIENT:
			return CLIENT;
		default:
			return OTHER;
		}
	}
}
