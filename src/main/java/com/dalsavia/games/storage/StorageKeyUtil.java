/*
 * Joins the prefix, game id and key with no escaping; for example, game 42 and key score give
 * G_42.score.
 */
package com.dalsavia.games.storage;

public class StorageKeyUtil {

	private static final String GAME_COMMON_KEY_PREFIX = "G_";
	private static final String SUBKEY_SEPARATOR = ".";

	/**
	 * Full key of a game-wide value: "G_<gameId>.<key>".
	 */
	public static String getGameCommonStorageKey(String gameId, String key) {
		return GAME_COMMON_KEY_PREFIX + gameId + SUBKEY_SEPARATOR + key;
	}
}
