package com.dalsavia.games.client.model;

/**
 * Answer to a write: result is "STORE_WRITE_OK" when it was stored.
 */
public class StoreResultModel {
  /**
   * Stored only when this is "STORE_WRITE_OK"; treat any other value, or null, as not stored.
   */
  private String result = null;

  public String getResult() {
    return result;
  }
  public void setResult(String result) {
    this.result = result;
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class StoreResultModel {\n");
    sb.append("  result: ").append(result).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
