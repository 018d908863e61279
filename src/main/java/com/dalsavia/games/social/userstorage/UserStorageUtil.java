/*
 * Helpers for social user storage: building a SocialUser from an attribute map, with the network
 * taken from the nid choosing which network class creates it; turning a user or loose values into
 * that map; pulling a stored string out of a multi-key storage response; and checking that a nid
 * has a known network name and a non-blank id.
 */
package com.dalsavia.games.social.userstorage;

import com.dalsavia.games.client.model.KeyValueModel;
import com.dalsavia.games.client.model.MultiKeyValueModel;
import com.dalsavia.games.social.SocialNetworkID;
import com.dalsavia.games.social.SocialUser;
import com.dalsavia.games.social.SocialUserAttribute;
import com.dalsavia.games.social.impl.bsbprofile.BSB;
import com.dalsavia.games.social.impl.facebook.Facebook;
import com.dalsavia.games.social.impl.gplus.GPlus;
import com.dalsavia.games.social.impl.phone.Phone;
import com.dalsavia.games.social.util.UserKey;
import com.wordnik.swagger.ApiException;
import com.wordnik.swagger.ApiInvoker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class UserStorageUtil {

    // Return a user object based on the social id
    // The method rely on socialid map non-null
    public static SocialUser createUserFromAttributes(
            Map<SocialUserAttribute, Object> userAttributes) throws ApiException {
        SocialUser returned;
        // The attribute map must hold USER_NID as a String, since the cast fails on any other
        // type.
        String nid = (String) userAttributes.get(SocialUserAttribute.USER_NID);
        // The network id parsed from the nid decides which network's getUser builds the user.
        String snId = UserKey.getNetworkIdFromUserNid(nid);
        if (SocialNetworkID.SNID_FACEBOOK.getName().equals(snId)) {
            returned = Facebook.getUser(nid, userAttributes);
        }
        else if (SocialNetworkID.SNID_GPLUS.getName().equals(snId)) {
            returned = GPlus.getUser(nid, userAttributes);
        }
        else if (SocialNetworkID.SNID_BSB.getName().equals(snId)) {
            returned = BSB.getUser(nid, userAttributes);
        }
        else if (SocialNetworkID.SNID_PHONE.getName().equals(snId)) {
            returned = Phone.getUser(nid, userAttributes);
        }
        else {
            // Any network id that is none of the four handled here ends in an ApiException with
            // status 500.
            throw new ApiException(500, "Unsupported NetworkId " + snId.toString());
        }
        return returned;
    }

    public static Map<SocialUserAttribute, Object> createMapFromValues(
            String nid,
            String fname,
            String mname,
            String lname,
            String nickName,
            String email,
            List<String> listFriends,
            String birthdate,
            String gender,
            List<String> token,
            String imageUrl,
            List<String> aliases) {
        // Every attribute is put even when its value is null, so the map always has all twelve
        // keys and lookups find null rather than a missing entry.
        Map<SocialUserAttribute, Object> userAttributes = new HashMap<SocialUserAttribute, Object>();
        userAttributes.put(SocialUserAttribute.USER_NID, nid);
        userAttributes.put(SocialUserAttribute.USER_FNAME, fname);
        userAttributes.put(SocialUserAttribute.USER_MNAME, mname);
        userAttributes.put(SocialUserAttribute.USER_LNAME, lname);
        userAttributes.put(SocialUserAttribute.USER_NICK, nickName);
        userAttributes.put(SocialUserAttribute.USER_EMAIL, email);
        userAttributes.put(SocialUserAttribute.USER_FRIENDS, listFriends);
        userAttributes.put(SocialUserAttribute.USER_BIRTHDATE, birthdate);
        userAttributes.put(SocialUserAttribute.USER_GENDER, gender);
        userAttributes.put(SocialUserAttribute.USER_TOKEN, token);
        userAttributes.put(SocialUserAttribute.USER_IMAGE_URL, imageUrl);
        userAttributes.put(SocialUserAttribute.USER_ALIASES, aliases);
        return userAttributes;
    }

    public static Map<SocialUserAttribute, Object> createMapFromUser(SocialUser user) {
        // user must not be null; its fields go in the same order createMapFromValues takes them,
        // so the result can be passed to createUserFromAttributes.
        return createMapFromValues(
                user.getNid(),
                user.getFirstName(),
                user.getMiddleName(),
                user.getLastName(),
                user.getNickName(),
                user.getEmail(),
                user.getFriendIds(),
                user.getBirthdate(),
                user.getGender(),
                user.getTokens(),
                user.getImageUrl(),
                user.getAliases()
                );
    }

    /**
     * Gives the stored string only for a STORE_READ_OK status with a non-null byte value,
     * otherwise null.
     */
    public static String getValueFromKeyValueModel(StorageKeyValueModel keyValue) {
        return keyValue != null
            && "STORE_READ_OK".equals(keyValue.getResult())
            && keyValue.getBytevalue() != null
            ? keyValue.getBytevalue() : null;
    }

    // Fetch KeyValueModel from MultiKeyValueModel using key
    public static String getKeyValueFromMultiKeyValueModel(
            MultiKeyValueModel mKeyValue,
            String key) throws ApiException {
        // Null when the response is null, the key is missing, or the entry did not read OK; a
        // present entry is re-serialised to JSON and deserialised as a KeyValueModel before the
        // check.
        String result = null;
        if(mKeyValue != null) {
            Map<?, ?> values = mKeyValue.getValues();
            if(values.containsKey(key)) {
                @SuppressWarnings("unchecked")
                Map<String, Object> mValue = (Map<String, Object>) values.get(key);
                StorageKeyValueModel keyValue =
                    new StorageKeyValueModel((KeyValueModel) ApiInvoker.deserialize(
                        new JSONObject(mValue).toString(), "",
                        KeyValueModel.class));
                result = getValueFromKeyValueModel(keyValue);
            }
        }
        return result;
    }

    public static boolean isValidNid(String nid) {
        boolean valid = false;
        if (StringUtils.isBlank(nid) == false) {
            // The limit of 2 splits only at the first '|', so for a known network name N, "N|42|x"
            // gives N and "42|x" and can be valid, while a nid with no '|' gives one part and is
            // invalid.
            String[] parts = nid.split("\\|", 2);
            if ((parts != null) && (parts.length == 2)) {
                // At least there's a separator
                String networkId = parts[0];
                try {
                    // The return value is not used; the call only tests whether the name is known,
                    // and an unknown name throws and makes the nid invalid.
                    SocialNetworkID.getByName(networkId);
                }
                catch( IllegalArgumentException e) {
                    return valid;
                }
                // A blank id after the separator, such as "N|  ", leaves the nid invalid.
                if (StringUtils.isBlank(parts[1]) == false) {
                    // Social id exists
                    valid = true;
                }
            }
        }
        return valid;
    }

}
