/*
 * Mutable profile for this network: the constructor passes every field up to AbstractSocialUser,
 * the setters overwrite those inherited fields, and store writes the object to UserStorage. BSB
 * builds these from server or storage data and casts stored records back to this type.
 */
package com.dalsavia.games.social.impl.bsbprofile;

import android.content.Context;

import com.dalsavia.games.social.AbstractSocialUser;
import com.dalsavia.games.social.MutableSocialUser;
import com.dalsavia.games.social.exceptions.IncompleteConfigException;
import com.dalsavia.games.storage.StorageException;
import com.dalsavia.games.storage.StorageSpaceException;
import com.dalsavia.games.storage.UserStorage;

import java.util.List;

public class BSBProfileUser extends AbstractSocialUser implements MutableSocialUser  {

	public BSBProfileUser(String nid, String fname, String mname, String lname, String nick, 
			String dob, String gender, String email, List<String> frndIds, List<String> tokens, 
			String imageUrl, List<String> aliases) {
		super(nid, fname, mname, lname, nick, dob, gender, email, frndIds, tokens, imageUrl, aliases);
	}

	@Override
	protected String toISOBirthDate(String birthdate) {
		return null;
	}

	@Override
	public void setEmail(String email) {
		this.email  = email;
		
	}

	@Override
	public void setGender(String gender) {
		this.gender = gender;
	}

	@Override
	public void setNickName(String nickname) {
		this.nickName = nickname;
	}

	@Override
	public void setFirstName(String fname) {
		this.fname = fname;
	}

	@Override
	public void setMiddleName(String mname) {
		this.mname = mname;
	}

	@Override
	public void setLastName(String lname) {
		this.lname = lname;
	}

	@Override
	public void setBirthdate(String dob) {
		this.birthday = dob;
	}

	@Override
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * Opens a new UserStorage for the given context on each call; storage failures are printed and
	 * rethrown to the caller.
	 */
	public void store(Context context) throws IncompleteConfigException, StorageException, StorageSpaceException {
		
		UserStorage localUserStore = new UserStorage(context);		
		try {
			localUserStore.set(this);
		} catch (StorageException e) {
			e.printStackTrace();
			throw e;
		} catch (StorageSpaceException e) {
			e.printStackTrace();
			throw e;
		}
		
		
	}
}
