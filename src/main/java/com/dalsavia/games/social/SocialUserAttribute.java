package com.dalsavia.games.social;

/**
 * The attributes of a user. The name is the sub key under which an attribute is stored
 * ("U_<nid>.<name>"), both on the device and on the server.
 */
public enum SocialUserAttribute {
	/**
	 * Each name is a stored sub key; changing one leaves values already saved under the old name
	 * unread, on device and server.
	 */
	USER_NID("nid"),
	USER_FNAME("fname"),
	USER_MNAME("mname"),
	USER_LNAME("lname"),
	USER_NICK("nick"),
	USER_BIRTHDATE("birthdate"),
	USER_GENDER("gender"),
	USER_EMAIL("email"),
	USER_FRIENDS("friends"),
	USER_TOKEN("token"),
	USER_IMAGE_URL("imageurl"),
	USER_ALIASES("aliases");

	private String name = null;

	private SocialUserAttribute(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	@Override
	public String toString() {
		return this.getName();
	}
}
