package com.dalsavia.games.social.util;

import com.dalsavia.games.social.SocialUserAttribute;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * class for User key computation
 *
 */
public class UserKey {
	
	/**
	 * A user network id has the form "<networkId>|<userId>", for example "BSB|42". Splitting needs
	 * the escaped form because split takes a regex.
	 */
	private static final String NETWORK_KEY_SEPARATOR = "|"; // used for network ID and key separation 
	private static final String NETWORK_KEY_SEPARATOR_REGEX = "\\|";
	private static final String USER_STORAGE_KEY_PREFIX = "U_";
	private static final String SUBKEY_SEPARATOR = ".";
	private static final String SUBKEY_SEPARATOR_REGEX = "\\.";
	private static final String CANONICAL_NETWORK_ID = "BSB";
	
	/**
	 * gets the user id from the user network ID
	 * @param userNid - user network id
	 * @return - user id
	 */
	public static String getUserIdFromUserNid(String userNid) {
		// A Nid without "|" throws ArrayIndexOutOfBoundsException. Text after a second "|" is
		// dropped.
		return userNid.split(NETWORK_KEY_SEPARATOR_REGEX)[1];
	}
	
	/**
	 * gets the network id from the user network id
	 * @param userNid - user network id
	 * @return - network id
	 */
	public static String getNetworkIdFromUserNid(String userNid) {
		return userNid.split(NETWORK_KEY_SEPARATOR_REGEX)[0];
	}
	
	/**
	 * gets the user network ID from the user id and network id
	 * @param userId - user id
	 * @param networkId - network id
	 * @return - user network ID
	 */
	public static String getUserNidFromUserId(String userId, String networkId) {
		return networkId + NETWORK_KEY_SEPARATOR + userId;
	}
	
	/**
	 * gets the user data key from the user network id
	 * @param userNid = user network id
	 * @return - user data key - key in the user data store
	 */
	public static String getUserDataKeyFromUserNid(String userNid) {
		// "BSB|42" becomes "U_BSB|42".
		return USER_STORAGE_KEY_PREFIX + userNid;
	}
	
	/**
	 * get whether a userKey belongs to a network or not
	 * @param userKey - user Network Id
	 * @param networkId - network id
	 * @return true if the user belongs to the network. false otherwise
	 */
	public static boolean isUserKeyBelongsTo(String userKey, String networkId) {
		if (userKey == null) {
			return false;
		}
		// This is a prefix match, so a key belongs to every network id it starts with.
		return userKey.startsWith(networkId);
	}
	
	/**
	 * gets the user key from social user aliases
	 * @param aliases
	 * @param networkId
	 * @return
	 */
	public static String getUserNidFromAliases(List<String> aliases, String networkId) {
		if (aliases == null || aliases.isEmpty()) return null;
		String userKey = null;
		// When several aliases match, the last one wins.
		for (String netId : aliases) {
			if (netId != null && netId.startsWith(networkId))
				userKey = netId;
		}
		
		return userKey;
	}
	
	/**
	 * Get all the user canonical IDs from the aliases
	 * @param aliases
	 * @return
	 */
	public static List<String> getCanonicalIdsFromAliases(List<String> aliases) {
		List<String> canonicalIds = new ArrayList<String>();
		if (aliases == null || aliases.isEmpty()) return canonicalIds;
		
		for (String netId : aliases) {
			if (netId != null && netId.startsWith(CANONICAL_NETWORK_ID))
				canonicalIds.add(netId);
		}
		
		return canonicalIds;
	}
	
	/**
	 * gets the user network id from user data key
	 * @param userDataKey - user data key
	 * @return - user network id string from the key
	 */
	public static String getUserNidFromUserDataKey(String userDataKey) {
		if (StringUtils.isBlank(userDataKey)) {
			return null;
		}
		// The key must contain "U_". For example, "U_BSB|42.NAME" gives "BSB|42.NAME" here, and
		// "BSB|42" after the next split.
		String userNid = userDataKey.split(USER_STORAGE_KEY_PREFIX)[1];

		// This will fetch the first part if subkey is separated by dot
		userNid = userNid.split(SUBKEY_SEPARATOR_REGEX)[0];

		return userNid;
	}
	
	/**
	 * Get the storage key for the SocialUserAttribute
	 * @param userNid
	 * @param attribute
	 * @return
	 */
	public static String keyOf(String userNid, SocialUserAttribute attribute) {
		if (StringUtils.isBlank(userNid) || attribute == null) {
			return null;
		}

		// Key format: prefix, user network id, separator, attribute
		StringBuilder k = new StringBuilder(USER_STORAGE_KEY_PREFIX)
				.append(userNid) // user id
				.append(SUBKEY_SEPARATOR)
				.append(attribute.toString()); // attribute

		return k.toString();
	}

	/**
	 * Determine if the key is ours?
	 * @return
	 */
	public static boolean isUserStorageKey(String key) {
		if (key == null || "".equals(key)) {
			return false;
		}
		return key.startsWith(USER_STORAGE_KEY_PREFIX);
	}
	
	public static String userIdOf(String key) {
		String userId = null;
		if (isUserStorageKey(key)) {
			String[] parts = key.substring(USER_STORAGE_KEY_PREFIX.length()).split(SUBKEY_SEPARATOR_REGEX);
			// A user id comes back only when exactly one dot follows the prefix. "U_BSB|42.X"
			// gives "BSB|42", while "U_BSB|42" gives null.
			if (parts!=null && parts.length==2) {
				userId = parts[0];
			}
		}
		return userId;
	}
}
