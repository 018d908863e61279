/*
 * Logs a player in for the Unity side and reports every outcome through UnitySendMessage to the
 * GamesSDK object. login first looks for an ID cached in default preferences under a key chosen by
 * dev mode. If one is found it is sent at once; otherwise a BSB login runs on the UI thread with
 * the inner listener. On success the listener stores the player's first name, schedules a
 * repeating token refresh, sends the ID to Unity and caches it under the same key. Failures send
 * Fail.
 */
package com.dalsavia.games.sdkwrapper;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dalsavia.games.social.SocialNetwork;
import com.dalsavia.games.social.SocialNetworkListener;
import com.dalsavia.games.social.SocialUser;
import com.dalsavia.games.social.exceptions.IllegalLoginStateException;
import com.dalsavia.games.social.exceptions.IncompleteConfigException;
import com.dalsavia.games.social.exceptions.NetworkErrorException;
import com.dalsavia.games.social.impl.bsbprofile.BSB;
import com.dalsavia.games.social.impl.bsbprofile.BSBProfileUser;
import com.dalsavia.games.storage.StorageException;
import com.dalsavia.games.storage.StorageSpaceException;
import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

public class LoginClass {

	private Activity activity;
	private SocialNetwork mBSB;
	private SocialUser user;
	/**
	 * Created along with the instance, so the listener can reach the outer activity, mBSB and user
	 * fields.
	 */
	private LoginWork mLoginWorkClass = new LoginWork();

	public LoginClass(Activity act) {
		activity = act;
	}

	public void login() {
		Log.d("LoginClass", "in login()");
		String BsbId = "";

		if(GamesSDKInit.isDevMode()){
			BsbId = PreferenceManager.getDefaultSharedPreferences(activity).getString("DevBsbId", "");
		} else	{
			BsbId = PreferenceManager.getDefaultSharedPreferences(activity).getString("ProdBsbId", "");
		}

		// An empty string means no cached ID, because getString was given an empty default.
		if (BsbId.equals("") || BsbId == null) {
			GamesSDKInit.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					Log.d("LoginClass", "Logging In");

					try 
					{
						// mBSB is assigned here and later read by registerBSBID, so that callback
						// relies on this login path having run.
						mBSB = new BSB(activity, mLoginWorkClass);
						mBSB.login();
					} 
					catch (Exception e) 
					{
						Log.d("LoginClass", "Fail in login()");
						e.printStackTrace();
						UnityPlayer.UnitySendMessage("GamesSDK", "onLogin", "Fail");
					}
				}
			});
		}
		else {
			UnityPlayer.UnitySendMessage("GamesSDK", "onLogin", BsbId);
		}
	}

	class LoginWork implements SocialNetworkListener {
		private String playerBsbID = "";

		/**
		 * Registration is posted to the SDK activity's UI thread instead of running on the
		 * caller's thread.
		 */
		public void onLogin(SocialNetwork social) {
			Log.d("LoginClass", "OnLogin() Registering bsbId");	   		
			GamesSDKInit.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					registerBSBID();
				}
			});
		}

		public void onLogout(SocialNetwork social) {
		}

		public void onUpdateUser(SocialNetwork social) {
		}

		public void onNewPermission(SocialNetwork social) {
		}

		/**
		 * Any error reported by the network becomes a single Fail message to Unity.
		 */
		public void onError(SocialNetwork social, Exception e) {
			Log.d("LoginClass", "Fail in onError");
			UnityPlayer.UnitySendMessage("GamesSDK", "onLogin", "Fail");
		}

		private void registerBSBID() 
		{
			Log.i("GamesSDK", "Registering BSBID>>");

			BSBProfileUser bsbUser = null;   		
			try {
				// The current user is cast to BSBProfileUser; any other user type throws
				// ClassCastException, which neither catch below handles.
				user = mBSB.getCurrentUser();
				bsbUser = (BSBProfileUser)user;

				if (bsbUser == null) {
					Log.d("GamesSDK", "BsbUser is null. Can't do much");
				} else { 
					Log.i("GamesSDK","Setting FirstName");
					bsbUser.setFirstName(GamesSDKInit.fName);

					// A failed first-name store sends onFirstNameStored Fail but does not stop the
					// login: the ID is still read, sent and cached.
					try 
					{
						bsbUser.store(GamesSDKInit.getActivity());
						Log.i("GamesSDK","Setting FirstName: Passed");
						UnityPlayer.UnitySendMessage("GamesSDK", "onFirstNameStored", "Pass");
					} 
					catch (IncompleteConfigException e) 
					{
						Log.i("GamesSDK","Setting FirstName: Falied");
						UnityPlayer.UnitySendMessage("GamesSDK", "onFirstNameStored", "Fail");
						e.printStackTrace();
					} 
					catch (StorageException e) 
					{
						Log.i("GamesSDK","Setting FirstName: Falied");
						UnityPlayer.UnitySendMessage("GamesSDK", "onFirstNameStored", "Fail");
						e.printStackTrace();
					}
					catch (StorageSpaceException e) 
					{
						Log.i("GamesSDK","Setting FirstName: Falied");
						UnityPlayer.UnitySendMessage("GamesSDK", "onFirstNameStored", "Fail");
						e.printStackTrace();
					}

					// The ID has to be set before scheduling, because scheduleGCMRefreshService
					// puts playerBsbID into the service intent.
					playerBsbID = bsbUser.getNid();
					scheduleGCMRefreshService();
					UnityPlayer.UnitySendMessage("GamesSDK", "onLogin", bsbUser.getNid());

					// The ID is cached under the same dev-or-prod key that login reads, so the
					// next login skips BSB and sends this ID directly.
					SharedPreferences settings = PreferenceManager
							.getDefaultSharedPreferences(activity);
					SharedPreferences.Editor editor = settings.edit();

					if(GamesSDKInit.isDevMode()){
						editor.putString("DevBsbId", playerBsbID);
					} else	{
						editor.putString("ProdBsbId", playerBsbID);
					}
					editor.commit();
				}
			} catch (IllegalLoginStateException e) {
				UnityPlayer.UnitySendMessage("GamesSDK", "onLogin", "Fail");	
				e.printStackTrace();
			} catch (NetworkErrorException e) {
				UnityPlayer.UnitySendMessage("GamesSDK", "onLogin", "Fail");	
				e.printStackTrace();
			}
		}

		//SCHEDULE THE RefreshTokenService WITH THE AlarmManager 
		void scheduleGCMRefreshService() {
			// Sets an inexact repeating RTC alarm, which does not wake a sleeping device, to start
			// RefreshTokenService with the player ID every fifteen minutes. The first trigger is
			// the start of the current hour: called 37 minutes past the hour, it is set 37 minutes
			// in the past, so the first run comes soon after scheduling. FLAG_CANCEL_CURRENT with
			// request code 0 replaces the pending intent from an earlier call.
			AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
			Calendar triggerTime = Calendar.getInstance();
			triggerTime.set(Calendar.MINUTE, 0);
			triggerTime.set(Calendar.SECOND, 0);
			triggerTime.set(Calendar.MILLISECOND, 0);

			Intent msgIntent = new Intent(activity.getApplicationContext(), RefreshTokenService.class);
			msgIntent.putExtra(RefreshTokenService.REFRESH_TOKEN, playerBsbID);

			PendingIntent service = PendingIntent.getService(activity.getApplicationContext(), 0,  msgIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			alarmManager.setInexactRepeating(AlarmManager.RTC, triggerTime.getTime()
					.getTime(),
					AlarmManager.INTERVAL_FIFTEEN_MINUTES, service);
		}
	}
}
