package com.dalsavia.games.client.model;

/**
 * One challengee: the player's id, the score the player last reported and the player's challenge
 * data. Handed to Unity as JSON with these three names.
 */
public class GameUserData {
  /**
   * The names must match the JSON keys handed to Unity; renaming a field changes that JSON.
   */
  private String bsbId = null;
  private String score = null;
  private String data = null;

  public String getBsbId() {
    return bsbId;
  }
  public void setBsbId(String bsbId) {
    this.bsbId = bsbId;
  }

  public String getScore() {
    return score;
  }
  public void setScore(String score) {
    this.score = score;
  }

  public String getData() {
    return data;
  }
  public void setData(String data) {
    this.data = data;
  }
}
