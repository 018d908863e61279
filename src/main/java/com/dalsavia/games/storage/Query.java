/*
 * Builds the SQL text for a key/value store whose tables are named by DataTable. Each query type
 * maps to a format template with a table placeholder and, for most types, a key placeholder;
 * getQuery picks the template and formatQuery fills it with String.format. The CREATE and DROP
 * constants give the fixed schema statements for each table. The instance fields only carry a key
 * and table through chained setters; getQuery is static and takes both as arguments.
 */
package com.dalsavia.games.storage;

public class Query {

    /**
     * The key goes inside double quotes in the template, so callers pass the bare key, and the
     * first %s is always the table name.
     */
    private final static String DELETE_KEY_QUERY = "DELETE FROM %s where key=\"%s\"";
    /**
     * The key argument is wrapped in a single pair of quotes, so to match several keys the caller
     * passes them already joined with a quote-comma-quote separator: the argument a","b yields key
     * in ("a","b").
     */
    private final static String DELETE_MULTI_KEY = "DELETE FROM %s where key in (\"%s\")";
    private final static String GET_ALL_QUERY = "SELECT  * FROM %s";
    private final static String GET_MULTI_KEY = "SELECT * FROM %s where key in (\"%s\")";
    private final static String GET_KEY_QUERY = "SELECT  * FROM %s where key=\"%s\"";
    /**
     * Has only the table placeholder; String.format ignores surplus arguments, so the key passed
     * for GET_DIRTY_ALL leaves the result unchanged.
     */
    private final static String GET_DIRTY_QUERY = "SELECT  * FROM %s where is_dirty = 1";
    private final static String UPDATE_DIRTY_QUERY = "UPDATE %s SET is_dirty = 0  where key = \"%s\"";
    private final static String UPDATE_KEYS_DIRTY_QUERY = "UPDATE %s SET is_dirty = 0  where key in (\"%s\")";
    /**
     * The doubled %% becomes a literal % after formatting, the SQL LIKE wildcard: key 42 yields
     * LIKE "U_42|%.nid".
     */
    private final static String GET_NID_QUERY =  "SELECT value FROM %s WHERE key LIKE \"U_%s|%%.nid\" ";
    /**
     * Matches every key that starts with the given key followed by a pipe, for example 7 gives
     * LIKE "7|%".
     */
    private final static String GET_FRIENDS_KEYS_QUERY =  "SELECT key FROM %s WHERE key LIKE \"%s|%%\" ";
    private final static String GET_FRIENDS_VALUES_QUERY =  "SELECT value FROM %s WHERE key in (\"%s\")";

    /**
     * Volatile so a value set on one thread is seen by others; the setters return this so calls
     * can be chained.
     */
    private volatile String key;
    private volatile DataTable table;

    public enum QueryType {
        DELETE,
        GET_ALL,
        GET_KEY,
        MULTI_DELETE,
        GET_DIRTY_ALL,
        DIRTY_UPDATE,
        DIRTY_UPDATE_KEYS,
        GET_MULTI_KEY,
        GET_NID,
        GET_FRIENDS_KEYS,
        GET_FRIENDS_VALUES
    }

    /**
     * create table for user table.
     *
     */
    public static final String CREATE_USER_TABLE = "CREATE TABLE IF NOT EXISTS " + DataTable.USER
            + " ( key TEXT PRIMARY KEY, value TEXT, created_on TEXT, is_dirty NUMERIC, "
            +"is_encrypt NUMERIC, UNIQUE (key) ON CONFLICT REPLACE)";

	/**
	 * create table for social user game table.
	 */
	public static final String CREATE_USER_GAME_TABLE = "CREATE TABLE IF NOT EXISTS " + DataTable.USER_GAME
            + " ( key TEXT PRIMARY KEY, value TEXT, created_on TEXT, is_dirty NUMERIC, "
            +"is_encrypt NUMERIC, UNIQUE (key) ON CONFLICT REPLACE)";

    /**
     * create table for social game common table.
     */
    public static final String CREATE_GAME_COMMON_TABLE = "CREATE TABLE IF NOT EXISTS "
            + DataTable.GAME_COMMON + " ( key TEXT PRIMARY KEY, value TEXT, created_on TEXT, is_dirty NUMERIC, "
            + "is_encrypt NUMERIC, UNIQUE (key) ON CONFLICT REPLACE)";

