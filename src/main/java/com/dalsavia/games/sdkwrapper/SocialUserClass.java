/*
 * Registers a social or phone identity against the device's stored BSB id and reports the result
 * to the Unity object "GamesSDK". Each register method checks the id's prefix and sends "Fail" to
 * the matching callback when it does not match; otherwise it records the kind in typeSocial and
 * starts a RegisterSocialUser task. On a background thread the task reads DevBsbId or ProdBsbId
 * from default shared preferences, depending on GamesSDKInit.isDevMode(), and stores two-way
 * aliases through UserStorageAliases. On the UI thread it then sends "Pass" or "Fail" to the
 * callback chosen by the type it captured.
 */
package com.dalsavia.games.sdkwrapper;

import android.app.Activity;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dalsavia.games.social.userstorage.UserStorageAliases;
import com.unity3d.player.UnityPlayer;
import com.wordnik.swagger.ApiException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class SocialUserClass {

	private Activity activity;
	/**
	 * Holds the kind from the latest register call; each new RegisterSocialUser reads it once when
	 * it is constructed.
	 */
	private TypeSocial typeSocial;

	enum TypeSocial {
		FB, GPLUS, PHONE;
	}

	public SocialUserClass(Activity act) {
		activity = act;
	}

	public void registerFBUser(String fbnid) {

		try {
			// A blank id skips the prefix check and still starts the task, which rejects blank
			// nids and so reports Fail.
			if (StringUtils.isNotBlank(fbnid)) {
				// For example "FB|123" passes, while "123" sends Fail at once and starts no task.
				if (!fbnid.startsWith("FB|")) {
					UnityPlayer.UnitySendMessage("GamesSDK", "onFBLoginStatus",
							"Fail");
					return;
				}
			}
			// Must be set before the task is created: the task keeps the type it was created with
			// to choose the Unity callback.
			typeSocial = TypeSocial.FB;
			new RegisterSocialUser().execute(fbnid);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void registerGPlusUser(String gnid) {
		try {
			if (StringUtils.isNotBlank(gnid)) {
				if (!gnid.startsWith("G+|")) {
					UnityPlayer.UnitySendMessage("GamesSDK",
							"onGPLUSLoginStatus", "Fail");
					return;
				}
			}

			typeSocial = TypeSocial.GPLUS;
			new RegisterSocialUser().execute(gnid);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same flow as the other register methods but without a try/catch, so an exception thrown here
	 * reaches the caller.
	 */
	public void registerPhoneUser(String phnid) {

		if (StringUtils.isNotBlank(phnid)) {
			if (!phnid.startsWith("PHONE|")) {
				UnityPlayer.UnitySendMessage("GamesSDK", "onPhoneLoginStatus",
						"Fail");
				return;
			}
		}

		typeSocial = TypeSocial.PHONE;
		new RegisterSocialUser().execute(phnid);
	}

	private class RegisterSocialUser extends AsyncTask<String, Void, Void> {

		/**
		 * Stays false unless storeAliases returns without an exception; onPostExecute reads it
		 * after doInBackground ends.
		 */
		boolean isUserRegistered = false;
		private final TypeSocial type = typeSocial;

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (isUserRegistered) {
				Log.d("GamesSDK", "CHECKING ONPHONELOGIN_ONPOSTEXECUTE: "
						+ result);
				// Only one type check can match, so exactly one Pass message is sent.
				if (type == TypeSocial.FB) {
					UnityPlayer.UnitySendMessage("GamesSDK", "onFBLoginStatus",
							"Pass");
				}
				if (type == TypeSocial.GPLUS) {
					UnityPlayer.UnitySendMessage("GamesSDK",
							"onGPLUSLoginStatus", "Pass");
				}
				if (type == TypeSocial.PHONE) {
					UnityPlayer.UnitySendMessage("GamesSDK",
							"onPhoneLoginStatus", "Pass");
				}
			} else {
				if (type == TypeSocial.FB) {
					UnityPlayer.UnitySendMessage("GamesSDK", "onFBLoginStatus",
							"Fail");
				}
				if (type == TypeSocial.GPLUS) {
					UnityPlayer.UnitySendMessage("GamesSDK",
							"onGPLUSLoginStatus", "Fail");
				}
				if (type == TypeSocial.PHONE) {
					UnityPlayer.UnitySendMessage("GamesSDK",
							"onPhoneLoginStatus", "Fail");
				}
			}
		}

		@Override
		protected Void doInBackground(String... params) {

			Map<String, List<String>> mapNidBsb;
			List<String> NidList;
			List<String> BsbList;
			// register
			try {

				String registerNid = params[0];// can be phoneNid or socialNid

				String registerBsbId = "";
				// Dev and prod builds keep separate BSB ids; an absent key yields "" and the blank
				// check below then fails the task.
				if (GamesSDKInit.isDevMode())
					registerBsbId = PreferenceManager
							.getDefaultSharedPreferences(activity).getString(
									"DevBsbId", "");
				else
					registerBsbId = PreferenceManager
							.getDefaultSharedPreferences(activity).getString(
									"ProdBsbId", "");

				if (StringUtils.isBlank(registerNid)
						|| StringUtils.isBlank(registerBsbId)) {
					isUserRegistered = false;
					return null;
				}

				UserStorageAliases userStorageAliases = new UserStorageAliases(
						GamesSDKInit.getBasepath());
				mapNidBsb = new HashMap<String, List<String>>();
				NidList = new ArrayList<String>();
				BsbList = new ArrayList<String>();

				try {
					Log.d("GamesSDK", "Registering :" + registerNid + " and "
							+ registerBsbId);
					NidList.add(registerNid);
					BsbList.add(registerBsbId);
					// Both directions go in one store call: nid N and bsb id B give {B: [N], N:
					// [B]}.
					mapNidBsb.put(registerBsbId, NidList);
					mapNidBsb.put(registerNid, BsbList);
					userStorageAliases.storeAliases(mapNidBsb);
					isUserRegistered = true;
				} catch (ApiException e) {
					e.printStackTrace();
					isUserRegistered = false;
				}
			} catch (Exception e) {
				// Any other exception is only logged, and isUserRegistered is then still false, so
				// onPostExecute sends Fail.
				e.printStackTrace();
			}

			return null;
		}
	}
}
