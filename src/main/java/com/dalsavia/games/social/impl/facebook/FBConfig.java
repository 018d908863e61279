package com.dalsavia.games.social.impl.facebook;

import java.util.List;

/**
 * Config of the Facebook network: the app's id, secret and Open Graph namespace, and the
 * permissions it asks for.
 */
public class FBConfig {

	private String APP_ID = null;
	private String APP_SECRET = null;
	private String namespace = null;
	private List<FacebookScope> permissions = null;

	/**
	 * namespace is not set here; it stays null until setNamespace is called.
	 */
	public FBConfig(String appId, String appSecret, List<FacebookScope> permissions) {
		this.APP_ID = appId;
		this.APP_SECRET = appSecret;
		this.permissions = permissions;
	}

	public String getAPP_ID() {
		return APP_ID;
	}

	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	/**
	 * The permissions asked for when the session opens.
	 */
	public List<FacebookScope> getReadPermissions() {
		// Read and publish lists both come from the single permissions list: true picks the read
		// ones, false the publish ones.
		return FacebookScope.filter(permissions, true);
	}

	/**
	 * The permissions asked for separately, before publishing.
	 */
	public List<FacebookScope> getPublishPermissions() {
		return FacebookScope.filter(permissions, false);
	}
}
