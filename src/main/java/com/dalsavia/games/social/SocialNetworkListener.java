package com.dalsavia.games.social;

/**
 * Receives the results of a {@link SocialNetwork}: login, logout, user updates, new permissions
 * and errors.
 */
public interface SocialNetworkListener {

	public void onLogin(SocialNetwork socialNetwork);

	public void onLogout(SocialNetwork socialNetwork);

	public void onUpdateUser(SocialNetwork socialNetwork);

	/**
	 * The network is passed to every callback, so one listener can serve several networks.
	 */
	public void onNewPermission(SocialNetwork socialNetwork);

	public void onError(SocialNetwork socialNetwork, Exception error);
}
