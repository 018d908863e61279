/*
 * Holds one user's profile as handed over by a concrete network subclass. Only the birthdate is
 * transformed, through the subclass's toISOBirthDate hook called from the constructor; every other
 * value is stored exactly as passed. String getters return the stored values directly. List
 * getters return a new ArrayList copy, or an empty list when the field is null, so callers never
 * receive null and cannot change the stored list through the returned one. toString builds a
 * one-line dump and shortens the token and friend lists with StringUtil.summarize.
 */
package com.dalsavia.games.social;

import com.dalsavia.games.social.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractSocialUser implements SocialUser {

	protected String nid = null, fname = null, mname = null, lname = null, nickName = null, birthday = null,
			gender = null, email = null;
	protected List<String> aliases = null;
	protected List<String> friendIds = null, token = null;
	protected String imageUrl = null;

	/**
	 * Constructor
	 * 
	 * @param nid
	 * @param firstName
	 * @param middleName
	 * @param lastName
	 * @param nickName
	 * @param birthdate
	 * @param gender
	 * @param email
	 * @param friendIds
	 * @param accessToken
	 * @param imageUrl
	 * @param aliases
	 */
	public AbstractSocialUser(String nid, String firstName, String middleName, String lastName, String nickName,
			String birthdate, String gender, String email, List<String> friendIds, List<String> accessToken,
			String imageUrl, List<String> aliases) {
		this.nid = nid;
		this.fname = firstName;
		this.mname = middleName;
		this.lname = lastName;
		this.nickName = nickName;
		// toISOBirthDate is abstract and runs while this constructor executes, before the subclass
		// constructor body, so an implementation that reads its own subclass fields still sees
		// them unset.
		this.birthday = toISOBirthDate(birthdate);
		this.gender = gender;
		this.email = email;
		this.friendIds = friendIds;
		this.token = accessToken;
		this.imageUrl = imageUrl;
		this.aliases = aliases;
	}

	@Override
	public String toString() {
		String user = "nid : " + nid + ", imageUrl : " + imageUrl;
		user += ", first_name : " + fname + ", middle_name : " + mname;
		user += ", last_name : " + lname + ", nickname/username : " + nickName;
		user += ", birthday : " + birthday + ", gender : " + gender + ", email : " + email + "";
		// A null token list is printed as the literal text null, while null aliases and friends
		// below are left out of the string entirely.
		if (token != null) {
			user += (", token : " + StringUtil.summarize(token.toString()));
		} else
			user += (", token : null");
		user += (", imageUrl : " + imageUrl);
		if (aliases != null)
			user += ", Aliases : " + aliases.toString();
		if (friendIds != null)
			user += ", Friends : " + StringUtil.summarize(friendIds.toString());
		return user;
	}

	@Override
	public String getNid() {
		return nid;
	}

	@Override
	public String getNickName() {
		return nickName;
	}

	@Override
	public String getFirstName() {
		return fname;
	}

	@Override
	public String getMiddleName() {
		return mname;
	}

	@Override
	public String getLastName() {
		return lname;
	}

	/**
	 * Returns the same field as getNickName; the two getters cannot differ.
	 */
	public String getUsername() {
		return nickName;
	}

	@Override
	public String getBirthdate() {
		return birthday;
	}

	@Override
	public String getGender() {
		return gender;
	}

	@Override
	public String getEmail() {
		return email;
	}

	@Override
	public List<String> getFriendIds() {
		// The copy keeps caller edits away from the stored list, and a null field comes back as an
		// empty list rather than null.
		return friendIds == null ? new ArrayList<String>() : new ArrayList<String>(friendIds);
	}

	@Override
	public List<String> getTokens() {
		return token == null ? new ArrayList<String>() : new ArrayList<String>(token);
	}

	@Override
	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * If a social network provides alternative nickNames or usernames they will be found in this list.
	 * If there are no alternatives, returns an empty list.
	 * 
	 * @return
	 */
	@Override
	public List<String> getAliases() {
		return aliases == null ? new ArrayList<String>() : new ArrayList<String>(aliases);
	}

	protected abstract String toISOBirthDate(String birthday);
}
