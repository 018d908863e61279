/*
 * Client base for the back end's key-value stores. GamecommonApi, GameuserApi and UserApi each
 * pass a store name, which becomes the first path segment, and say whether mget needs its first
 * key. Every operation follows the same path: check the required arguments, put all arguments into
 * a form map, POST that map through ApiInvoker to basePath plus the store path, and turn the
 * answer text into the matching model. A 404 from the back end comes back as a null result rather
 * than an exception, and any other error code is rethrown. setBasePath changes the server root for
 * every later call.
 */
package com.dalsavia.games.client;

import com.dalsavia.games.client.model.KeyValueModel;
import com.dalsavia.games.client.model.MultiKeyValueModel;
import com.dalsavia.games.client.model.MultiStoreResultModel;
import com.dalsavia.games.client.model.StoreResultModel;
import com.wordnik.swagger.ApiException;
import com.wordnik.swagger.ApiInvoker;

import java.util.HashMap;
import java.util.Map;

/**
 * One key-value store of the back end, at {basePath}/<store>/get, set, mget and mset.
 * Values are sent as given; reads answer them in Base64 (bytevalue).
 */
public class KeyValueStoreApi {
  String basePath = "http://dev-web-001.games-backend.example/api";
  /**
   * Obtained from ApiInvoker.getInstance when the object is built; every request of this class
   * goes through it.
   */
  ApiInvoker apiInvoker = ApiInvoker.getInstance();
  /**
   * For example, "gameuser" for GameuserApi, so get posts to "/gameuser/get" and mset to
   * "/gameuser/mset".
   */
  private final String store;
  /**
   * True for GamecommonApi and GameuserApi, false for UserApi; only mget reads it.
   */
  private final boolean firstKeyRequired;

  /**
   * firstKeyRequired: mget refuses a null key1 (else every slot may be unused)
   */
  protected KeyValueStoreApi(String store, boolean firstKeyRequired) {
    this.store = store;
    this.firstKeyRequired = firstKeyRequired;
  }

  public void setBasePath(String basePath) {
    this.basePath = basePath;
  }

  /**
   * Read one key
   */
  public KeyValueModel get (String key) throws ApiException {
    // verify the required parameter 'key' is set
    if (key == null) {
      // Thrown before the try block, so this 400 always reaches the caller and no request is sent.
      throw new ApiException(400, "missing required params");
    }
    // create path and map variables
    String path = "/" + store + "/get";

    // query params
    Map<String, String> queryParams = new HashMap<String, String>();
    // The query and header maps stay empty, and every argument travels in the POST body.
    Map<String, String> headerParams = new HashMap<String, String>();
    Map<String, Object> formParams = new HashMap<String, Object>();
    KeyValueModel response = null;

    formParams.put("key", key);
    
    Object postBody = null;

    try {
      // formParams always holds the key at this point, so the body is the form map and never null.
      if(!formParams.isEmpty()) postBody = formParams;
      String responseString = apiInvoker.invokeAPI(basePath, path, "POST", queryParams, postBody,  headerParams);
      // A null answer text gives a null model without deserializing.
      response = (responseString != null) ? (KeyValueModel) ApiInvoker.deserialize(responseString, "", KeyValueModel.class) : null;
      
    } catch (ApiException exception) {
      // A 404 gives the same null result as a null answer text, so a caller cannot tell the two
      // apart; any other code propagates unchanged.
      if (exception.getCode() == 404) {
        response = null;
      } else {
        throw exception;
      }
    }
    return response;
  }

  /**
   * Write one key
   */
  public StoreResultModel set (String key,String value) throws ApiException {
    // verify the required parameter 'key' is set
    if (key == null) {
      // Only the key is checked; a null value is still put into the form map and sent.
      throw new ApiException(400, "missing required params");
    }
    // create path and map variables
    String path = "/" + store + "/set";

    // query params
    Map<String, String> queryParams = new HashMap<String, String>();
    Map<String, String> headerParams = new HashMap<String, String>();
    Map<String, Object> formParams = new HashMap<String, Object>();
    StoreResultModel response = null;

    formParams.put("key", key);
    formParams.put("value", value);
    
    Object postBody = null;

    try {
      if(!formParams.isEmpty()) postBody = formParams;
      String responseString = apiInvoker.invokeAPI(basePath, path, "POST", queryParams, postBody,  headerParams);
      response = (responseString != null) ? (StoreResultModel) ApiInvoker.deserialize(responseString, "", StoreResultModel.class) : null;
      
    } catch (ApiException exception) {
      if (exception.getCode() == 404) {
        response = null;
      } else {
        throw exception;
      }
    }
    return response;
  }

