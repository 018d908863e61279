package com.dalsavia.games.storage;

/**
 * Columns of the local key/value tables, as named in the CREATE TABLE queries of {@link Query}.
 */
public enum LocalStorageColumns {
	/**
	 * Each name must match the column in Query's CREATE TABLE statement.
	 */
	LS_COL_KEY("key"),
	LS_COL_VALUE("value"),
	LS_COL_IS_DIRTY("is_dirty"),
	LS_COL_IS_ENCYPT("is_encrypt");

	private String name = null;

	private LocalStorageColumns(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return this.name;
	}
}
