/*
 * Runs as an IntentService that reads the storage base path from ConfigManager for each intent,
 * then builds a BSB client with itself as listener and a UserStorageToken for that path, asks BSB
 * to refresh its token and logs the outcome. When BSB reports an updated user through
 * onUpdateUser, the service generates one token per recognised device network (ANDROID, IMEI,
 * MAC). It keys each token by the user nid built from that network's device id and stores the map
 * through UserStorageToken. onHandleIntent sets mBSB and mUserStorageToken and onUpdateUser reads
 * them, so that callback depends on onHandleIntent having built them first.
 */
package com.dalsavia.games.sdkwrapper;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.dalsavia.games.social.DeviceNetworks;
import com.dalsavia.games.social.SocialNetwork;
import com.dalsavia.games.social.SocialNetworkID;
import com.dalsavia.games.social.SocialNetworkListener;
import com.dalsavia.games.social.exceptions.IncompleteConfigException;
import com.dalsavia.games.social.impl.bsbprofile.BSB;
import com.dalsavia.games.social.userstorage.UserStorageToken;
import com.dalsavia.games.social.util.ConfigManager;
import com.dalsavia.games.social.util.Logger;
import com.dalsavia.games.social.util.UserKey;
import com.wordnik.swagger.ApiException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class RefreshTokenService extends IntentService implements SocialNetworkListener {

	public static final String REFRESH_TOKEN = "REFRESH_TOKEN";
	String bsbID = null;

	private String mBasePath = null;
	private UserStorageToken mUserStorageToken;
	private BSB mBSB; 
	
	public RefreshTokenService() {
		super("RefreshTokenService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		 try {
			 mBasePath = ConfigManager.getString(this.getApplicationContext(),"BGS_storage_base_path");
			// A blank or absent base path ends the intent before BSB or the token store is
			// created, so no refresh is attempted.
			if(StringUtils.isBlank(mBasePath)){	
				return;
			}
			// This service is passed as BSB's SocialNetworkListener, so BSB's callbacks arrive in
			// the listener methods below.
			mBSB = new BSB(this.getApplicationContext(), this);
			mUserStorageToken = new UserStorageToken(mBasePath);
			
		} catch (IncompleteConfigException e) {
			// Missing configuration is logged and the intent is dropped before refreshToken is
			// reached.
			e.printStackTrace();
			return;
		}
		 
		 // The Boolean is unboxed by the if, and its value only picks which log line is written.
		 Boolean refresh = mBSB.refreshToken();
		 if(refresh)
			Logger.logd("GCM token updated","updated token true");
		 else
			 Logger.logd("GCM token update failed","need to retry?");
		
	}

	@Override
	public void onLogin(SocialNetwork socialNetwork) {
		Log.v(" onLogin:", "dont know why i am here. Fix Me !!!");
	}

	@Override
	public void onLogout(SocialNetwork socialNetwork) {
		Log.v(" onLogout:", "dont know why i am here. Fix Me !!!");

	}

	@Override
	public void onUpdateUser(SocialNetwork socialNetwork) {
		
		// The cast needs the callback's network to be a BSB; the returned map pairs each device
		// network with its device id.
		Map <DeviceNetworks,String> availableDeviceIds = ((BSB) socialNetwork).getAvilableDeviceIds();

		// Each key is a user nid and each value a one-element token list, the shape passed to
		// storeTokens.
		Map<String, List<String>> mapNidTokens = new HashMap<String, List<String>>();
		// Networks other than ANDROID, IMEI and MAC are skipped; the three branches differ only in
		// the SocialNetworkID name used to generate the token and to build the nid.
		for (DeviceNetworks devNetwork : availableDeviceIds.keySet()) {
			if (devNetwork.equals(DeviceNetworks.ANDROID)) {

				String token = mBSB.generateToken(SocialNetworkID.SNID_ANDROID
						.getName());
				List<String> listToken = new ArrayList<String>();
				listToken.add(token);
				// If two networks produce the same nid, the later put in iteration order replaces
				// the earlier token list.
				mapNidTokens.put(UserKey.getUserNidFromUserId(
						availableDeviceIds.get(devNetwork),
						SocialNetworkID.SNID_ANDROID.getName()), listToken);
			} else if (devNetwork.equals(DeviceNetworks.IMEI)) {

				String token = mBSB.generateToken(SocialNetworkID.SNID_IMEI
						.getName());
				List<String> listToken = new ArrayList<String>();
				listToken.add(token);
				mapNidTokens.put(UserKey.getUserNidFromUserId(
						availableDeviceIds.get(devNetwork),
						SocialNetworkID.SNID_IMEI.getName()), listToken);
			} else if (devNetwork.equals(DeviceNetworks.MAC)) {

				String token = mBSB
						.generateToken(SocialNetworkID.SNID_MAC.getName());
				List<String> listToken = new ArrayList<String>();
				listToken.add(token);
				mapNidTokens
						.put(UserKey.getUserNidFromUserId(
								availableDeviceIds.get(devNetwork),
								SocialNetworkID.SNID_MAC.getName()), listToken);
			}
		}
		
			
		try {
			// An ApiException is logged and returns before the success log, so only a completed
			// store reaches the final line.
			mUserStorageToken.storeTokens(mapNidTokens);
		} catch (ApiException e) {
			e.printStackTrace();
			Logger.logd("onUpdateUser: Token Updated", "Exception token has not been updated");
			return;
		}
		Logger.logd("onUpdateUser: Token Updated", "Reaching here means token has been updated");
	}

	@Override
	public void onNewPermission(SocialNetwork socialNetwork) {

	}

	@Override
	public void onError(SocialNetwork socialNetwork, Exception e) {
		Logger.logi("RefreshTokenService","onError: No Idea What am I doing here. Fix Me!!!");
	}

	
}
