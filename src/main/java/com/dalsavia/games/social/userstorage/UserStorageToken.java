/*
 * Merges new per-user token lists into the lists already kept in remote user storage and writes
 * the merged lists back. storeTokens reads the current lists for all given nids through
 * getStoredTokensMulti, merges each one with mergeTokenLists, and writes the changed ones through
 * storeOntoServerMulti. Both bulk helpers pad their nid list with nulls to a multiple of ten and
 * make one mget or mset call per batch of ten key slots, with null keys in the unused slots. Each
 * nid maps to its user data key from UserKey plus "." and the USER_TOKEN attribute name, and
 * DuckTypeConvertor turns lists into stored strings and back. The single UserApi is pointed at the
 * base path in the constructor and shared by every call.
 */
package com.dalsavia.games.social.userstorage;

import com.dalsavia.games.client.UserApi;
import com.dalsavia.games.client.model.KeyValueModel;
import com.dalsavia.games.client.model.MultiKeyValueModel;
import com.dalsavia.games.social.SocialUserAttribute;
import com.dalsavia.games.social.util.Logger;
import com.dalsavia.games.social.util.UserKey;
import com.dalsavia.games.util.ducktype.DuckTypeConvertor;
import com.wordnik.swagger.ApiException;
import com.wordnik.swagger.ApiInvoker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class UserStorageToken {
    private static final String TAG = "USERSTORAGETOKEN";
    /**
     * The mget and mset calls below take exactly ten key slots, written out by hand, so this must
     * stay ten unless those calls change with it.
     */
    private static final int MULTI_GET_KEY_SIZE = 10;

    /**
     * Set up once in the constructor and used by every read and write, so all calls go to the same
     * base path.
     */
    private UserApi mUserApi = null;

    public UserStorageToken(String basePath) {
        mUserApi = new UserApi();
        mUserApi.setBasePath(basePath);
    }

    /**
     * Returns the stored string only when the read status is STORE_READ_OK and a byte value is
     * present; a missing model, any other status or a null value all give null, so callers cannot
     * tell "not stored" from "read failed".
     */
    private String getValueFromKeyValueModel(StorageKeyValueModel keyValue) {
        return keyValue != null
            && "STORE_READ_OK".equals(keyValue.getResult())
            && keyValue.getBytevalue() != null
            ? keyValue.getBytevalue() : null;
    }

    // Merge token lists keyed on the first two '|' separated fields; tokens of list2 win
    @SuppressWarnings("unchecked")
    private List<String> mergeTokenLists(List<String> list1, List<String> list2) {
        // Keys are the first two fields, so stored "a|b|old" and new "a|b|new" share the key "a|b"
        // and only "a|b|new" survives; tokens whose first two fields differ are kept side by side,
        // and null tokens are dropped.
        Map<String, String> tokenMap = new HashMap<String, String>();
        for(String token: list1) {
            if(token != null) {
                // Each non-null token must split into at least two fields, or reading
                // tokenSplit[1] throws; "a|" splits to one field because split drops trailing
                // empty strings.
                String tokenSplit[] = token.split("\\|");
                tokenMap.put(tokenSplit[0] + "|" + tokenSplit[1], token);
            }
        }
        for(String token: list2) {
            if(token != null) {
                String tokenSplit[] = token.split("\\|");
                tokenMap.put(tokenSplit[0] + "|" + tokenSplit[1], token);
            }
        }
        // The result follows HashMap order, not the order of either input list.
        Collection<String> updatedTokenValues = tokenMap.values();
        return new ArrayList<String> (
                updatedTokenValues);
    }

    // Store NIDs & their tokens
    private void storeOntoServerMulti(Map<String, List<String>> mapNidTokens)
            throws ApiException {
        // Nothing to write, so no server call is made.
        if(mapNidTokens == null || mapNidTokens.size() == 0){
            return;
        }

        // A working copy of the nids, so each batch can be removed as it is written without
        // touching the caller's map.
        List<String> nidListCopy = new CopyOnWriteArrayList<String>();
        nidListCopy.addAll(mapNidTokens.keySet());
        int size = nidListCopy.size();

        // Pad with nulls so the list splits into full batches
        if(size % MULTI_GET_KEY_SIZE != 0) {
            int totalBatch = size / MULTI_GET_KEY_SIZE;
            // With 23 nids, totalBatch is 2 and remianingNumber is 30 - 23 = 7, so seven nulls
            // make the list 30 long and it splits into three batches.
            int remianingNumber = ((totalBatch + 1) * MULTI_GET_KEY_SIZE) - size;
            for (int i = 0; i < remianingNumber; i++) {
                nidListCopy.add(null);
            }
        }

        // Each pass takes the first ten entries, writes them and removes them; since the length is
        // a multiple of ten, subList(0, 10) always has ten entries and the loop ends when the list
        // is empty.
        while (!nidListCopy.isEmpty()) {
            List<String> subList = nidListCopy.subList(0, MULTI_GET_KEY_SIZE);

            // The token list is turned into its stored string form here; a padding slot gets a
            // null key and a null value.
            String value1 = subList.get(0) == null ? null :
                DuckTypeConvertor.valueOf(mapNidTokens.get(subList.get(0)));
            String key1 = subList.get(0) == null ? null : UserKey.getUserDataKeyFromUserNid(subList.get(0));
            // Built the same way as in getStoredTokensMulti, so writes land under the key that
            // reads look up.
            key1 = key1 == null ? null : key1 + "." +
                SocialUserAttribute.USER_TOKEN.getName();
            String value2 = subList.get(1) == null ? null :
                DuckTypeConvertor.valueOf(mapNidTokens.get(subList.get(1)));
            String key2 = subList.get(1) == null ? null : UserKey.getUserDataKeyFromUserNid(subList.get(1));
            key2 = key2 == null ? null : key2 + "." +
                SocialUserAttribute.USER_TOKEN.getName();
            String value3 = subList.get(2) == null ? null :
                DuckTypeConvertor.valueOf(mapNidTokens.get(subList.get(2)));
            String key3 = subList.get(2) == null ? null : UserKey.getUserDataKeyFromUserNid(subList.get(2));
            key3 = key3 == null ? null : key3 + "." +
                SocialUserAttribute.USER_TOKEN.getName();
            String value4 = subList.get(3) == null ? null :
                DuckTypeConvertor.valueOf(mapNidTokens.get(subList.get(3)));
            String key4 = subList.get(3) == null ? null : UserKey.getUserDataKeyFromUserNid(subList.get(3));
            key4 = key4 == null ? null : key4 + "." +
                SocialUserAttribute.USER_TOKEN.getName();
            String value5 = subList.get(4) == null ? null :
                DuckTypeConvertor.valueOf(mapNidTokens.get(subList.get(4)));
            String key5 = subList.get(4) == null ? null : UserKey.getUserDataKeyFromUserNid(subList.get(4));
            key5 = key5 == null ? null : key5 + "." +
                SocialUserAttribute.USER_TOKEN.getName();
            String value6 = subList.get(5) == null ? null :
                DuckTypeConvertor.valueOf(mapNidTokens.get(subList.get(5)));
            String key6 = subList.get(5) == null ? null : UserKey.getUserDataKeyFromUserNid(subList.get(5));
            key6 = key6 == null ? null : key6 + "." +
                SocialUserAttribute.USER_TOKEN.getName();
            String value7 = subList.get(6) == null ? null :
                DuckTypeConvertor.valueOf(mapNidTokens.get(subList.get(6)));
            String key7 = subList.get(6) == null ? null : UserKey.getUserDataKeyFromUserNid(subList.get(6));
            key7 = key7 == null ? null : key7 + "." +
                SocialUserAttribute.USER_TOKEN.getName();
            String value8 = subList.get(7) == null ? null :
                DuckTypeConvertor.valueOf(mapNidTokens.get(subList.get(7)));
            String key8 = subList.get(7) == null ? null : UserKey.getUserDataKeyFromUserNid(subList.get(7));
            key8 = key8 == null ? null : key8 + "." +
                SocialUserAttribute.USER_TOKEN.getName();
            String value9 = subList.get(8) == null ? null :
                DuckTypeConvertor.valueOf(mapNidTokens.get(subList.get(8)));
            String key9 = subList.get(8) == null ? null : UserKey.getUserDataKeyFromUserNid(subList.get(8));
            key9 = key9 == null ? null : key9 + "." +
                SocialUserAttribute.USER_TOKEN.getName();
            String value10 = subList.get(9) == null ? null :
                DuckTypeConvertor.valueOf(mapNidTokens.get(subList.get(9)));
            String key10 = subList.get(9) == null ? null : UserKey.getUserDataKeyFromUserNid(subList.get(9));
            key10 = key10 == null ? null : key10 + "." +
                SocialUserAttribute.USER_TOKEN.getName();

            // One write per batch of ten; padded slots send null key/value pairs.
            mUserApi.mset(
                key1, value1,
                key2, value2,
                key3, value3,
                key4, value4,
                key5, value5,
                key6, value6,
                key7, value7,
                key8, value8,
                key9, value9,
                key10, value10);
            // Remove the keys which are already stored onto server from nidListCopy
            nidListCopy.removeAll(subList);
        }
    }

    // Fetch KeyValueModel from MultiKeyValueModel using key
    private String getKeyValueFromMultiKeyValueModel(
            MultiKeyValueModel mKeyValue,
            String key) throws ApiException {
        // Stays null when the response is null, when it has no entry for the key, or when that
        // entry did not read OK.
        String result = null;
        if(mKeyValue != null) {
            Map<?, ?> values = mKeyValue.getValues();
            if(values.containsKey(key)) {
                @SuppressWarnings("unchecked")
                Map<String, Object> mValue = (Map<String, Object>) values.get(key);
                // The entry arrives as a generic map, so it is serialised back to JSON and
                // deserialised as a KeyValueModel before it is wrapped and checked.
                StorageKeyValueModel keyValue =
                    new StorageKeyValueModel((KeyValueModel) ApiInvoker.deserialize(
                        new JSONObject(mValue).toString(), "",
                        KeyValueModel.class));
                result = getValueFromKeyValueModel(keyValue);
            }
        }
        return result;
    }

    // Get token of NIDs from server
    private Map<String, List<String>> getStoredTokensMulti(List<String> listNids)
            throws ApiException {
        // Keyed by the caller's nid, not by the storage key.
        Map<String, List<String>> mapStoredTokens = new HashMap<String, List<String>>();
        List<String> nidListCopy = new CopyOnWriteArrayList<String>();
        nidListCopy.addAll(listNids);
        int size = nidListCopy.size();
        // Pad with nulls so the list splits into full batches
        if(size % MULTI_GET_KEY_SIZE != 0) {
            int totalBatch = size / MULTI_GET_KEY_SIZE;
            // Same padding as in storeOntoServerMulti; for example 10 nids need no padding and
            // make one batch, and an empty list skips the loop and returns an empty map.
            int remianingNumber = ((totalBatch + 1) * MULTI_GET_KEY_SIZE) - size;
            for (int i = 0; i < remianingNumber; i++) {
                nidListCopy.add(null);
            }
        }
        while (!nidListCopy.isEmpty()) {
            List<String> subList = nidListCopy.subList(0, MULTI_GET_KEY_SIZE);
            String key1 = subList.get(0) == null ?
                    null : UserKey.getUserDataKeyFromUserNid(subList.get(0));
            key1 = key1 == null ? null :
                key1 + "." + SocialUserAttribute.USER_TOKEN.getName();
            String key2 = subList.get(1) == null ?
                    null : UserKey.getUserDataKeyFromUserNid(subList.get(1));
            key2 = key2 == null ? null :
                key2 + "." + SocialUserAttribute.USER_TOKEN.getName();
            String key3 = subList.get(2) == null ?
                    null : UserKey.getUserDataKeyFromUserNid(subList.get(2));
            key3 = key3 == null ? null :
                key3 + "." + SocialUserAttribute.USER_TOKEN.getName();
            String key4 = subList.get(3) == null ?
                    null : UserKey.getUserDataKeyFromUserNid(subList.get(3));
            key4 = key4 == null ? null :
                key4 + "." + SocialUserAttribute.USER_TOKEN.getName();
            String key5 = subList.get(4) == null ?
                    null : UserKey.getUserDataKeyFromUserNid(subList.get(4));
            key5 = key5 == null ? null :
                key5 + "." + SocialUserAttribute.USER_TOKEN.getName();
            String key6 = subList.get(5) == null ?
                    null : UserKey.getUserDataKeyFromUserNid(subList.get(5));
            key6 = key6 == null ? null :
                key6 + "." + SocialUserAttribute.USER_TOKEN.getName();
            String key7 = subList.get(6) == null ?
                    null : UserKey.getUserDataKeyFromUserNid(subList.get(6));
            key7 = key7 == null ? null :
                key7 + "." + SocialUserAttribute.USER_TOKEN.getName();
            String key8 = subList.get(7) == null ?
                    null : UserKey.getUserDataKeyFromUserNid(subList.get(7));
            key8 = key8 == null ? null :
                key8 + "." + SocialUserAttribute.USER_TOKEN.getName();
            String key9 = subList.get(8) == null ?
                    null : UserKey.getUserDataKeyFromUserNid(subList.get(8));
            key9 = key9 == null ? null :
                key9 + "." + SocialUserAttribute.USER_TOKEN.getName();
            String key10 = subList.get(9) == null ?
                    null : UserKey.getUserDataKeyFromUserNid(subList.get(9));
            key10 = key10 == null ? null :
                key10 + "." + SocialUserAttribute.USER_TOKEN.getName();

            // One read per batch of ten keys, with null keys in padded slots.
            MultiKeyValueModel mgetResult =
                    mUserApi.mget(
                        key1, key2, key3, key4, key5,
                        key6, key7, key8, key9, key10);

            // Only slots holding a real key are looked at; the entry is added whatever the read
            // gave back, and storeTokens treats a null or empty list as nothing stored.
            if (key1 != null) {
                String value = this.getKeyValueFromMultiKeyValueModel(mgetResult, key1);
                @SuppressWarnings("unchecked")
                List<String> listValues = (List<String>)
                    DuckTypeConvertor.valueOf(value);
                // Slot position ties each key back to its nid, so keyN must stay paired with
                // subList.get(N - 1).
                mapStoredTokens.put(subList.get(0), listValues);
            }
            if (key2 != null) {
                String value = this.getKeyValueFromMultiKeyValueModel(mgetResult, key2);
                @SuppressWarnings("unchecked")
                List<String> listValues = (List<String>)
                    DuckTypeConvertor.valueOf(value);
                mapStoredTokens.put(subList.get(1), listValues);
            }
            if (key3 != null) {
                String value = this.getKeyValueFromMultiKeyValueModel(mgetResult, key3);
                @SuppressWarnings("unchecked")
                List<String> listValues = (List<String>)
                    DuckTypeConvertor.valueOf(value);
                mapStoredTokens.put(subList.get(2), listValues);
            }
            if (key4 != null) {
                String value = this.getKeyValueFromMultiKeyValueModel(mgetResult, key4);
                @SuppressWarnings("unchecked")
                List<String> listValues = (List<String>)
                    DuckTypeConvertor.valueOf(value);
                mapStoredTokens.put(subList.get(3), listValues);
            }
            if (key5 != null) {
                String value = this.getKeyValueFromMultiKeyValueModel(mgetResult, key5);
                @SuppressWarnings("unchecked")
                List<String> listValues = (List<String>)
                    DuckTypeConvertor.valueOf(value);
                mapStoredTokens.put(subList.get(4), listValues);
            }
            if (key6 != null) {
                String value = this.getKeyValueFromMultiKeyValueModel(mgetResult, key6);
                @SuppressWarnings("unchecked")
                List<String> listValues = (List<String>)
                    DuckTypeConvertor.valueOf(value);
                mapStoredTokens.put(subList.get(5), listValues);
            }
            if (key7 != null) {
                String value = this.getKeyValueFromMultiKeyValueModel(mgetResult, key7);
                @SuppressWarnings("unchecked")
                List<String> listValues = (List<String>)
                    DuckTypeConvertor.valueOf(value);
                mapStoredTokens.put(subList.get(6), listValues);
            }
            if (key8 != null) {
                String value = this.getKeyValueFromMultiKeyValueModel(mgetResult, key8);
                @SuppressWarnings("unchecked")
                List<String> listValues = (List<String>)
                    DuckTypeConvertor.valueOf(value);
                mapStoredTokens.put(subList.get(7), listValues);
            }
            if (key9 != null) {
                String value = this.getKeyValueFromMultiKeyValueModel(mgetResult, key9);
                @SuppressWarnings("unchecked")
                List<String> listValues = (List<String>)
                    DuckTypeConvertor.valueOf(value);
                mapStoredTokens.put(subList.get(8), listValues);
            }
            if (key10 != null) {
                String value = this.getKeyValueFromMultiKeyValueModel(mgetResult, key10);
                @SuppressWarnings("unchecked")
                List<String> listValues = (List<String>)
                    DuckTypeConvertor.valueOf(value);
                mapStoredTokens.put(subList.get(9), listValues);
            }
            // Remove the keys which are already fetched from server from nidListCopy
            nidListCopy.removeAll(subList);
        }
        Logger.logi(TAG, "=> " + mapStoredTokens.toString());
        return mapStoredTokens;
    }

    // Store the given tokens of NIDs
    public void storeTokens(Map<String, List<String>> mapNidToken)
            throws ApiException {
        // mapNidToken must not be null, since toString is called on it before anything else.
        Logger.logi(TAG, "=> " + mapNidToken.toString());
        // Get NIDs list
        List<String> listNids = new ArrayList<String>();
        listNids.addAll(mapNidToken.keySet());
        // Get token of corresponding NID of new tokens from server
        Map<String, List<String>> mapNidStoredTokens = getStoredTokensMulti(listNids);
        // Updated token to store onto server
        Map<String, List<String>> mapNidUpdatedTokens =
                new HashMap<String, List<String>>();

        // Merge tokens of NIDs which already store and the new tokens
        for(String nid: mapNidStoredTokens.keySet()) {
            // The loop runs over the nids the read returned, so a nid is written only if
            // getStoredTokensMulti made an entry for it.
            List<String> listNewTokens = mapNidToken.get(nid);
            List<String> listStoredTokens = mapNidStoredTokens.get(nid);
            // A nid with a null or empty new list is skipped and its stored list stays as it is on
            // the server.
            if(listNewTokens != null && listNewTokens.size() > 0) {
                if(listStoredTokens != null && listStoredTokens.size() > 0) {
                    List<String> listUpdatedTokens =
                            mergeTokenLists(listStoredTokens, listNewTokens);
                    // For example, stored ["a|b|old", "c|d|x"] with new ["a|b|new"] gives
                    // "a|b|new" and "c|d|x", in HashMap order.
                    mapNidUpdatedTokens.put(nid, listUpdatedTokens);
                }
                else {
                    // Nothing stored yet, so the new list is written as given, without merging;
                    // duplicate or null tokens in it are kept.
                    mapNidUpdatedTokens.put(nid, listNewTokens);
                }
            }
        }
        // Store the NIDs which have new tokens w/ updated tokens
        storeOntoServerMulti(mapNidUpdatedTokens);
    }
}
