package com.dalsavia.games.social.impl.facebook;

import com.dalsavia.games.social.AbstractSocialUser;

import java.util.List;

public class FBUser extends AbstractSocialUser {

	public FBUser(String pNId, String pFirstName, String pMiddleName,
			String pLastName, String pName, String pBirthday, String pGender,
			String pEmail, List<String> pFriendsId, List<String> pTokens,
			String pProfileUrl, List<String> pAliases) {
		super(pNId, pFirstName, pMiddleName, pLastName, pName, pBirthday,
				pGender, pEmail, pFriendsId, pTokens, pProfileUrl, pAliases);
	}
	
	@Override
	protected String toISOBirthDate(String birthday) {
		if(birthday != null && !birthday.matches("\\d{4}/.*")) {
			// This expects "MM/DD/YYYY" and reorders it to "YYYY/MM/DD", so "04/15/1990" becomes
			// "1990/04/15". An input with fewer than three parts throws
			// ArrayIndexOutOfBoundsException. One already in that order (a user rebuilt from
			// storage) is kept.
			String []split = birthday.split("\\/");
			birthday = split[2] + '/'+split[0]+'/'+split[1];
		}
		return birthday;
	}

	
	


}
