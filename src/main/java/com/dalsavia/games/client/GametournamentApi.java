package com.dalsavia.games.client;

import com.dalsavia.games.client.model.MultiValueModel;
import com.dalsavia.games.client.model.StoreResultModel;
import com.wordnik.swagger.ApiException;
import com.wordnik.swagger.ApiInvoker;

import java.util.HashMap;
import java.util.Map;

/**
 * Challenges between players of a game.
 */
public class GametournamentApi {
  /**
   * Default host for this API; setBasePath changes it for this instance only.
   */
  String basePath = "https://dev.gameservice.example/api";
  ApiInvoker apiInvoker = ApiInvoker.getInstance();

  public void setBasePath(String basePath) {
    this.basePath = basePath;
  }

  /**
   * Players of the game to challenge, with their scores and challenge data
   */
  public MultiValueModel getChallengees (String bsbId,String gameId,String score) throws ApiException {
    // verify the required parameter 'bsbId' is set
    if (bsbId == null) {
      throw new ApiException(400, "missing required params");
    }
    // verify the required parameter 'gameId' is set
    if (gameId == null) {
      throw new ApiException(400, "missing required params");
    }
    // verify the required parameter 'score' is set
    if (score == null) {
      throw new ApiException(400, "missing required params");
    }
    // create path and map variables
    String path = "/gametournament/challengees".replaceAll("\\{format\\}","json");

    // query params
    Map<String, String> queryParams = new HashMap<String, String>();
    Map<String, String> headerParams = new HashMap<String, String>();
    Map<String, Object> formParams = new HashMap<String, Object>();
    MultiValueModel response = null;

    // All three go as form fields of the POST body; score travels as text, not as a number.
    formParams.put("bsbId", bsbId);
    formParams.put("gameId", gameId);
    formParams.put("score", score);
    
    Object postBody = null;

    try {
      if(!formParams.isEmpty()) postBody = formParams;
      String responseString = apiInvoker.invokeAPI(basePath, path, "POST", queryParams, postBody,  headerParams);
      // An empty reply also yields null, so callers get null both here and on a 404.
      response = (responseString != null) ? (MultiValueModel) ApiInvoker.deserialize(responseString, "", MultiValueModel.class) : null;
      
    } catch (ApiException exception) {
      // A 404 is returned as null instead of thrown; any other ApiException goes to the caller.
      if (exception.getCode() == 404) {
        response = null;
      } else {
        throw exception;
      }
    }
    return response;
  }

  /**
   * Store a player's challenge data under key
   */
  public StoreResultModel set (String key,String data) throws ApiException {
    // verify the required parameter 'key' is set
    if (key == null) {
      throw new ApiException(400, "missing required params");
    }
    // verify the required parameter 'data' is set
    if (data == null) {
      throw new ApiException(400, "missing required params");
    }
    // create path and map variables
    String path = "/gametournament/set".replaceAll("\\{format\\}","json");

    // query params
    Map<String, String> queryParams = new HashMap<String, String>();
    Map<String, String> headerParams = new HashMap<String, String>();
    Map<String, Object> formParams = new HashMap<String, Object>();
    StoreResultModel response = null;

    // Both fields are checked above, so neither is ever sent as null.
    formParams.put("key", key);
    formParams.put("data", data);
    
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
}
