package com.dalsavia.games.social.impl.mac;

/**
 * Config of the MAC network: the Google project id used for GCM registration.
 */
public class MacConfig {

	private String projectId = null;

	/**
	 * The id is stored unchecked; a null or empty one passes through.
	 */
	public MacConfig(String googleProjectId) {
		this.projectId = googleProjectId;
	}

	public String getProjectId() {
		return projectId;
	}
}
