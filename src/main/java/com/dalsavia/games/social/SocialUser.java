package com.dalsavia.games.social;

import java.util.List;

/**
 * A user's profile as read from a social or device network, or from user storage.
 */
public interface SocialUser {

	/**
	 * A user's stored attributes are keyed by this id, as "U_<nid>.<name>" (see
	 * SocialUserAttribute).
	 */
	public String getNid();

	public String getFirstName();

	public String getMiddleName();

	public String getLastName();

	public String getNickName();

	public String getBirthdate();

	public String getGender();

	public String getEmail();

	public String getImageUrl();

	public List<String> getFriendIds();

	public List<String> getTokens();

	public List<String> getAliases();
}
