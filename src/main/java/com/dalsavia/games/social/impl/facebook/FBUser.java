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
			// This reorders "MM/DD/YYYY" to "YYYY/MM/DD", so "04/15/1990" becomes "1990/04/15".
			// One without the year ("04/15") or with only the year ("1990"), as the user's privacy
			// settings may share it, and one already in that order (a user rebuilt from storage)
			// are kept.
			String []split = birthday.split("\\/");
			if(split.length == 3)
				birthday = split[2] + '/'+split[0]+'/'+split[1];
		}
		return birthday;
	}

	
	


}
