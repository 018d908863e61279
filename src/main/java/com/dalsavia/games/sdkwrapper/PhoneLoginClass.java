/*
 * Drives a phone-number login for Unity and links the logged-in phone user to a stored BsbId. The
 * constructor creates a Phone with the inner PhoneLoginWork as its listener. login() reads the
 * BsbId from default preferences, with the key chosen by dev or prod mode. If one exists, it
 * pushes the contact number and OTP flag to Phone on the UI thread and starts the login. A
 * successful login starts a background task that stores aliases linking the two ids in both
 * directions. The outcome reaches the Unity object "GamesSDK" as "Pass" or "Fail" through
 * onPhoneLoginStatus. The setters take effect only if called before login's runnable runs.
 */
package com.dalsavia.games.sdkwrapper;

import android.app.Activity;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dalsavia.games.social.SocialNetwork;
import com.dalsavia.games.social.SocialNetworkListener;
import com.dalsavia.games.social.SocialUser;
import com.dalsavia.games.social.exceptions.IllegalLoginStateException;
import com.dalsavia.games.social.exceptions.IncompleteConfigException;
import com.dalsavia.games.social.impl.phone.Phone;
import com.dalsavia.games.social.userstorage.UserStorageAliases;
import com.unity3d.player.UnityPlayer;
import com.wordnik.swagger.ApiException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class PhoneLoginClass {

    /**
     * Passed to Phone only when non-blank, so the empty default leaves Phone's own contact number
     * in place.
     */
    private String msisdn = "";
    private Activity activity;

    private boolean phoneLoginMandatory = false;

    /**
     * Field initializers run before the constructor body, so mLoginWorkClass already exists here
     * even though it is declared below.
     */
    public PhoneLoginClass (Activity activity) {
        this.activity = activity;

        try {
            mPhone = new Phone(activity, mLoginWorkClass);
        } catch (IncompleteConfigException e) {
            Log.d("GamesSDK", "Could not create mPhone Instance");
            e.printStackTrace();
        }
    }

    private Phone mPhone;

    private PhoneLoginWork mLoginWorkClass = new PhoneLoginWork ();

    public void setContactNumber (String _msisdn) {
        msisdn = _msisdn;
    }

    public Boolean isPhoneLoggedIn() {
        Boolean isConnected;
        if (mPhone == null) {
            Log.d("GamesSDK", "mPhone is null");
            isConnected = false;
        } else {
            Log.d("GamesSDK", "mPhone is available get the status.");
            isConnected = mPhone.isLoggedIn();
        }
        return isConnected;
    }

    public String getContactNumber() {
        return (mPhone == null ? null : mPhone.getContactNumber());
    }

    public void setPhoneLoginMandatory (boolean value) {
        phoneLoginMandatory = value;
    }

    /**
     * A blank BsbId returns here without sending any message to Unity.
     */
    public void login () {
        Log.d("GamesSDK", "in PHONE login()");

        String BsbId ;    
        if (GamesSDKInit.isDevMode())
                BsbId = PreferenceManager.getDefaultSharedPreferences(activity)
                        .getString("DevBsbId", "");
        else 
                BsbId = PreferenceManager.getDefaultSharedPreferences(activity)
                        .getString("ProdBsbId", "");
        if (StringUtils.isBlank(BsbId)) {
                Log.d("GamesSDK", "BSB ID Not found. No BSB Loging");
                return;
        }

        // Runs on the UI thread of GamesSDKInit's activity, not the one given to the constructor.
        GamesSDKInit.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("GamesSDK", "CALL NEW PHONE");
                try {
                    Log.d("GamesSDK", "FIRST CHECK MSISDN>> " + msisdn);
                    if (!StringUtils.isBlank(msisdn)) {
                        Log.d("GamesSDK", "MSISDN>> " + msisdn);
                        mPhone.setContactNumber(msisdn);
                    }
                    mPhone.setIsOTPMandatory(phoneLoginMandatory);
                    mPhone.login ();
                } catch (Exception e) {
                    Log.d("GamesSDK", "Fail in login()");
                    e.printStackTrace();
                    UnityPlayer.UnitySendMessage("GamesSDK", "onPhoneLoginStatus", "Fail");
                }
            }
        }); 

    }

    class PhoneLoginWork implements SocialNetworkListener {
        @Override
        public void onLogin (SocialNetwork network) {
            Log.d("GamesSDK", "PhoneLoginWork::OnLogin() Registering bsbId");
            // Hops to the UI thread because an AsyncTask is meant to be started from there.
            GamesSDKInit.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onPhoneLoginSuccessful ();
                }
            }); 
        }

        @Override
        public void onLogout (SocialNetwork network) {
        }

        @Override
        public void onError (SocialNetwork network, Exception e) {
            Log.d("LoginClass", "Fail in onError");
            onPhoneLoginUnsuccessful ();
            return;
        }

        private void onPhoneLoginSuccessful () {
            // Link the phone user with the BSB id in the background
            new RegisterPhoneUser().execute();
        }

        private void onPhoneLoginUnsuccessful () {
            UnityPlayer.UnitySendMessage("GamesSDK", "onPhoneLoginStatus", "Fail");
        }

        @Override
        public void onUpdateUser (SocialNetwork network) {
        }

        @Override
        public void onNewPermission (SocialNetwork network) {
        }
    }//PhoneLoginWork

    /**
     * associatePhoneUser runs off the UI thread in doInBackground, and onPostExecute reports the
     * flag it set back to Unity.
     */
    private class RegisterPhoneUser extends  AsyncTask<Void, Void, Void> {

        boolean isPhoneUserRegistered = false;

        @Override
        protected void onPostExecute (Void result) {
            super.onPostExecute(result);
            if (isPhoneUserRegistered) {
                Log.d("GamesSDK", "CHECKING ONPHONELOGIN_ONPOSTEXECUTE: " + result);
                UnityPlayer.UnitySendMessage("GamesSDK", "onPhoneLoginStatus", "Pass");
            } else {
                UnityPlayer.UnitySendMessage("GamesSDK", "onPhoneLoginStatus", "Fail");
            }
        }

        private void associatePhoneUser () {
            // Read again rather than reused from login, so the key matches the current dev or prod
            // mode.
            String BsbId ;    
            if (GamesSDKInit.isDevMode()) {
                    BsbId = PreferenceManager.getDefaultSharedPreferences(activity)
                            .getString("DevBsbId", "");
            } else { 
                    BsbId = PreferenceManager.getDefaultSharedPreferences(activity)
                            .getString("ProdBsbId", "");
            }

            UserStorageAliases userStorageAliases = new 
                    UserStorageAliases(GamesSDKInit.getBasepath());
            // Each id maps to a one-element list holding the other. Example: BsbId "b1" and phone
            // nid "p9" give {"b1": ["p9"], "p9": ["b1"]}.
            Map<String, List<String>> mapNid = new HashMap<String, List<String>>();

            List<String> phoneNidList = new ArrayList<String>();
            List<String> bsbNidList = new ArrayList<String>();

            try {
                SocialUser phoneUser = mPhone.getCurrentUser();

                // A null current user or a blank BsbId stores nothing and leads to "Fail".
                if ((phoneUser != null) && !StringUtils.isBlank(BsbId)) {

                    Log.d("GamesSDK", "Registering Phone User " + "Phone Nid:" + phoneUser.getNid());
                    Log.d("GamesSDK", "Registering Phone User " + "Bsb Nid:" + BsbId);

                    phoneNidList.add(phoneUser.getNid());
                    bsbNidList.add(BsbId);

                    mapNid.put(BsbId, phoneNidList);
                    mapNid.put(phoneUser.getNid(), bsbNidList);

                    userStorageAliases.storeAliases(mapNid);

                    isPhoneUserRegistered = true;
                } else {
                    isPhoneUserRegistered = false;
                }
            } catch (IllegalLoginStateException e) {
                isPhoneUserRegistered = false;
                e.printStackTrace();
            } catch (ApiException e) {
                e.printStackTrace();
                isPhoneUserRegistered = false;
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            associatePhoneUser();
            return null;
        }
    }
}
