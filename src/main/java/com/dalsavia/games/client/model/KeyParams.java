package com.dalsavia.games.client.model;

/**
 * One field of a player in a game: sent with bsbId, gameId and field, answered with value.
 */
public class KeyParams {
  /**
   * bsbId, gameId and field name the value; only value is filled in the answer.
   */
  private String bsbId = null;
  private String gameId = null;
  private String field = null;
  private String value = null;

  public String getBsbId() {
    return bsbId;
  }
  public void setBsbId(String bsbId) {
    this.bsbId = bsbId;
  }

  public String getGameId() {
    return gameId;
  }
  public void setGameId(String gameId) {
    this.gameId = gameId;
  }

  public String getField() {
    return field;
  }
  public void setField(String field) {
    this.field = field;
  }

  public String getValue() {
    return value;
  }
  public void setValue(String value) {
    this.value = value;
  }
}
