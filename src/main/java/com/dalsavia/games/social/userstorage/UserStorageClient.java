/*
 * Reads and writes a user's profile attributes, friend ids and network aliases in a remote
 * key-value store through UserApi, with keys that UserKey builds from a user's nid and an
 * attribute name. The constructor points both the UserApi client and the UserStorageAliases helper
 * at one configured base path, and every other method depends on that setup. A stored value counts
 * only when its read reports STORE_READ_OK and it carries a non-null byte value; otherwise it is
 * treated as absent. Canonical id lookups split any number of nids into batches of ten, fetch each
 * batch's alias values with one multi-get, and map each nid to ids derived from its aliases.
 */
package com.dalsavia.games.social.userstorage;

import android.content.Context;
import android.util.Log;

import com.dalsavia.games.client.UserApi;
import com.dalsavia.games.client.model.KeyValueModel;
import com.dalsavia.games.client.model.MultiKeyValueModel;
import com.dalsavia.games.client.model.StoreResultModel;
import com.dalsavia.games.social.MutableSocialUser;
import com.dalsavia.games.social.SocialUser;
import com.dalsavia.games.social.SocialUserAttribute;
import com.dalsavia.games.social.exceptions.IncompleteConfigException;
import com.dalsavia.games.social.util.ConfigManager;
import com.dalsavia.games.social.util.UserKey;
import com.dalsavia.games.util.ducktype.DuckTypeConvertor;
import com.wordnik.swagger.ApiException;
import com.wordnik.swagger.ApiInvoker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class UserStorageClient {

    public static final String TAG = "USERSTORECLIENT";
    /**
     * Client for single-key get/set and ten-key mget calls; the constructor sets its base path,
     * and every store access in this class goes through it.
     */
    private UserApi userApi = null;
    /**
     * Error code for the ApiException thrown when storing a friend list does not report
     * STORE_WRITE_OK.
     */
    private static final int STORE_WRITE_FAILED = 700;
    /**
     * Must stay 10: the batching loop indexes sub-lists at 0 to 9 and getCanonicalIdsMulti takes
     * exactly ten nids, so another value breaks the calls or skips nids.
     */
    private final int MULTI_GET_KEY_SIZE = 10;

    private Context mContext = null;
    private String mBasePath = null;

    /**
     * Helper that merges and writes alias lists; it is built with the same base path as userApi,
     * so both reach the same store.
     */
    private UserStorageAliases mUserStorageAliases = null;

    /**
     * Fails with IncompleteConfigException when the base path cannot be read, leaving no usable
     * client; userApi gets its base path before any call can use it.
     */
    public UserStorageClient(Context ctx) throws IncompleteConfigException {

        mContext = ctx;
        mBasePath = ConfigManager.getString(mContext, "BGS_storage_base_path");
        userApi = new UserApi();
        userApi.setBasePath(mBasePath);
        mUserStorageAliases = new UserStorageAliases(mBasePath);
    }

    /**
     * Returns the stored value of a key value model if the read succeeded
     */
    private String getValueFromKeyValueModel(StorageKeyValueModel keyValue) {

        // A null model, a non-OK result and a null value all give null, so callers cannot tell a
        // missing key from a failed read.
        if (keyValue != null) {
            // If the read operation result is successful, and value
            // is not null
            if ("STORE_READ_OK".equals(keyValue.getResult()) && keyValue
                    .getBytevalue() != null) {
                return keyValue.getBytevalue();
            }
        }
        return null;
    }

    /**
     * Adds newNid to the user's alias list, writes the merged list under the user's own nid and
     * returns the user built with those aliases.
     */
    public SocialUser associate(SocialUser user, String newNid)
            throws ApiException {
        // The nid is checked before anything is read or written, so a bad nid fails with code 701
        // and leaves the store untouched.
        if (!UserStorageUtil.isValidNid(newNid))
            throw new ApiException(701, "Given network nid to "
                    + "be associated is not valid :  " + newNid);
        SocialUser userWithAliases = mUserStorageAliases
                .getUserWithAliases(user, newNid);
        // The write comes before the return, so a failed store call raises an ApiException and the
        // caller never receives a user whose aliases were not saved.
        mUserStorageAliases.setUserAliasesValue(userWithAliases
                .getNid(), userWithAliases.getAliases());

        return userWithAliases;
    }

    // Store a single user attribute onto the user Store
    @Deprecated
    public boolean storeUserAttribute(MutableSocialUser user, SocialUserAttribute attribute) throws ApiException {

        String userNid = user.getNid();
        // The key depends on both the nid and the attribute, so each attribute is stored as its
        // own entry.
        String userDataKey = UserKey.keyOf(userNid, attribute);
        String value;

        try {
            if (attribute.equals(SocialUserAttribute.USER_FNAME)) {
                value = user.getFirstName();
            } else if (attribute.equals(SocialUserAttribute.USER_MNAME)) {
                value = user.getMiddleName();
            } else if (attribute.equals(SocialUserAttribute.USER_LNAME)) {
                value = user.getLastName();
            } else if (attribute.equals(SocialUserAttribute.USER_NICK))
                value = user.getNickName();
            else if (attribute.equals(SocialUserAttribute.USER_EMAIL))
                value = user.getEmail();
            else if (attribute.equals(SocialUserAttribute.USER_BIRTHDATE))
                value = user.getBirthdate();
            else if (attribute.equals(SocialUserAttribute.USER_GENDER))
                value = user.getGender();
            else if (attribute.equals(SocialUserAttribute.USER_IMAGE_URL))
                value = user.getImageUrl();
            else {
                // Attributes without a branch, such as friends or tokens, return false and nothing
                // is written.
                return false;
            }
            // The value may be null when the user lacks that field; it is passed to set unchanged.
            StoreResultModel storeResult = userApi.set(userDataKey, value);
            // Only a non-null result of STORE_WRITE_OK counts as success; a null result or any
            // other status falls through to the throw below.
            if (storeResult != null && "STORE_WRITE_OK".equals(storeResult.getResult())) {
                return true;
            } else throw new ApiException(500, "Problem in storing users scope : "
                    + storeResult);
        } catch (Exception e) {
            // Every failure, including the ApiException thrown just above inside the same try, is
            // rewrapped here with code 500 and only the original message kept.
            throw new ApiException(500, e.getMessage());
        }
    }

    /**
     * Retrieve the canonical ids of the given nids, read from their stored
     * aliases in batches of MULTI_GET_KEY_SIZE keys.
     *
     * @param nids
     */
    public Map<String, List<String>> getCanonicalIds(List<String> nids)
            throws ApiException {
        Map<String, List<String>> userCanonicalIds = new HashMap<String, List<String>>();
        // The caller's list is copied, so the batching below can add padding nulls and remove
        // handled nids without changing the argument.
        List<String> nidListCopy = new CopyOnWriteArrayList<String>();
        nidListCopy.addAll(nids);

        // Each pass handles one batch of up to ten nids. For 23 nids: two full batches of 10, then
        // 3 left, padded with 7 nulls. An empty list skips the loop and returns an empty map.
        while (!nidListCopy.isEmpty()) {

            int size = nidListCopy.size();
            if (size >= MULTI_GET_KEY_SIZE) {
                // The first ten nids form a view into the copy; it is read before removeAll, which
                // changes the list under the view.
                List<String> subList = nidListCopy.subList(0, MULTI_GET_KEY_SIZE);
                userCanonicalIds.putAll(getCanonicalIdsMulti(subList.get(0), subList.get(1), subList.get(2), subList.get(3), subList.get(4),
                        subList.get(5), subList.get(6), subList.get(7), subList.get(8), subList.get(9)));
                // removeAll drops every occurrence of these nids, so a duplicate later in the list
                // is removed too; the map is keyed by nid, so its result is the same.
                nidListCopy.removeAll(subList);
            } else {
                // pad the last batch with nulls up to the batch size
                for (int i = 0; i < MULTI_GET_KEY_SIZE - size; i++) {
                    // Padding nulls fill the ten-argument call; getCanonicalIdsMulti sends an
                    // empty key for each null and leaves it out of the result map.
                    nidListCopy.add(null);
                }
                Log.d(TAG, "" + nidListCopy);
                userCanonicalIds.putAll(getCanonicalIdsMulti(nidListCopy.get(0), nidListCopy.get(1), nidListCopy.get(2), nidListCopy.get(3), nidListCopy.get(4),
                        nidListCopy.get(5), nidListCopy.get(6), nidListCopy.get(7), nidListCopy.get(8), nidListCopy.get(9)));
                // Clearing ends the loop after the short last batch.
                nidListCopy.clear();
            }
        }
        return userCanonicalIds;
    }

    /**
     * Looks up one key in an mget response and returns its value by the same rules as a single
     * get. It returns null when the response is null, the key is missing or the read was not OK.
     */
    private String getKeyValueFromMultiKeyValueModel(MultiKeyValueModel mKeyValue, String key) throws ApiException {

        String retValue = null;

        if (mKeyValue != null) {

            Map<?, ?> values = mKeyValue.getValues();
            if (values.containsKey(key)) {
                // Each entry in the response is itself a map of the key-value fields. It is turned
                // back into JSON and deserialized into a KeyValueModel, so the status check can
                // run on it.
                Map<?, ?> mValue = (Map<?, ?>) values.get(key);
                StorageKeyValueModel keyValue = new StorageKeyValueModel((KeyValueModel) ApiInvoker.deserialize(new JSONObject(mValue).toString(), "", KeyValueModel.class));
                retValue = getValueFromKeyValueModel(keyValue);
                Log.d(TAG, "Multi get Result : " + retValue);
            }

        }

        return retValue;
    }

    /**
     * Fetches the alias lists of up to ten nids in one request and returns a map from each
     * non-null nid to the canonical ids derived from its aliases.
     */
    private Map<String, List<String>> getCanonicalIdsMulti(String nid1, String nid2, String nid3,
                                                           String nid4, String nid5, String nid6, String nid7,
                                                           String nid8, String nid9, String nid10) throws
            ApiException {
        Map<String, List<String>> userCanonicalIds = new HashMap<String, List<String>>();
        // Each key is the nid's user-data key plus "." and the aliases attribute name; a null nid
        // becomes an empty key, so the mget still receives ten arguments.
        String userDataAliasKey1 = nid1 == null ? "" : UserKey.getUserDataKeyFromUserNid(nid1) + "." + SocialUserAttribute.USER_ALIASES.getName();
        String userDataAliasKey2 = nid2 == null ? "" : UserKey.getUserDataKeyFromUserNid(nid2) + "." + SocialUserAttribute.USER_ALIASES.getName();
        String userDataAliasKey3 = nid3 == null ? "" : UserKey.getUserDataKeyFromUserNid(nid3) + "." + SocialUserAttribute.USER_ALIASES.getName();
        String userDataAliasKey4 = nid4 == null ? "" : UserKey.getUserDataKeyFromUserNid(nid4) + "." + SocialUserAttribute.USER_ALIASES.getName();
        String userDataAliasKey5 = nid5 == null ? "" : UserKey.getUserDataKeyFromUserNid(nid5) + "." + SocialUserAttribute.USER_ALIASES.getName();
        String userDataAliasKey6 = nid6 == null ? "" : UserKey.getUserDataKeyFromUserNid(nid6) + "." + SocialUserAttribute.USER_ALIASES.getName();
        String userDataAliasKey7 = nid7 == null ? "" : UserKey.getUserDataKeyFromUserNid(nid7) + "." + SocialUserAttribute.USER_ALIASES.getName();
        String userDataAliasKey8 = nid8 == null ? "" : UserKey.getUserDataKeyFromUserNid(nid8) + "." + SocialUserAttribute.USER_ALIASES.getName();
        String userDataAliasKey9 = nid9 == null ? "" : UserKey.getUserDataKeyFromUserNid(nid9) + "." + SocialUserAttribute.USER_ALIASES.getName();
        String userDataAliasKey10 = nid10 == null ? "" : UserKey.getUserDataKeyFromUserNid(nid10) + "." + SocialUserAttribute.USER_ALIASES.getName();

        // Get the stored aliases of all given nids in one call.
        MultiKeyValueModel mgetResult = userApi.mget(userDataAliasKey1, userDataAliasKey2, userDataAliasKey3, userDataAliasKey4, userDataAliasKey5, userDataAliasKey6, userDataAliasKey7, userDataAliasKey8, userDataAliasKey9, userDataAliasKey10);

        // Each non-null nid gets an entry even if its alias value is missing. What it maps to then
        // depends on how DuckTypeConvertor and UserKey handle a null value.
        if (nid1 != null) {
            String value1 = getKeyValueFromMultiKeyValueModel(mgetResult, userDataAliasKey1);
            // The stored alias value is a string form of a list; DuckTypeConvertor turns it back
            // into a list before canonical ids are taken from it.
            List<String> listValues1 = (List<String>) DuckTypeConvertor.valueOf(value1);
            userCanonicalIds.put(nid1, UserKey.getCanonicalIdsFromAliases(listValues1));
        }
        if (nid2 != null) {
            String value2 = getKeyValueFromMultiKeyValueModel(mgetResult, userDataAliasKey2);
            List<String> listValues2 = (List<String>) DuckTypeConvertor.valueOf(value2);
            userCanonicalIds.put(nid2, UserKey.getCanonicalIdsFromAliases(listValues2));
        }
        if (nid3 != null) {
            String value3 = getKeyValueFromMultiKeyValueModel(mgetResult, userDataAliasKey3);
            List<String> listValues3 = (List<String>) DuckTypeConvertor.valueOf(value3);
            userCanonicalIds.put(nid3, UserKey.getCanonicalIdsFromAliases(listValues3));
        }
        if (nid4 != null) {
            String value4 = getKeyValueFromMultiKeyValueModel(mgetResult, userDataAliasKey4);
            List<String> listValues4 = (List<String>) DuckTypeConvertor.valueOf(value4);
            userCanonicalIds.put(nid4, UserKey.getCanonicalIdsFromAliases(listValues4));
        }
        if (nid5 != null) {
            String value5 = getKeyValueFromMultiKeyValueModel(mgetResult, userDataAliasKey5);
            List<String> listValues5 = (List<String>) DuckTypeConvertor.valueOf(value5);
            userCanonicalIds.put(nid5, UserKey.getCanonicalIdsFromAliases(listValues5));
        }
        if (nid6 != null) {
            String value6 = getKeyValueFromMultiKeyValueModel(mgetResult, userDataAliasKey6);
            List<String> listValues6 = (List<String>) DuckTypeConvertor.valueOf(value6);
            userCanonicalIds.put(nid6, UserKey.getCanonicalIdsFromAliases(listValues6));
        }
        if (nid7 != null) {
            String value7 = getKeyValueFromMultiKeyValueModel(mgetResult, userDataAliasKey7);
            List<String> listValues7 = (List<String>) DuckTypeConvertor.valueOf(value7);
            userCanonicalIds.put(nid7, UserKey.getCanonicalIdsFromAliases(listValues7));
        }
        if (nid8 != null) {
            String value8 = getKeyValueFromMultiKeyValueModel(mgetResult, userDataAliasKey8);
            List<String> listValues8 = (List<String>) DuckTypeConvertor.valueOf(value8);
            userCanonicalIds.put(nid8, UserKey.getCanonicalIdsFromAliases(listValues8));
        }
        if (nid9 != null) {
            String value9 = getKeyValueFromMultiKeyValueModel(mgetResult, userDataAliasKey9);
            List<String> listValues9 = (List<String>) DuckTypeConvertor.valueOf(value9);
            userCanonicalIds.put(nid9, UserKey.getCanonicalIdsFromAliases(listValues9));
        }
        if (nid10 != null) {
            String value10 = getKeyValueFromMultiKeyValueModel(mgetResult, userDataAliasKey10);
            List<String> listValues10 = (List<String>) DuckTypeConvertor.valueOf(value10);
            userCanonicalIds.put(nid10, UserKey.getCanonicalIdsFromAliases(listValues10));
        }

        Log.d(TAG, "" + userCanonicalIds);
        return userCanonicalIds;
    }

    /**
     * Runs the batched lookup with a one-element list and returns that nid's entry. A null nid
     * makes every key empty, so the map has no entry and null is returned.
     */
    @Deprecated
    public List<String> getCanonicalIds(String nid)
            throws ApiException {
        List<String> nidAsList = new ArrayList<String>();
        nidAsList.add(nid);
        Map<String, List<String>> mappedCanonicalIds = getCanonicalIds(nidAsList);
        return mappedCanonicalIds.get(nid);
    }

    @Deprecated
    public void storeFriendIds(String nid, List<String> friendIds)
            throws ApiException {

        String userDatakey = UserKey.getUserDataKeyFromUserNid(nid);
        // The friend ids are stored as one string built by DuckTypeConvertor; getFriendIds reads
        // that string back with the same converter.
        String strFriendList = DuckTypeConvertor.valueOf(friendIds);
        StoreResultModel storeResult = userApi.set(userDatakey + "."
                + SocialUserAttribute.USER_FRIENDS.toString(), strFriendList);
        // Any status other than STORE_WRITE_OK raises code 700; a null result would fail here with
        // a NullPointerException.
        if (!storeResult.getResult().equals("STORE_WRITE_OK")) {
            throw new ApiException(STORE_WRITE_FAILED, "Store Write failed");
        }
    }

    /**
     * Retrieve users friend ids.
     */
    @Deprecated
    public List<String> getFriendIds(String nid)
            throws ApiException {
        // The friends entry sits under the user's data key plus "." and the friends attribute
        // name.
        String userDatakey = UserKey.getUserDataKeyFromUserNid(nid);
        StorageKeyValueModel keyValue = new StorageKeyValueModel(userApi.get(
                userDatakey + "." + SocialUserAttribute.USER_FRIENDS.getName()));
        String strFriends = getValueFromKeyValueModel(keyValue);
        // A missing or failed read gives a null string, which is passed straight to the converter.
        return (List<String>) DuckTypeConvertor.valueOf(strFriends);
    }

    // Retrieve the attribute value of a user from her user store using user
    // data key
    @Deprecated
    private String getAttributeValueFromUserStore(String nid, SocialUserAttribute
            attribute,
                                                  List<SocialUserAttribute> listAttribute)
            throws ApiException {
        String valueFromKeyValueModel = null;

        // Attributes the caller did not request are never fetched and come back as null, so each
        // requested attribute costs one separate get call.
        if (listAttribute.contains(attribute)) {
            String userDatakey = UserKey.getUserDataKeyFromUserNid(nid);
            StorageKeyValueModel keyValue = new StorageKeyValueModel(userApi.get(
                    userDatakey + "." + attribute.getName()));
            valueFromKeyValueModel = getValueFromKeyValueModel(keyValue);
        }
        return valueFromKeyValueModel;
    }

    /**
     * Retrieve a SocialUser object from the User DB with the attribute
     * list.
     */
    @Deprecated
    public SocialUser getUserWithAttributes(String nid, List<SocialUserAttribute> attributes)
            throws ApiException {
        // fetch and retrieve required attributes
        String fname = getAttributeValueFromUserStore(nid, SocialUserAttribute
                .USER_FNAME, attributes);
        // Every attribute goes through the same check against the requested list, so an
        // unrequested field stays null in the user built below.
        String lname = getAttributeValueFromUserStore(nid, SocialUserAttribute
                .USER_LNAME, attributes);
        String mname = getAttributeValueFromUserStore(nid, SocialUserAttribute
                .USER_MNAME, attributes);
        String nickName = getAttributeValueFromUserStore(nid,
                SocialUserAttribute.USER_NICK, attributes);
        String email = getAttributeValueFromUserStore(nid, SocialUserAttribute
                .USER_EMAIL, attributes);
        String gender = getAttributeValueFromUserStore(nid, SocialUserAttribute
                .USER_GENDER, attributes);

        // Friends and tokens are stored as string forms of lists and are converted after the
        // fetch; the other attributes stay plain strings.
        String strFriends = getAttributeValueFromUserStore(nid,
                SocialUserAttribute.USER_FRIENDS, attributes);
        String strToken = getAttributeValueFromUserStore(nid,
                SocialUserAttribute.USER_TOKEN, attributes);
        String birthdate = getAttributeValueFromUserStore(nid, SocialUserAttribute
                .USER_BIRTHDATE, attributes);
        String imageUrl = getAttributeValueFromUserStore(nid,
                SocialUserAttribute.USER_IMAGE_URL, attributes);

        // convert to real object types
        List<String> listFriends = (List<String>) DuckTypeConvertor
                .valueOf(strFriends);
        // Both converted lists may be whatever DuckTypeConvertor returns for a null string when
        // those attributes were not requested or not found.
        List<String> listTokens = (List<String>) DuckTypeConvertor
                .valueOf(strToken);

        // The values are collected into an attribute map keyed by SocialUserAttribute; the final
        // argument is passed as null.
        Map<SocialUserAttribute, Object> userAttributes = UserStorageUtil
                .createMapFromValues(nid, fname, mname, lname, nickName,
                        email, listFriends, birthdate, gender, listTokens,
                        imageUrl, null);

        // The returned user is built from that map, so its fields match exactly the attributes
        // fetched above.
        return UserStorageUtil.createUserFromAttributes(userAttributes);
    }

}
