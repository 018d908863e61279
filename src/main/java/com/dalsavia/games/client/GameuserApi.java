package com.dalsavia.games.client;

/**
 * Game-user store, keys "GU_<gameId>_<bsbId>.<field>".
 */
public class GameuserApi extends KeyValueStoreApi {

  public GameuserApi() {
    // true makes mget throw a 400 ApiException when key1 is null.
    super("gameuser", true);
  }
}
