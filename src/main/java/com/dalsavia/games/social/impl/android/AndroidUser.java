package com.dalsavia.games.social.impl.android;

import com.dalsavia.games.social.AbstractSocialUser;

import java.util.List;

public class AndroidUser extends AbstractSocialUser {

	/**
	 * Every argument goes to AbstractSocialUser in this order; two swapped String arguments still
	 * compile but mix the fields.
	 */
	public AndroidUser(String nid, String fname, String mname, String lname, String nick,
			String birthdate, String gender, String email, List<String> friendIds, List<String> tokens,
			String imageUrl, List<String> aliases) {
		super(nid, fname, mname, lname, nick, birthdate, gender, email, friendIds, tokens, imageUrl, aliases);
	}

	/**
	 * The device gives no birthdate; a stored one is kept as it is.
	 */
	@Override
	protected String toISOBirthDate(String birthdate) {
		return birthdate;
	}
}
