/*
 * Provides a login that needs no user interaction, keyed to the device: the user's nid is derived
 * from the device IMEI number, and the only token is a formatted GCM registration id. The
 * constructor keeps the config and builds a GCM client from its project id. getToken uses that
 * client to fetch the registration id and caches it in the inherited gcmRegId field.
 * getNetworkUser combines the two, refuses to return a user without a token, and writes the user
 * to the inherited storage when storage is set.
 */
package com.dalsavia.games.social.impl.imei;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.dalsavia.games.social.AbstractDeviceSocialNetwork;
import com.dalsavia.games.social.SocialNetworkID;
import com.dalsavia.games.social.SocialNetworkListener;
import com.dalsavia.games.social.SocialUser;
import com.dalsavia.games.social.SocialUserAttribute;
import com.dalsavia.games.social.exceptions.IllegalLoginStateException;
import com.dalsavia.games.social.exceptions.IncompleteConfigException;
import com.dalsavia.games.social.exceptions.MethodNotSupportedException;
import com.dalsavia.games.social.exceptions.StoryArgumentMissingException;
import com.dalsavia.games.social.gcmclient.GCM;
import com.dalsavia.games.social.util.DeviceId;
import com.dalsavia.games.social.util.UserKey;
import com.dalsavia.games.social.util.UserTokens;
import com.dalsavia.games.storage.StorageException;
import com.dalsavia.games.storage.StorageSpaceException;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Implementation to provide IMEI based login without any interaction on device.
 */
@Deprecated
public class Imei extends AbstractDeviceSocialNetwork {

    /**
     * TAG and NETWORK_ID hold the same name; NETWORK_ID goes to the base constructor and to both
     * the nid and the token helpers.
     */
    private static final String TAG = SocialNetworkID.SNID_IMEI.getName();
    private static final String NETWORK_ID = SocialNetworkID.SNID_IMEI.getName();
    private GCM gcmClient = null;
    private ImeiConfig imeiConfig = null;

    public Imei(Context ctx, SocialNetworkListener listener, ImeiConfig socialNetworkConfig) throws IncompleteConfigException {
        super(ctx, listener, TAG, NETWORK_ID);
        this.imeiConfig = socialNetworkConfig;
        // The config is dereferenced here, so a null config fails with NullPointerException; the
        // GCM client is given this instance and the config's project id.
        gcmClient = new GCM(ctx, this, imeiConfig.getProjectId());
    }

    public GCM getGCMClient() {
        return gcmClient;
    }

    /**
     * Rebuilds a user from the attribute map alone and takes the nid from its USER_NID entry;
     * absent keys become null fields, and a value of the wrong type throws ClassCastException at
     * its cast.
     */
    public static SocialUser getUser(String nId, Map<SocialUserAttribute, Object> userAttributes) {
        return new ImeiUser(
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
     * This method return GCM token
     *
     * @return Token value
     */
    protected String getToken() {
        Log.i(TAG, "Fetching token");
        String gcmToken = null;
        // An empty cached id counts as missing, so a fetch happens whenever gcmRegId is null or
        // ""; a non-empty cached id is formatted without calling the client.
        if (gcmRegId != null && !"".equals(gcmRegId)) {
            gcmToken = UserTokens.getFormattedToken(gcmRegId, NETWORK_ID, imeiConfig.getProjectId());
        }
        else {
            try {
                // The fetched id is cached even when it is empty, so the next call fetches again;
                // if the fetch throws, control falls through and the method returns null.
                gcmRegId = gcmClient.getGCMRegistrationId();
                if (gcmRegId != null && !"".equals(gcmRegId))
                    return UserTokens.getFormattedToken(gcmRegId, NETWORK_ID, imeiConfig.getProjectId());
            } catch (Exception e) {
            }
        }
        return gcmToken;
    }

    private String getConfig() {
        Gson gson = new Gson();
        // Serialises the whole config object to JSON with Gson's default field mapping.
        return gson.toJson(imeiConfig);
    }

    /*
     * Internal Methods
     */

    protected SocialUser getNetworkUser(DeviceId deviceId) throws IllegalLoginStateException {
        String userNid;
        userNid = UserKey.getUserNidFromUserId(deviceId.getImeiNumber(), NETWORK_ID);

        String tokenStr = getToken();
        // isEmpty treats both null and "" as missing, so any failed fetch surfaces here as
        // IllegalLoginStateException rather than as a user without a token.
        if (StringUtils.isEmpty(tokenStr)) {
            throw new IllegalLoginStateException("GCM Token For " + NETWORK_ID + " is not found");
        }
        List<String> listToken = new ArrayList<String>();
        listToken.add(tokenStr);

        // Only the nid and a one-element token list are set; every profile field is null.
        SocialUser currentUser = new ImeiUser(userNid, null, null, null, null, null, null, null, null, listToken, null, null);
        // Storage is optional; a storage failure is only printed, and the user is still returned.
        if(mUserStorage != null) {
            try {
                mUserStorage.set(currentUser);
            } catch (StorageException e) {
                e.printStackTrace();
            } catch (StorageSpaceException e) {
                e.printStackTrace();
            }
        }
        return currentUser;
    }

    public void postStory(Bundle storyBundle) throws MethodNotSupportedException,
            StoryArgumentMissingException {
        // Always throws, whatever the bundle holds.
        throw new MethodNotSupportedException("post story method is not supported");
    }

    public void sendChallenge(Bundle challengeBundle) throws MethodNotSupportedException {
        throw new MethodNotSupportedException("send challenge method is not supported");
    }
}