  /**
   * Read up to ten keys; a null key is an unused slot
   */
  public MultiKeyValueModel mget (String key1,String key2,String key3,String key4,String key5,String key6,String key7,String key8,String key9,String key10) throws ApiException {
    // verify the required parameter 'key1' is set
    if (key1 == null && firstKeyRequired) {
      // With firstKeyRequired false, as in UserApi, a call with key1 null is still sent, so all
      // ten slots may be null.
      throw new ApiException(400, "missing required params");
    }
    // create path and map variables
    String path = "/" + store + "/mget";

    // query params
    Map<String, String> queryParams = new HashMap<String, String>();
    Map<String, String> headerParams = new HashMap<String, String>();
    Map<String, Object> formParams = new HashMap<String, Object>();
    MultiKeyValueModel response = null;

    // Every slot is put into the map, even when null, under the names key1 to key10 that the
    // server receives.
    formParams.put("key1", key1);
    formParams.put("key2", key2);
    formParams.put("key3", key3);
    formParams.put("key4", key4);
    formParams.put("key5", key5);
    formParams.put("key6", key6);
    formParams.put("key7", key7);
    formParams.put("key8", key8);
    formParams.put("key9", key9);
    formParams.put("key10", key10);
    
    Object postBody = null;

    try {
      if(!formParams.isEmpty()) postBody = formParams;
      String responseString = apiInvoker.invokeAPI(basePath, path, "POST", queryParams, postBody,  headerParams);
      // The answer maps each requested key to its fields; a 404 or a null answer text leaves the
      // result null instead.
      response = (responseString != null) ? (MultiKeyValueModel) ApiInvoker.deserialize(responseString, "", MultiKeyValueModel.class) : null;
      
    } catch (ApiException exception) {
      if (exception.getCode() == 404) {
        response = null;
      } else {
        throw exception;
      }
    }
    return response;
  }

  /**
   * Write up to ten keys; a null key is an unused slot
   */
  public MultiStoreResultModel mset (String key1,String value1,String key2,String value2,String key3,String value3,String key4,String value4,String key5,String value5,String key6,String value6,String key7,String value7,String key8,String value8,String key9,String value9,String key10,String value10) throws ApiException {
    // verify the required parameter 'key1' is set
    if (key1 == null) {
      // Unlike mget, this check ignores firstKeyRequired, so every store needs key1 to write.
      throw new ApiException(400, "missing required params");
    }
    // create path and map variables
    String path = "/" + store + "/mset";

    // query params
    Map<String, String> queryParams = new HashMap<String, String>();
    Map<String, String> headerParams = new HashMap<String, String>();
    Map<String, Object> formParams = new HashMap<String, Object>();
    MultiStoreResultModel response = null;

    // Keys and values are paired by number, so key3 is written with value3; null pairs are still
    // put into the map.
    formParams.put("key1", key1);
    formParams.put("value1", value1);
    formParams.put("key2", key2);
    formParams.put("value2", value2);
    formParams.put("key3", key3);
    formParams.put("value3", value3);
    formParams.put("key4", key4);
    formParams.put("value4", value4);
    formParams.put("key5", key5);
    formParams.put("value5", value5);
    formParams.put("key6", key6);
    formParams.put("value6", value6);
    formParams.put("key7", key7);
    formParams.put("value7", value7);
    formParams.put("key8", key8);
    formParams.put("value8", value8);
    formParams.put("key9", key9);
    formParams.put("value9", value9);
    formParams.put("key10", key10);
    formParams.put("value10", value10);
    
    Object postBody = null;

    try {
      if(!formParams.isEmpty()) postBody = formParams;
      String responseString = apiInvoker.invokeAPI(basePath, path, "POST", queryParams, postBody,  headerParams);
      response = (responseString != null) ? (MultiStoreResultModel) ApiInvoker.deserialize(responseString, "", MultiStoreResultModel.class) : null;
      
    } catch (ApiException exception) {
      if (exception.getCode() == 404) {
        response = null;
      } else {
        throw exception;
      }
    }
    return response;
  }
}
