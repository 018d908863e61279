package com.dalsavia.games.social.util;

import java.util.List;

/**
 * Tokens are stored as "<networkId>|<appId>|<token>", the format built by getFormattedToken.
 */
public class UserTokens {
	private static final String TOKEN_SEPARATOR = "|"; // used for network ID and key separation 
	private static final String TOKEN_SEPARATOR_REGEX = "\\|";
	
	/**
	 * gets the user specific token for a network
	 * @param tokens - tokens
	 * @param networkId - network id
	 * @param appId - application id
	 * @return - token
	 */
	public static String getToken(List<String> tokens, String networkId, String appId) {
		for (String token : tokens) {
			// Limit 3 keeps any "|" inside the token in the last part. A stored token without "|"
			// throws on parts[1], the first match wins, and the method returns null if none match.
			String[] parts = token.split(TOKEN_SEPARATOR_REGEX, 3);
			if (parts[0].equals(networkId) && parts[1].equals(appId)){
				StringBuilder tokenSuffix = new StringBuilder();
				for (int i=2; i<parts.length; i++) {
					tokenSuffix.append(parts[i]);
				}
				return tokenSuffix.toString();
			}
		}
		return null;
	}
	
	/**
	 * formats the user token
	 * @param token - user token
	 * @param networkId - network id
	 * @param appId - application id
	 * @return - formatted user token
	 */
	public static String getFormattedToken(String token, String networkId, String appId) {
		return networkId + TOKEN_SEPARATOR + appId + TOKEN_SEPARATOR + token;		
	}
}
