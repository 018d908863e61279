/*
 * Hands out one shared instance of each storage kind, created on the first call and kept in a
 * static field. Later calls return that instance and ignore the Context and listener they pass.
 */
package com.dalsavia.games.storage;

import android.content.Context;

import com.dalsavia.games.social.exceptions.IncompleteConfigException;
import com.dalsavia.games.social.exceptions.UserStorageNotInitializedException;

public class StorageFactory {
    private static GameUserStorage userGameStorage=null;
    private static StatsStorage statsStorage=null;
    private static GameCommonStorage gameCommonStorage=null;

    private StorageFactory(){}

    /**
     * If the constructor throws, the field stays null and the next call tries again.
     */
    public static GameUserStorage getUserGameStore(Context ctx,StorageListener storageListener) throws IncompleteConfigException, UserStorageNotInitializedException{
        if(userGameStorage!=null){
            return userGameStorage;
        }else{
            userGameStorage = new GameUserStorage(ctx, storageListener);
            return userGameStorage;
        }
    }

    public static StatsStorage getStatsStorage(Context ctx) throws IncompleteConfigException{
        if(statsStorage!=null){
            return statsStorage;
        }else{
            statsStorage = new StatsStorage(ctx);
            return statsStorage;
        }
    }

    public static GameCommonStorage getGameCommonStorage(Context ctx,StorageListener storageListener) throws IncompleteConfigException{
        if(gameCommonStorage!=null){
            return gameCommonStorage;
        }else{
            gameCommonStorage = new GameCommonStorage(ctx, storageListener);
            return gameCommonStorage;
        }
    }


}
