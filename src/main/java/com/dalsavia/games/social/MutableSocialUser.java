package com.dalsavia.games.social;

/**
 * A {@link SocialUser} whose profile fields can be changed after it was built.
 */
public interface MutableSocialUser extends SocialUser {

	public void setEmail(String email);

	public void setGender(String gender);

	public void setNickName(String nickname);

	public void setFirstName(String fname);

	public void setMiddleName(String mname);

	public void setLastName(String lname);

	/**
	 * dob is a plain String; this interface sets no format for it.
	 */
	public void setBirthdate(String dob);

	public void setImageUrl(String imageUrl);
}
