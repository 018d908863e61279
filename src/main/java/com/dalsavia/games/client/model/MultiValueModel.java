/*
 * Answer to GametournamentApi.getChallengees: a list holding one GameUserData per challengee.
 */
package com.dalsavia.games.client.model;

import java.util.List;

public class MultiValueModel {
  private List<GameUserData> values = null;

  public List<GameUserData> getValues() {
    return values;
  }
  public void setValues(List<GameUserData> values) {
    this.values = values;
  }
}
