package com.dalsavia.games.client.model;

/**
 * One stored key as the store answers it: bytevalue is the value in Base64, result is
 * "STORE_READ_OK" when the key was read.
 */
public class KeyValueModel {
  private String key = null;
  /**
   * Base64 text: decode it to get the stored value, and check that result is "STORE_READ_OK"
   * first.
   */
  private String bytevalue = null;
  private String result = null;
  private String resultdescription = null;

  public String getKey() {
    return key;
  }
  public void setKey(String key) {
    this.key = key;
  }

  public String getBytevalue() {
    return bytevalue;
  }
  public void setBytevalue(String bytevalue) {
    this.bytevalue = bytevalue;
  }

  public String getResult() {
    return result;
  }
  public void setResult(String result) {
    this.result = result;
  }

  public String getResultdescription() {
    return resultdescription;
  }
  public void setResultdescription(String resultdescription) {
    this.resultdescription = resultdescription;
  }
}