    /**
     * Unlike the other tables it declares no ON CONFLICT REPLACE clause, so by its own declaration
     * a repeated key breaks the primary key rather than replacing the row; it also adds a tag
     * column.
     */
    public static final String CREATE_STATS_TABLE = "CREATE TABLE IF NOT EXISTS " + DataTable.STATS
            + " ( key TEXT PRIMARY KEY, value TEXT, created_on TEXT, is_dirty NUMERIC, "
            + "tag TEXT, is_encrypt NUMERIC)";

    /**
     * Has no created_on column, unlike the other tables.
     */
    public static final String CREATE_FRIENDS_TABLE = "CREATE TABLE IF NOT EXISTS " + DataTable.FRIENDS
            + " ( key TEXT PRIMARY KEY, value TEXT, is_dirty NUMERIC, is_encrypt NUMERIC, "
            + "UNIQUE(key) ON CONFLICT REPLACE)";

    public static final String DROP_GAME_COMMON_TABLE = "DROP TABLE IF EXISTS "+DataTable.GAME_COMMON;
    public static final String DROP_USER_TABLE = "DROP TABLE IF EXISTS "+DataTable.USER;
    public static final String DROP_USER_GAME_TABLE = "DROP TABLE IF EXISTS "+DataTable.USER_GAME;
    public static final String DROP_STATS_TABLE = "DROP TABLE IF EXISTS "+DataTable.STATS;
    public static final String DROP_FRIENDS_TABLE = "DROP TABLE IF EXISTS "+DataTable.FRIENDS;

    /**
     * Builds the SQL for the given query type, table and key.
     *
     */
    public static String getQuery(QueryType qType,DataTable table, String key){
        // Each of the eleven QueryType constants has its own case, so the value only stays null
        // through the default branch; a null qType throws NullPointerException at the switch.
        String result_query = null;
        switch (qType){
            case DELETE:
                result_query = formatQuery(DELETE_KEY_QUERY,table.toString(),key);
                break;
            case GET_ALL:
                // Passes null so formatQuery takes its one-argument path, which this template's
                // single placeholder needs.
                result_query = formatQuery(GET_ALL_QUERY, table.toString(),null);
                break;
            case GET_KEY:
                result_query = formatQuery(GET_KEY_QUERY,table.toString(),key);
                break;
            case MULTI_DELETE:
                result_query = formatQuery(DELETE_MULTI_KEY,table.toString(),key);
                break;
            case GET_DIRTY_ALL:
                result_query = formatQuery(GET_DIRTY_QUERY,table.toString(),key);
                break;
            case DIRTY_UPDATE:
                result_query = formatQuery(UPDATE_DIRTY_QUERY,table.toString(),key);
                break;
            case DIRTY_UPDATE_KEYS:
                result_query = formatQuery(UPDATE_KEYS_DIRTY_QUERY,table.toString(),key);
                break;
            case GET_MULTI_KEY:
                result_query = formatQuery(GET_MULTI_KEY,table.toString(),key);
                break;
            case GET_NID:
                result_query = formatQuery(GET_NID_QUERY,table.toString(),key);
                break;
            case GET_FRIENDS_KEYS:
                result_query = formatQuery(GET_FRIENDS_KEYS_QUERY,table.toString(),key);
                break;
            case GET_FRIENDS_VALUES:
                result_query = formatQuery(GET_FRIENDS_VALUES_QUERY,table.toString(),key);
                break;
            default:
                break;
        }
        return result_query;
    }

    /**
     * With a null key only the table is supplied, so a template with a second %s, such as DELETE,
     * throws MissingFormatArgumentException instead of returning text.
     */
    private static String formatQuery(String query,String table, String key){
        String result;
        if(key != null){
            result = String.format(query,table,key);
        }else{
            result = String.format(query,table);
        }
        return result;
    }

    public DataTable getTable() {
        return table;
    }

    public Query setTable(DataTable table) {
        this.table = table;
        return this;
    }

    public String getKey() {
        return key;
    }

    public Query setKey(String key) {
        this.key = key;
        return this;
    }
}
