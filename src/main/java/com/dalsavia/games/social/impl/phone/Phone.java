/*
 * Logs a user in by phone number, verified through a one-time-password dialog, and keeps the
 * result in local user storage. isLoggedIn treats a stored nid of at least ten characters as a
 * completed login and copies its last ten characters into mContactNumber. login either reports
 * success at once or shows EnterOTPDialog, and the outcome arrives later through onOTPEnter. On
 * verification, onOTPEnter saves a PhoneUser, passes operator details to PromoSingleton and calls
 * onLogin; on failure it calls onError. getCurrentUser reads from the in-memory cache first, then
 * from storage, and otherwise builds a user from the contact number.
 */
package com.dalsavia.games.social.impl.phone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;

import com.dalsavia.games.Promotion.PromoSingleton;
import com.dalsavia.games.otp_ttr.EnterOTPDialog;
import com.dalsavia.games.social.SocialNetwork;
import com.dalsavia.games.social.SocialNetworkID;
import com.dalsavia.games.social.SocialNetworkListener;
import com.dalsavia.games.social.SocialUser;
import com.dalsavia.games.social.SocialUserAttribute;
import com.dalsavia.games.social.exceptions.IllegalLoginStateException;
import com.dalsavia.games.social.exceptions.IncompleteConfigException;
import com.dalsavia.games.social.exceptions.MethodNotSupportedException;
import com.dalsavia.games.social.exceptions.StoryArgumentMissingException;
import com.dalsavia.games.social.util.Logger;
import com.dalsavia.games.social.util.UserKey;
import com.dalsavia.games.storage.StorageException;
import com.dalsavia.games.storage.StorageSpaceException;
import com.dalsavia.games.storage.UserStorage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class Phone implements SocialNetwork, EnterOTPDialog.OnOTPEnterListener {
	private static final String TAG = SocialNetworkID.SNID_PHONE.getName();
	private static final String NETWORK_ID = SocialNetworkID.SNID_PHONE.getName();

	/**
	 * login casts this to Activity, so a context that is not an Activity throws ClassCastException
	 * there.
	 */
	private Context mContext;
	private SocialNetworkListener mSocialNetworkListener = null;
	/**
	 * Cache filled by getCurrentUser and saveCurrentUser; nothing in this class clears it.
	 */
	private SocialUser mCurrentUser = null;
	/**
	 * Written by the setter, overwritten by isLoggedIn with the last ten characters of the stored
	 * nid, and set to the full msisdn by onOTPEnter.
	 */
	private String mContactNumber;
	/**
	 * Accumulates contacts keyed by contact id across getContacts calls; it is set to null if
	 * reading the phone book fails.
	 */
	private JSONObject mContacts;

	/**
	 * Assigned only in the constructor, so the null checks elsewhere find it set.
	 */
	private UserStorage mLocalUserStorage = null;

    //This will flag the SDK to check, whether the Verifying the OTP has to be done mandatory or not.
	private boolean isOTPMandatory = false;

	public Phone(Context c, SocialNetworkListener listener) throws IncompleteConfigException {
		Logger.logi("PHONE","new PHONE");
		mContext = c;
		mSocialNetworkListener = listener;
		mContacts = new JSONObject();
        mLocalUserStorage = new UserStorage(c);
	}

    /**
     * Read each time login builds a dialog, so it must be set before login is called.
     */
    public void setIsOTPMandatory(boolean isOTPMandatory) {
        this.isOTPMandatory = isOTPMandatory;
    }

    /**
     * A non-blank value makes login open the dialog with this number prefilled; isLoggedIn can
     * overwrite it.
     */
    public void setContactNumber(String contactNumber) {
        this.mContactNumber = contactNumber;
	}

    /**
     * This will return us the current MSISDN configured for the use
     * @return The MSISDN number which was configured by the User, before
     */
    public String getContactNumber(){
        // isLoggedIn refreshes mContactNumber from storage first, so the value returned is the
        // last ten characters of the stored nid, not necessarily the value last set.
        if(isLoggedIn())
            return mContactNumber;
        else return null;
    }

    private List<String> getFriends() {
		return new ArrayList<String>();
	}

    /**
     * For each contact row, builds a JSON object with the display name, a phone_numbers list when
     * HAS_PHONE_NUMBER is at least 1, and an emails list that is always present, even when empty.
     * It stores that object under the contact id in mContacts. Any exception sets mContacts to
     * null, and null is returned.
     */
    private JSONObject getContacts() {
		try {
			Cursor phones = mContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
			while (phones.moveToNext()) {
				org.json.JSONObject innerJson = new org.json.JSONObject();
				String id = phones.getString(phones.getColumnIndex(ContactsContract.Contacts._ID));
				String name = phones.getString(phones.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				innerJson.put(ContactsContract.Contacts.DISPLAY_NAME, name);

				String hasPhone = phones.getString(phones.getColumnIndex( ContactsContract.Contacts.HAS_PHONE_NUMBER));
				if (Integer.parseInt(hasPhone) >= 1) {
					// The selection is built by appending the contact id, so only that contact's
					// phone rows come back.
					Cursor phoneCur = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
					ArrayList<String> phoneList = new ArrayList<String>();
					while (phoneCur.moveToNext()) {
						String phoneNo = phoneCur.getString(phoneCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						phoneList.add(phoneNo);
					}
					innerJson.put("phone_numbers", phoneList);
					phoneCur.close();
				}

				Cursor emails = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + id, null, null);
				ArrayList<String> emailList = new ArrayList<String>();
				while (emails.moveToNext()) {
					// This would allow you get several email addresses
					String emailAddress = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
					emailList.add(emailAddress);
				}
				innerJson.put("emails", emailList);
				emails.close();
				// Keyed by contact id, so calling again replaces entries with the same id instead
				// of duplicating them.
				mContacts.put(id, innerJson);
			}
			phones.close();
		} catch (Exception ex) {
			mContacts = null;
			Log.v(TAG, "Exception in accessing phone book : " + ex.getMessage());
		}
		Log.v(TAG, String.valueOf(mContacts));
		return mContacts;
	}

	/**
	 * The nid is read from the USER_NID entry of the map; absent keys give null fields, and wrong
	 * value types throw ClassCastException.
	 */
	public static SocialUser getUser(String nId, Map<SocialUserAttribute, Object> userAttributes) {
		return new PhoneUser(
				(String) userAttributes.get(SocialUserAttribute.USER_NID),
				(String) userAttributes.get(SocialUserAttribute.USER_FNAME),
				(String) userAttributes.get(SocialUserAttribute.USER_MNAME),
				(String) userAttributes.get(SocialUserAttribute.USER_LNAME),
				(String) userAttributes.get(SocialUserAttribute.USER_NICK),
				(String) userAttributes.get(SocialUserAttribute.USER_BIRTHDATE),
				(String) userAttributes.get(SocialUserAttribute.USER_GENDER),
				(String) userAttributes.get(SocialUserAttribute.USER_EMAIL),
				(List<String>) userAttributes.get(SocialUserAttribute.USER_FRIENDS),
				(List<String>) userAttributes.get(SocialUserAttribute.USER_TOKEN),
				(String) userAttributes.get(SocialUserAttribute.USER_IMAGE_URL),
				(List<String>) userAttributes.get(SocialUserAttribute.USER_ALIASES));
	}

    /**
     * Also has a side effect: on success it rewrites mContactNumber. For example, a stored nid
     * whose last ten characters are 9876543210 yields mContactNumber 9876543210; a blank nid, or
     * one shorter than ten characters, means not logged in.
     */
    public boolean isLoggedIn() {
        boolean isLoggedIn = false;
        if(mLocalUserStorage != null) {
            String nid = mLocalUserStorage.getNid(NETWORK_ID);
            if (! StringUtils.isBlank(nid) && nid.length() >= 10) {
                mContactNumber = nid.substring(nid.length()-10);
                isLoggedIn = true;
            }
        }
        return isLoggedIn;
    }

	public boolean login() {
		boolean response = true;
        Logger.logi("GamesSDK", "PHONE LOGIN");
		if (isLoggedIn()) {
			// Already logged in: onLogin fires synchronously, and true is returned without showing
			// a dialog.
			mSocialNetworkListener.onLogin(this);
		} else {
			Activity currentActivity = (Activity)mContext;
			// A null context casts to null and lands here, so login returns false and reports
			// onError.
			if(currentActivity == null) {
				response = false;
				mSocialNetworkListener.onError(this, new IllegalLoginStateException("The context doesnot have any activity associated with it"));
			}
			else {
                EnterOTPDialog enterOTPDialog;
				// Without a known number, the dialog must collect one; otherwise the number is
				// passed in.
				if (StringUtils.isBlank(mContactNumber)) {
					Log.d("GamesSDK", "Number NO >>" + mContactNumber);
                    enterOTPDialog = new EnterOTPDialog(currentActivity, Phone.this);
                } else {
					Log.d("GamesSDK", "Number ke saath YESS" + mContactNumber);
                    enterOTPDialog = new EnterOTPDialog(mContactNumber, currentActivity, Phone.this, false);
                }
                enterOTPDialog.setIsOTPMandatory(isOTPMandatory);
                // Returning true here means only that the dialog was shown; verification is
                // reported later through onOTPEnter.
                enterOTPDialog.show();

			}
		}

		return response;
	}

    @Override
    public boolean logout() {
        // Nothing is removed from storage, so isLoggedIn keeps returning true after this call.
        return false;
    }

    @Override
    public SocialUser getCurrentUser() throws IllegalLoginStateException {
        // Lookup order is the in-memory user, then the stored user for the stored nid, then a new
        // bare PhoneUser built from mContactNumber that is not written to storage.
        if(isLoggedIn()) {
					if(mCurrentUser != null) {
            return mCurrentUser;
					}
					if(mLocalUserStorage != null) {
            String nid = mLocalUserStorage.getNid(NETWORK_ID);
            if(nid != null) {
                Logger.logi(TAG, "Returning Current User from local storage");
                mCurrentUser = mLocalUserStorage.get(nid);
                return mCurrentUser;
            }
					}

            String userNid;
            userNid = UserKey.getUserNidFromUserId(mContactNumber, SocialNetworkID.SNID_PHONE.toString());

            mCurrentUser = new PhoneUser(userNid, null, null, null, null, null, null, null, null, null, null, null);
            return mCurrentUser;
        } else {
            throw new IllegalLoginStateException("Login is not complete");
        }
    }
	/**
	 * Builds the nid from mContactNumber and caches the user before writing it, so after a storage
	 * exception mCurrentUser already holds the unsaved user; the exceptions propagate to
	 * onOTPEnter.
	 */
	private void saveCurrentUser() throws StorageException, StorageSpaceException{
		String userNid;
		userNid = UserKey.getUserNidFromUserId(mContactNumber,
				SocialNetworkID.SNID_PHONE.toString());

		PhoneUser phUser = new PhoneUser(userNid, null, null, null, null,
				null, null, null, null, null, null, null);
		mCurrentUser = phUser;
		mLocalUserStorage.set(phUser);
	}

	@Override
	public String getNetworkId() {
		return NETWORK_ID;
	}

	@Override
	public void postStory(Bundle storyBundle)
			throws MethodNotSupportedException, StoryArgumentMissingException {
		throw new MethodNotSupportedException(
				"post story method is not supported");
	}

	@Override
	public void sendChallenge(Bundle challengeBundle)
			throws MethodNotSupportedException {
		throw new MethodNotSupportedException(
				"send challenge method is not supported");
	}

	/**
	 * No activity result is consumed by this network.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public List<SocialUser> getUsers(List<String> nId) {
		// Returns null, not an empty list, for any input.
		return null;
	}

	@Override
	public void onDestroy() {

	}

	@Override
	public void onOTPEnter(boolean isVerified, String msisdn, String network, String circle, boolean isPrepaid) {
		//Initially, check for the success status of the verification of entered OTP
		//If so, save the Info in the USer Storage file
		//Then give the user onLogin Goal
		Logger.logi(TAG,"onOTPEnter: "+isVerified+"  "+msisdn+"  "+network+"  "+circle+"  "+isPrepaid);
		if(isVerified){
            // The full msisdn is saved, untrimmed, and becomes the basis of the stored nid.
            mContactNumber = msisdn;
            try {
                saveCurrentUser();
                String senitizedString;
                // Keeps the last ten characters for the promotion data: 919876543210 becomes
                // 9876543210; a value of ten characters or fewer, or null, passes through
                // unchanged.
                if(msisdn != null && msisdn.length() > 10)
                    senitizedString = msisdn.substring(msisdn.length()-10);
                else
                    senitizedString= msisdn;

                // Runs only after the user is saved, so a storage failure also skips recording OTP
                // info.
                PromoSingleton.setOTPInfo(mContext, senitizedString, network, circle, isPrepaid);
            } catch (StorageException e) {
                e.printStackTrace();
                mSocialNetworkListener.onError(this, e);
                // After a storage error only onError fires; onLogin is skipped.
                return;
            } catch (StorageSpaceException e) {
                e.printStackTrace();
                mSocialNetworkListener.onError(this, e);
                return;
            }

            mSocialNetworkListener.onLogin(this);
        } else {
            // An unverified OTP leaves storage and mContactNumber untouched and reports the msisdn
            // in the error message.
            mSocialNetworkListener.onError(this, new IllegalLoginStateException("There is problem in verifying msisdn: "+msisdn));
        }
	}
}
