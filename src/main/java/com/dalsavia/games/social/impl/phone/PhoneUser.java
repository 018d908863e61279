package com.dalsavia.games.social.impl.phone;

import com.dalsavia.games.social.AbstractSocialUser;

import java.util.List;

public class PhoneUser extends AbstractSocialUser {

	/**
	 * The order must match AbstractSocialUser's constructor; swapped String arguments compile but
	 * set the wrong fields.
	 */
	public PhoneUser(String nid, String fname, String mname, String lname, String nick,
			String birthdate, String gender, String email, List<String> friendIds, List<String> tokens,
			String imageUrl, List<String> aliases) {
		super(nid, fname, mname, lname, nick, birthdate, gender, email, friendIds, tokens, imageUrl, aliases);
	}

	/**
	 * The phone number gives no birthdate; a stored one is kept as it is.
	 */
	@Override
	protected String toISOBirthDate(String birthdate) {
		return birthdate;
	}
}
