package com.dalsavia.games.social.gcmclient;

/**
 * The errors the GCM library reports; each constant is named after the library's error id.
 */
public enum GCMError {
	SERVICE_NOT_AVAILABLE,
	ACCOUNT_MISSING,
	AUTHENTICATION_FAILED,
	INVALID_SENDER,
	PHONE_REGISTRATION_ERROR,
	INVALID_PARAMETERS,
	// any error id not listed above
	UNKNOWN_ERROR;

	public static GCMError toGCMError(String errorId) {
		for (GCMError error : GCMError.values()) {
			// The match is exact and case sensitive; null or any unlisted id gives UNKNOWN_ERROR.
			if (error.name().equals(errorId))
				return error;
		}
		return UNKNOWN_ERROR;
	}
}
