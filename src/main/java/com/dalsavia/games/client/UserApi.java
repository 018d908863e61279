package com.dalsavia.games.client;

import com.wordnik.swagger.ApiException;
import com.wordnik.swagger.ApiInvoker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * User store, keys "U_<nid>.<attribute>"; a device's nids may leave mget's first slot unused.
 * Also gives out player ids.
 */
public class UserApi extends KeyValueStoreApi {

  public UserApi() {
    // false: a device's nids may leave key1 null, so mget does not require it.
    super("user", false);
  }

  /**
   * Get the player id of this device: the one given before to any of these device nids,
   * or a new one
   */
  public String generate (List<String> deviceNids) throws ApiException {
    // verify the required parameter 'deviceNids' is set
    if (deviceNids == null) {
      throw new ApiException(400, "missing required params");
    }
    // create path and map variables
    String path = "/user/generate".replaceAll("\\{format\\}","json");

    // query params
    Map<String, String> queryParams = new HashMap<String, String>();
    Map<String, String> headerParams = new HashMap<String, String>();
    Map<String, Object> formParams = new HashMap<String, Object>();
    String response = null;

    // The list goes as one comma-joined field, e.g. ["a", "b"] gives "a,b"; an empty list gives an
    // empty string.
    formParams.put("deviceNids", StringUtils.join(deviceNids, ","));
    
    Object postBody = null;

    try {
      if(!formParams.isEmpty()) postBody = formParams;
      String responseString = apiInvoker.invokeAPI(basePath, path, "POST", queryParams, postBody,  headerParams);
      // The reply is read as a String: the player id.
      response = (responseString != null) ? (String) ApiInvoker.deserialize(responseString, "", String.class) : null;
      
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
   * Get a new player id
   */
  public String generate () throws ApiException {
    // create path and map variables
    String path = "/user/generate".replaceAll("\\{format\\}","json");

    // query params
    Map<String, String> queryParams = new HashMap<String, String>();
    Map<String, String> headerParams = new HashMap<String, String>();
    Map<String, Object> formParams = new HashMap<String, Object>();
    String response = null;

    Object postBody = null;

    try {
      // formParams is empty here, so the POST is sent with a null body.
      if(!formParams.isEmpty()) postBody = formParams;
      String responseString = apiInvoker.invokeAPI(basePath, path, "POST", queryParams, postBody,  headerParams);
      response = (responseString != null) ? (String) ApiInvoker.deserialize(responseString, "", String.class) : null;
      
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
