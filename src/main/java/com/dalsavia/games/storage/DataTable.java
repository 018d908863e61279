package com.dalsavia.games.storage;

/**
 * The tables of the local database; each constant's name is the table name.
 */
public enum DataTable {
	/**
	 * Renaming a constant renames its table; rows stay under the old name.
	 */
	USER,
	USER_GAME,
	GAME_COMMON,
	STATS,
	FRIENDS;
}
