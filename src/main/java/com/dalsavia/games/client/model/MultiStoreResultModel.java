package com.dalsavia.games.client.model;

import java.util.Map;

/**
 * Answer to a multi-set: each written key mapped to its StoreResultModel fields, as a plain map.
 */
public class MultiStoreResultModel {
  private Map<String, Object> values = null;

  public Map<String, Object> getValues() {
    return values;
  }
  public void setValues(Map<String, Object> values) {
    this.values = values;
  }
}
