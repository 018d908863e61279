/*
 * Abstract base for key-value storage that keeps the context, a key prefix and the shared
 * DBController, and offers key and value checks to subclasses. The constructor reads the base path
 * and game id from ConfigManager, stores the prefix and context, gets the DBController singleton,
 * looks up the stored id for the SNID_BSB network, then calls syncSetup to schedule background
 * sync. The controller must be assigned before the getNid lookup and the sync setup, and mBasePath
 * must be read before syncSetup. Each data operation throws StorageException unless a subclass
 * overrides it; the shorter overloads pass is_encrypted as false.
 */
package com.dalsavia.games.storage;

import android.content.Context;
import android.content.res.Resources;

import com.dalsavia.games.social.SocialNetworkID;
import com.dalsavia.games.social.exceptions.IncompleteConfigException;
import com.dalsavia.games.social.util.ConfigManager;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public abstract class BaseStorage implements IBaseStorage {

    /**
     * Upper bound on the replica part of a key, the text after the separator.
     */
    private static final int MAX_KEY_FIELD = 32;
    /**
     * Upper bound on the part of a key before the separator, or on the whole key when it has no
     * separator.
     */
    private static final int MAX_KEY_PREFIX = 64;
    private static final int MAX_VALUE_FIELD = 2048;
    /**
     * Used as a regular expression by String.split, but it holds no metacharacters, so it matches
     * the literal text.
     */
    private static final String REPLICA_SEPARATOR = ";R";
    private Context ctx = null;
    private DBController controller = null;
    private String storageKeyPrefix = null;
    protected String mBasePath = null;
    protected String mGameId = null;
    protected String mBSBId = null;

    public BaseStorage(Context ctx, String keyPrefix) throws IncompleteConfigException {

        mBasePath = ConfigManager.getString(ctx, "BGS_storage_base_path");
        mGameId = ConfigManager.getString(ctx, "BGS_game_id");

        storageKeyPrefix = keyPrefix;
        setContext(ctx);
        controller = DBController.getInstance(ctx);
        mBSBId = getDBController().getNid(SocialNetworkID.SNID_BSB.getName());
        syncSetup();
    }

    /**
     * Checks if is valid key.
     *
     * @param key the key
     * @return true, if is valid key
     */
    protected boolean isValidKey(String key){
        boolean isValid = false;

        if(key==null)
            return isValid;

        // For "scores;R2" this gives prefix "scores" and field "2". A trailing separator such as
        // "scores;R" yields a single part, because split drops trailing empty strings.
        String[] keyParts = key.split(REPLICA_SEPARATOR);
        String keyPrefix = keyParts[0];
        String keyField = null;

        if(keyParts.length == 1){
            /* Key without a replica field. */
        }else if(keyParts.length == 2)
            /* Key with a replica field after the separator. */
            keyField = keyParts[1];
        else {
            // More than one separator, e.g. "a;Rb;Rc", is rejected.
            return isValid;
        }

        // A key passes only if both parts fit their limits, this storage has a non-empty prefix
        // and the key starts with it. An empty key is rejected.
        if (keyPrefix.length() <= MAX_KEY_PREFIX
                && (keyField == null || keyField.length() <= MAX_KEY_FIELD)
                && !StringUtils.isEmpty(storageKeyPrefix)
                && !StringUtils.isEmpty(key)
                && key.startsWith(storageKeyPrefix))

            isValid = true;

        return isValid;
    }

    /**
     * Get the Id of the resource by name
     * @param name					Name of the resource to be identified
     * @return						Id of the resource requested.
     */
    public int getResourceIdByName(String packageName, String className, String name) {

        // getIdentifier takes the name, then the resource type, then the package, so className
        // supplies the type, such as "drawable"; the platform returns 0 when nothing matches.
        Resources res = ctx.getResources();
        return res.getIdentifier(name, className, packageName);
    }
    /**
     * Checks if is valid value.
     *
     * @param value the value
     * @return true, if is valid value
     */
    protected boolean isValidValue(String value){
        // The limit counts UTF-16 chars as String.length does, not encoded bytes.
        return value.length() <= MAX_VALUE_FIELD;
    }

    @Override
    public boolean set(String key, String value, boolean is_encrypted) throws StorageException, StorageSpaceException {
        throw new StorageException("Method not implemented");
    }

    @Override
    public boolean set(String key, String value) throws StorageException, StorageSpaceException {
        // Subclasses only need to override the three-argument variant for this overload to work.
        return set(key, value, false);
    }

    @Override
    public boolean mset(java.util.Map<String,String> keyValue, boolean is_encrypted) throws StorageException {
        throw new StorageException("Method not implemented");
    }

    @Override
    public boolean mset(java.util.Map<String,String> keyValue) throws StorageException {
        return mset(keyValue, false);
    }

    @Override
    public boolean set(Object object,boolean is_encrypted) throws StorageException, StorageSpaceException {
        throw new StorageException("Method not implemented");
    }

    @Override
    public boolean set(Object object) throws StorageException, StorageSpaceException {
        return set(object, false);
    }

    @Override
    public void delete(String key) throws StorageException {
        throw new StorageException("Method not implemented");
    }

    @Override
    public void mdelete(List<String> list) throws StorageException {
        throw new StorageException("Method not implemented");
    }

    @Override
    public String get(String key, String defaultValue) throws StorageException {
        throw new StorageException("Method not implemented");
    }

    @Override
    public java.util.Map<String,String> mget(List<String> keysList) throws StorageException {
        throw new StorageException("Method not implemented");
    }

    @Override
    public java.util.Map<String, String> mget(java.util.Map<String, String> keyValue)
            throws StorageException {

        throw new StorageException("Method not implemented");
    }

    /**
     * Gets the ctx.
     *
     * @return the ctx
     */
    public Context getContext() {
        return ctx;
    }

    /**
     * Sets the ctx.
     *
     * @param ctx
     *            the new ctx
     */
    public void setContext(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Gets the controller.
     *
     * @return the controller
     */
    public DBController getDBController() {
        return controller;
    }

    /**
     * Sets the controller.
     *
     * @param controller
     *            the new controller
     */
    public void setDBController(DBController controller) {
        this.controller = controller;
    }

    /**
     * Sync setup.
     *
     * @throws IncompleteConfigException
     *             the incomplete config exception
     */
    public void syncSetup() throws IncompleteConfigException {

        // The controller schedules sync at most once per process, so later storages built with
        // other base paths leave the existing schedule unchanged.
        getDBController().syncSetup(mBasePath);
    }
}
