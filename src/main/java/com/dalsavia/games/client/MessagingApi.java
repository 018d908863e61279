/*
 * Sends push notifications through the back end's messaging endpoint. The one call posts a
 * MessagingKey object, rather than a form map, through ApiInvoker and reads back which recipients
 * were reached; a 404 comes back as null, and other failures are rethrown.
 */
package com.dalsavia.games.client;

import com.dalsavia.games.client.model.MessagingKey;
import com.dalsavia.games.client.model.MessagingOperationResultSummary;
import com.wordnik.swagger.ApiException;
import com.wordnik.swagger.ApiInvoker;

import java.util.HashMap;
import java.util.Map;

/**
 * Push notifications to players.
 */
public class MessagingApi {
  String basePath = "http://dev-web-001.games-backend.example/api";
  ApiInvoker apiInvoker = ApiInvoker.getInstance();

  public void setBasePath(String basePath) {
    this.basePath = basePath;
  }

  /**
   * Push a notification to the players in bsbKey
   */
  public MessagingOperationResultSummary sendVerboseNotificationMessage_json (MessagingKey messagingKey) throws ApiException {
    // verify the required parameter 'messagingKey' is set
    if (messagingKey == null) {
      // Thrown outside the try block, so this 400 always reaches the caller.
      throw new ApiException(400, "missing required params");
    }
    // create path and map variables
    String path = "/messaging/notification".replaceAll("\\{format\\}","json");

    // query params
    Map<String, String> queryParams = new HashMap<String, String>();
    Map<String, String> headerParams = new HashMap<String, String>();
    Map<String, Object> formParams = new HashMap<String, Object>();
    MessagingOperationResultSummary response = null;

    // The MessagingKey itself is the body; formParams stays empty, so the check below never
    // replaces it.
    Object postBody = messagingKey;

    try {
      if(!formParams.isEmpty()) postBody = formParams;
      String responseString = apiInvoker.invokeAPI(basePath, path, "POST", queryParams, postBody,  headerParams);
      response = (responseString != null) ? (MessagingOperationResultSummary) ApiInvoker.deserialize(responseString, "", MessagingOperationResultSummary.class) : null;
      
    } catch (ApiException exception) {
      // A 404 yields null instead of a summary, so callers must handle a null result as well as
      // the recipient lists.
      if (exception.getCode() == 404) {
        response = null;
      } else {
        throw exception;
      }
    }
    return response;
  }
}
