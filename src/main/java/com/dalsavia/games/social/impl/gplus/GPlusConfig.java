package com.dalsavia.games.social.impl.gplus;

import java.util.Arrays;
import java.util.List;

/**
 * Config of the Google+ network: the app's ids, the scopes asked for at login and the activity
 * types the app writes.
 */
public class GPlusConfig {

	// lets the app read the user's circles and write app activities
	private static final String PLUS_LOGIN_SCOPE = "https://www.googleapis.com/auth/plus.login";

	private String clientId = null;
	private String apiKey = null;
	private String projectId = null;
	/**
	 * Both lists come from Arrays.asList and are fixed size: add or remove throws
	 * UnsupportedOperationException.
	 */
	private List<String> scopes = Arrays.asList(PLUS_LOGIN_SCOPE);
	private List<GPlusActivity> plusActivies = Arrays.asList(GPlusActivity.values());

	public GPlusConfig(String clientId, String apiKey, String projectId) {
		this.clientId = clientId;
		this.apiKey = apiKey;
		this.projectId = projectId;
	}

	/**
	 * Handed out as Iterable so callers only iterate over the scopes.
	 */
	public Iterable<String> getScopes() {
		return scopes;
	}

	public Iterable<GPlusActivity> getPlusActivies() {
		return plusActivies;
	}
}
