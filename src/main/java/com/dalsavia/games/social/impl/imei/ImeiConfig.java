package com.dalsavia.games.social.impl.imei;

/**
 * Config of the IMEI network: the Google project id used for GCM registration.
 */
public class ImeiConfig {

	private String projectId = null;

	/**
	 * The id is stored unchecked; a null or empty one passes through.
	 */
	public ImeiConfig(String googleProjectId) {
		this.projectId = googleProjectId;
	}

	public String getProjectId() {
		return projectId;
	}
}
