package com.dalsavia.games.social.impl.gplus;

import com.dalsavia.games.social.AbstractSocialUser;

import java.util.List;

public class GPlusUser extends AbstractSocialUser {

	/**
	 * Arguments pass to AbstractSocialUser in this exact order; swapping two String arguments
	 * compiles but mixes the fields.
	 */
	public GPlusUser(String nid, String fname, String mname, String lname, String nick,
			String birthdate, String gender, String email, List<String> friendIds, List<String> tokens,
			String imageUrl, List<String> aliases) {
		super(nid, fname, mname, lname, nick, birthdate, gender, email, friendIds, tokens, imageUrl, aliases);
	}

	/**
	 * Google+ gives the birthday as "YYYY-MM-DD" already, so it is kept as it is.
	 */
	@Override
	protected String toISOBirthDate(String birthdate) {
		return birthdate;
	}
}
