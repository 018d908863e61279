package com.dalsavia.games.social.impl.android;

/**
 * Config of the Android network: the Google project id used for GCM registration.
 */
public class AndroidConfig {

	private String projectId = null;

	/**
	 * The id is kept unchecked; a null or empty one passes through.
	 */
	public AndroidConfig(String googleProjectId) {
		this.projectId = googleProjectId;
	}

	public String getProjectId() {
		return projectId;
	}
}
