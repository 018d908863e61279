package com.dalsavia.games.client.model;

import java.util.Map;

/**
 * Answer to a multi-get: each requested key mapped to its KeyValueModel fields, as a plain map.
 */
public class MultiKeyValueModel {
  /**
   * Each value is a plain map of KeyValueModel's fields, not a KeyValueModel; read bytevalue and
   * result by name.
   */
  private Map<String, Object> values = null;

  public Map<String, Object> getValues() {
    return values;
  }
  public void setValues(Map<String, Object> values) {
    this.values = values;
  }
}
