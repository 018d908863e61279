/*
 * Refreshes a device token in the background and stores the tokens generated for the device's ids.
 * Each intent reads the storage base path from config, builds a BSB with this service as its
 * listener and a UserStorageToken for that path, then calls refreshToken on the BSB. The
 * onUpdateUser callback uses those same two fields, so it relies on onHandleIntent having set them
 * first. It turns each known device id into a user key mapped to one generated token and hands the
 * map to storage.
 */
package com.dalsavia.games.social.impl.bsbprofile;

import android.app.IntentService;
import android.content.Intent;

import com.dalsavia.games.social.DeviceNetworks;
import com.dalsavia.games.social.SocialNetwork;
import com.dalsavia.games.social.SocialNetworkID;
import com.dalsavia.games.social.SocialNetworkListener;
import com.dalsavia.games.social.exceptions.IncompleteConfigException;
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

public class RefreshTokenService extends IntentService implements SocialNetworkListener{


    public static final String REFRESH_TOKEN = "REFRESH_TOKEN";
    /**
     * Built anew for each handled intent and also read by onUpdateUser; it stays null until an
     * intent has got past the config checks.
     */
    private BSB mBSB;
    private String mBasePath;
    private UserStorageToken mUserStorageToken;

    public RefreshTokenService() {
        super("RefreshTokenService");
        mBSB = null;
        mBasePath = null;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.logd("RefreshTokenService", "intent recieved");

        try {
            mBasePath = ConfigManager.getString(getApplicationContext(), "BGS_storage_base_path");
            // A blank or missing path ends the intent with no refresh attempt and leaves the
            // fields as they were.
            if (StringUtils.isBlank(mBasePath)) {
                return;
            }
            mBSB = new BSB(getApplicationContext(), this);
            mUserStorageToken = new UserStorageToken(mBasePath);
        } catch(IncompleteConfigException e) {
            e.printStackTrace();
            return;
        }

        // The result only picks the log message; no retry is made here.
        final Boolean refresh = mBSB.refreshToken();

        if (refresh) {
            Logger.logd("GCM token updated", "updated token true");
        }
        else {
            Logger.logd("GCM token update failed", "need to retry?");
        }
    }

    @Override
    public void onUpdateUser(SocialNetwork provider) {
        // The cast assumes the caller is a BSB; only the networks for which it has an id are
        // visited.
        Map<DeviceNetworks, String>  availableDeviceIds = ((BSB)provider).getAvilableDeviceIds();

        Map<String, List<String>> mapNidTokens = new HashMap<>();
        // Only ANDROID, IMEI and MAC get tokens, and any other network in the map is skipped. Each
        // handled entry becomes a user key built from its id and network name, mapped to a
        // one-item token list.
        for(DeviceNetworks devNetwork : availableDeviceIds.keySet()){

            if(devNetwork.equals(DeviceNetworks.ANDROID)){
                String token = mBSB.generateToken(SocialNetworkID.SNID_ANDROID.getName());
                List<String> listToken = new ArrayList<>();
                listToken.add(token);
                mapNidTokens.put(
                        UserKey.getUserNidFromUserId(availableDeviceIds.get(devNetwork),
                                SocialNetworkID.SNID_ANDROID.getName()), listToken);

            }else if(devNetwork.equals(DeviceNetworks.IMEI)){
                String token = mBSB.generateToken(SocialNetworkID.SNID_IMEI.getName());
                List<String> listToken = new ArrayList<>();
                listToken.add(token);
                mapNidTokens.put(
                        UserKey.getUserNidFromUserId(availableDeviceIds.get(devNetwork),
                                SocialNetworkID.SNID_IMEI.getName()), listToken);
            }else if(devNetwork.equals(DeviceNetworks.MAC)){
                String token = mBSB.generateToken(SocialNetworkID.SNID_MAC.getName());
                List<String> listToken = new ArrayList<>();
                listToken.add(token);
                mapNidTokens.put(
                        UserKey.getUserNidFromUserId(availableDeviceIds.get(devNetwork),
                                SocialNetworkID.SNID_MAC.getName()), listToken);
            }
        }

        // On an ApiException the failure is only logged; nothing is retried.
        try {
            mUserStorageToken.storeTokens(mapNidTokens);
        } catch (ApiException e) {
            e.printStackTrace();
            Logger.logd("onUpdateUser: Token Updated", "Exception token has not been updated");
            return;
        }
        Logger.logd("onUpdateUser: Token Updated", "Reaching here means token has been updated");
    }

    @Override
    public void onLogin(SocialNetwork provider) {
        // no need to implement
    }

    @Override
    public void onLogout(SocialNetwork provider) {
        // no need to implement
    }

    @Override
    public void onError(SocialNetwork provider, Exception error) {
        // no need to implement
    }

    @Override
    public void onNewPermission(SocialNetwork provider) {
        // no need to implement

    }
}
