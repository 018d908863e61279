package com.dalsavia.games.client;

/**
 * Per-game store, keys "G_<gameId>.<field>". The SDK only reads it (get, mget).
 */
public class GamecommonApi extends KeyValueStoreApi {

  public GamecommonApi() {
    // true makes mget throw a 400 ApiException when key1 is null.
    super("gamecommon", true);
  }
}
