package com.dalsavia.games.client;

import com.dalsavia.games.client.model.GamePromotionResultModel;
import com.dalsavia.games.client.model.KeyParams;
import com.dalsavia.games.client.model.MessagingKey;
import com.dalsavia.games.client.model.MessagingOperationResultSummary;
import com.dalsavia.games.client.model.MultiKeyValueModel;
import com.dalsavia.games.client.model.StoreResultModel;
import com.wordnik.swagger.ApiException;
import com.wordnik.swagger.ApiInvoker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each method checks its required arguments for null and throws ApiException with code 400 before
 * any network call. It then POSTs to basePath plus a fixed path. Every method maps a 404 to a null
 * result.
 */
public class PromoApi {
  String TAG = "PromoApi";
  /**
   * This is the default root for every request. It is only replaced by setBasePath, and each call
   * reads the current value, so a change affects later calls only.
   */
  String basePath = "http://api-host.example/api";
  /**
   * This invoker is obtained once when the PromoApi is constructed and is shared by all of its
   * methods. getInvoker returns that same object.
   */
  ApiInvoker apiInvoker = ApiInvoker.getInstance();

  public ApiInvoker getInvoker() {
    return apiInvoker;
  }

  /**
   * Paths start with "/", so a basePath ending in "/" produces a double slash when the two are
   * joined by invokeAPI.
   */
  public void setBasePath(String basePath) {
    this.basePath = basePath;
  }

  public String getBasePath() {
    return basePath;
  }

  /**
   * Info for post key list
   * 
   * @param keys List of key param
   * @return List<KeyParams>
   */
  public List<KeyParams> keyValue (List<KeyParams> keys) throws ApiException {
    // verify the required parameter 'keys' is set
    if (keys == null) {
      // A null list is rejected locally with a 400 code, so no request is made.
      throw new ApiException(400, "missing required params");
    }
    // create path and map variables
    String path = "/promo/key".replaceAll("\\{format\\}","json");

    // query params
    Map<String, String> queryParams = new HashMap<String, String>();
    Map<String, String> headerParams = new HashMap<String, String>();
    Map<String, Object> formParams = new HashMap<String, Object>();
    List<KeyParams> response = null;

    Object postBody = keys;

    try {
      // formParams is never filled in this method, so the body is always the keys list itself. An
      // empty list still passes the null check above and is posted as is.
      if(!formParams.isEmpty()) postBody = formParams;
      String responseString = apiInvoker.invokeAPI(basePath, path, "POST", queryParams, postBody,  headerParams);
      // This is the only call that deserializes with the "List" container, so the result is a list
      // of KeyParams. The cast is unchecked and relies on deserialize returning that list type.
      response = (responseString != null) ? (List<KeyParams>) ApiInvoker.deserialize(responseString, "List", KeyParams.class) : null;
      
    } catch (ApiException exception) {
      // A 404 from the server is returned as null instead of an exception, so callers cannot tell
      // "not found" from an empty response body. Any other status is rethrown unchanged.
      if (exception.getCode() == 404) {
        response = null;
      } else {
        throw exception;
      }
    }
    return response;
  }
    

  /**
   * Post Invitation
   * 
   * @param senderBsbId The player ID of the sender
 * @param senderDeviceId The device ID of the sender
 * @param senderGameId The game ID of the sender&#39;s game
 * @param receiverBsbId The player ID of the receiver
 * @param receiverDeviceId The device ID of the receiver
 * @param receiverGameId The game ID of the receiver&#39;s game
 * @param activityId The activity ID (campaign id)
   * @return GamePromotionResultModel
   */
  public GamePromotionResultModel installActivity (String senderBsbId,String senderDeviceId,String senderGameId,String receiverBsbId,String receiverDeviceId,String receiverGameId,String activityId) throws ApiException {
    // verify the required parameter 'senderBsbId' is set
    if (senderBsbId == null) {
      // Every one of the seven arguments is required. The first null found throws, and the
      // remaining checks and the request are skipped.
      throw new ApiException(400, "missing required params");
    }
    // verify the required parameter 'senderDeviceId' is set
    if (senderDeviceId == null) {
      throw new ApiException(400, "missing required params");
    }
    // verify the required parameter 'senderGameId' is set
    if (senderGameId == null) {
      throw new ApiException(400, "missing required params");
    }
    // verify the required parameter 'receiverBsbId' is set
    if (receiverBsbId == null) {
      throw new ApiException(400, "missing required params");
    }
    // verify the required parameter 'receiverDeviceId' is set
    if (receiverDeviceId == null) {
      throw new ApiException(400, "missing required params");
    }
    // verify the required parameter 'receiverGameId' is set
    if (receiverGameId == null) {
      throw new ApiException(400, "missing required params");
    }
    // verify the required parameter 'activityId' is set
    if (activityId == null) {
      throw new ApiException(400, "missing required params");
    }
    // create path and map variables
    String path = "/promo/install".replaceAll("\\{format\\}","json");

    // query params
    Map<String, String> queryParams = new HashMap<String, String>();
    Map<String, String> headerParams = new HashMap<String, String>();
    Map<String, Object> formParams = new HashMap<String, Object>();
    GamePromotionResultModel response = null;

    // HashMap does not keep insertion order, so the order of form fields in the request is not the
    // order of these puts.
    formParams.put("senderBsbId", senderBsbId);
    formParams.put("senderDeviceId", senderDeviceId);
    formParams.put("senderGameId", senderGameId);
    formParams.put("receiverBsbId", receiverBsbId);
    formParams.put("receiverDeviceId", receiverDeviceId);
    formParams.put("receiverGameId", receiverGameId);
    formParams.put("activityId", activityId);
    
    Object postBody = null;

    try {
      // formParams always holds seven entries at this point, so the body is always this map and
      // never null.
      if(!formParams.isEmpty()) postBody = formParams;
      String responseString = apiInvoker.invokeAPI(basePath, path, "POST", queryParams, postBody,  headerParams);
      // An empty container string deserializes the response as a single GamePromotionResultModel
      // rather than a list.
      response = (responseString != null) ? (GamePromotionResultModel) ApiInvoker.deserialize(responseString, "", GamePromotionResultModel.class) : null;
      
    } catch (ApiException exception) {
      // A 404 yields null, the same result as a null response string. Every other ApiException
      // propagates to the caller.
      if (exception.getCode() == 404) {
        response = null;
      } else {
        throw exception;
      }
    }
    return response;
  }
    
   /**
    * This method takes the same arguments and applies the same null checks as installActivity, but
    * posts a different body to the same path.
    */
   public GamePromotionResultModel installActivity_mfd(String senderBsbId, String senderDeviceId, String senderGameId, String receiverBsbId, String receiverDeviceId, String receiverGameId, String activityId) throws ApiException {
	    // verify the required parameter 'senderBsbId' is set
	    if (senderBsbId == null) {
	      throw new ApiException(400, "missing required params");
	    }
	    // verify the required parameter 'senderDeviceId' is set
	    if (senderDeviceId == null) {
	      throw new ApiException(400, "missing required params");
	    }
	    // verify the required parameter 'senderGameId' is set
	    if (senderGameId == null) {
	      throw new ApiException(400, "missing required params");
	    }
	    // verify the required parameter 'receiverBsbId' is set
	    if (receiverBsbId == null) {
	      throw new ApiException(400, "missing required params");
	    }
	    // verify the required parameter 'receiverDeviceId' is set
	    if (receiverDeviceId == null) {
	      throw new ApiException(400, "missing required params");
	    }if (receiverGameId == null) {
	      throw new ApiException(400, "missing required params");
	    }
	    // verify the required parameter 'activityId' is set	
	    if (activityId == null) {
	      throw new ApiException(400, "missing required params");
	    }
	    // create path and map variables
	    String path = "/promo/install".replaceAll("\\{format\\}","json");

	    // query params
	    Map<String, String> queryParams = new HashMap<String, String>();
	    Map<String, String> headerParams = new HashMap<String, String>();
	    Map<String, Object> formParams = new HashMap<String, Object>();
	    GamePromotionResultModel response = null;

	    // only the last parameter is sent as the request body
	    Object postBody = activityId;

	    try {
	      // formParams is never filled in this method, so this check never replaces postBody. Only
	      // activityId goes out as the body; the other six arguments are null-checked but not
	      // sent.
	      if(!formParams.isEmpty()) postBody = formParams;
	      String responseString = apiInvoker.invokeAPI(basePath, path, "POST", queryParams, postBody,  headerParams);
	      response = (responseString != null) ? (GamePromotionResultModel) ApiInvoker.deserialize(responseString, "", GamePromotionResultModel.class) : null;
	      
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
   * Post Update Activity
   * 
   * @param senderBsbId ID of player initiating the post
 * @param senderDeviceId Device Id of the player
 * @param senderGameId Game Id of the sender
 * @param activityId The activity ID (campaign id)
   * @return GamePromotionResultModel
   */
  public GamePromotionResultModel updateActivity (String senderBsbId,String senderDeviceId,String senderGameId,String activityId) throws ApiException {
    // verify the required parameter 'senderBsbId' is set
    if (senderBsbId == null) {
      // All four arguments are required and are checked in parameter order.
      throw new ApiException(400, "missing required params");
    }
    // verify the required parameter 'senderDeviceId' is set
    if (senderDeviceId == null) {
      throw new ApiException(400, "missing required params");
    }
    // verify the required parameter 'senderGameId' is set
    if (senderGameId == null) {
      throw new ApiException(400, "missing required params");
    }
    // verify the required parameter 'activityId' is set
    if (activityId == null) {
      throw new ApiException(400, "missing required params");
    }
    // create path and map variables
    String path = "/promo/update".replaceAll("\\{format\\}","json");

    // query params
    Map<String, String> queryParams = new HashMap<String, String>();
    Map<String, String> headerParams = new HashMap<String, String>();
    Map<String, Object> formParams = new HashMap<String, Object>();
    GamePromotionResultModel response = null;

    formParams.put("senderBsbId", senderBsbId);
    formParams.put("senderDeviceId", senderDeviceId);
    formParams.put("senderGameId", senderGameId);
    formParams.put("activityId", activityId);
    
    Object postBody = null;

    try {
      // With four entries in formParams, the body is always the form map.
      if(!formParams.isEmpty()) postBody = formParams;
      String responseString = apiInvoker.invokeAPI(basePath, path, "POST", queryParams, postBody,  headerParams);
      response = (responseString != null) ? (GamePromotionResultModel) ApiInvoker.deserialize(responseString, "", GamePromotionResultModel.class) : null;
      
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
   * This method has the same checks and path as updateActivity, but sends a different body.
   */
  public GamePromotionResultModel updateActivity_mfd(String senderBsbId,String senderDeviceId,String senderGameId,String activityId) throws ApiException {
	    // verify the required parameter 'senderBsbId' is set
	    if (senderBsbId == null) {
	      throw new ApiException(400, "missing required params");
	    }
	    // verify the required parameter 'senderDeviceId' is set
	    if (senderDeviceId == null) {
	      throw new ApiException(400, "missing required params");
	    }
	    // verify the required parameter 'senderGameId' is set
	    if (senderGameId == null) {
	      throw new ApiException(400, "missing required params");
	    }
	    // verify the required parameter 'activityId' is set	
	    if (activityId == null) {
	      throw new ApiException(400, "missing required params");
	    }
	    // create path and map variables
	    String path = "/promo/update".replaceAll("\\{format\\}","json");

	    // query params
	    Map<String, String> queryParams = new HashMap<String, String>();
	    Map<String, String> headerParams = new HashMap<String, String>();
	    Map<String, Object> formParams = new HashMap<String, Object>();
	    GamePromotionResultModel response = null;

	    // only the last parameter is sent as the request body
	    Object postBody = activityId;

	    try {
	      // formParams stays empty here too, so the body is only activityId. The sender IDs are
	      // validated but never sent.
	      if(!formParams.isEmpty()) postBody = formParams;
	      String responseString = apiInvoker.invokeAPI(basePath, path, "POST", queryParams, postBody,  headerParams);
	      response = (responseString != null) ? (GamePromotionResultModel) ApiInvoker.deserialize(responseString, "", GamePromotionResultModel.class) : null;
	      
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
   * Post Redeem Activity
   * 
   * @param senderBsbId ID of player initiating the post
 * @param senderDeviceId Device Id of the player
 * @param senderGameId Game Id of the sender
 * @param senderMSISDN MSISDN of the sender player
 * @param senderGeo Locality of the sender player
 * @param senderCity City of the sender player
 * @param senderNwVendor Nw Vendor of the sender player
 * @param senderSimType Sim type of the sender player
 * @param rewardQty Reward qty of the sender player
 * @param activityId The activity ID (campaign id)
   * @return GamePromotionResultModel
   */
  public GamePromotionResultModel redeemActivity (String senderBsbId,String senderDeviceId,String senderGameId,String senderMSISDN,String senderGeo,String senderCity,String senderNwVendor,String senderSimType,String rewardQty,String activityId) throws ApiException {
    // verify the required parameter 'senderBsbId' is set
    if (senderBsbId == null) {
      throw new ApiException(400, "missing required params");
    }
    // verify the required parameter 'senderDeviceId' is set
    if (senderDeviceId == null) {
      throw new ApiException(400, "missing required params");
    }
    // verify the required parameter 'senderGameId' is set
    if (senderGameId == null) {
      throw new ApiException(400, "missing required params");
    }
    // verify the required parameter 'senderGeo' is set
    if (senderGeo == null) {
      // senderGeo is required, but senderMSISDN, senderCity, senderNwVendor, senderSimType and
      // rewardQty are not checked. Any of those may be null and is then put into the form map as a
      // null value.
      throw new ApiException(400, "missing required params");
    }
    // verify the required parameter 'activityId' is set
    if (activityId == null) {
      throw new ApiException(400, "missing required params");
    }
    // create path and map variables
    String path = "/promo/redeem".replaceAll("\\{format\\}","json");

    // query params
    Map<String, String> queryParams = new HashMap<String, String>();
    Map<String, String> headerParams = new HashMap<String, String>();
    Map<String, Object> formParams = new HashMap<String, Object>();
    GamePromotionResultModel response = null;

    formParams.put("senderBsbId", senderBsbId);
    formParams.put("senderDeviceId", senderDeviceId);
    formParams.put("senderGameId", senderGameId);
    // Unchecked arguments are put into the map even when null. The map therefore always holds all
    // ten keys, and whatever ApiInvoker does with null values decides what is sent.
    formParams.put("senderMSISDN", senderMSISDN);
    formParams.put("senderGeo", senderGeo);
    formParams.put("senderCity", senderCity);
    formParams.put("senderNwVendor", senderNwVendor);
    formParams.put("senderSimType", senderSimType);
    formParams.put("rewardQty", rewardQty);
    formParams.put("activityId", activityId);
    
    Object postBody = null;

    try {
      if(!formParams.isEmpty()) postBody = formParams;
      String responseString = apiInvoker.invokeAPI(basePath, path, "POST", queryParams, postBody,  headerParams);
      response = (responseString != null) ? (GamePromotionResultModel) ApiInvoker.deserialize(responseString, "", GamePromotionResultModel.class) : null;
      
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
   * This method has the same checks and path as redeemActivity, but sends a different body.
   */
  public GamePromotionResultModel redeemActivity_mfd(String senderBsbId, String senderDeviceId, String senderGameId, String senderMSISDN, String senderGeo, String senderCity, String senderNwVendor, String senderSimType, String rewardQty, String activityId) throws ApiException {
	    // verify the required parameter 'senderBsbId' is set
	    if (senderBsbId == null) {
	      throw new ApiException(400, "missing required params");
	    }
	    // verify the required parameter 'senderDeviceId' is set
	    if (senderDeviceId == null) {
	      throw new ApiException(400, "missing required params");
	    }
	    // verify the required parameter 'senderGameId' is set
	    if (senderGameId == null) {
	      throw new ApiException(400, "missing required params");
	    }
	    // verify the required parameter 'senderGeo' is set
	    if (senderGeo == null) {
	      throw new ApiException(400, "missing required params");
	    }
	    // verify the required parameter 'activityId' is set
	    if (activityId == null) {
	      throw new ApiException(400, "missing required params");
	    }
	    // create path and map variables
	    String path = "/promo/redeem".replaceAll("\\{format\\}","json");

	    // query params
	    Map<String, String> queryParams = new HashMap<String, String>();
	    Map<String, String> headerParams = new HashMap<String, String>();
	    Map<String, Object> formParams = new HashMap<String, Object>();
	    GamePromotionResultModel response = null;

	    // only the last parameter is sent as the request body
	    Object postBody = activityId;

	    try {
	      // Because formParams is always empty here, the body is only activityId. Sender, MSISDN,
	      // geo, city, vendor, SIM type and reward quantity never reach the server from this
	      // method.
	      if(!formParams.isEmpty()) postBody = formParams;
	      String responseString = apiInvoker.invokeAPI(basePath, path, "POST", queryParams, postBody,  headerParams);
	      response = (responseString != null) ? (GamePromotionResultModel) ApiInvoker.deserialize(responseString, "", GamePromotionResultModel.class) : null;
	      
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
   * Get Cached Promotion Config
   * 
   * @param gameId Game ID
   * @return String
   */
  public String cachedConfig (String gameId) throws ApiException {
    // verify the required parameter 'gameId' is set
    if (gameId == null) {
      throw new ApiException(400, "missing required params");
    }
    // create path and map variables
    String path = "/promo/config/cache".replaceAll("\\{format\\}","json");

    // query params
    Map<String, String> queryParams = new HashMap<String, String>();
    Map<String, String> headerParams = new HashMap<String, String>();
    Map<String, Object> formParams = new HashMap<String, Object>();
    String response = null;

    // gameId is the only form field, and it is always present because of the null check above.
    formParams.put("gameId", gameId);
    
    Object postBody = null;

    try {
      if(!formParams.isEmpty()) postBody = formParams;
      String responseString = apiInvoker.invokeAPI(basePath, path, "POST", queryParams, postBody,  headerParams);
      // The result is passed through deserialize with String.class instead of being returned raw,
      // so the returned text is whatever deserialize makes of the response.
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
   * This method has the same path and check as cachedConfig, but sends gameId as a raw body
   * instead of a form field.
   */
  public String cachedConfig_mfd(String gameId) throws ApiException {
	    // verify the required parameter 'gameId' is set
	    if (gameId == null) {
	      throw new ApiException(400, "missing required params");
	    }
	    // create path and map variables
	    String path = "/promo/config/cache".replaceAll("\\{format\\}","json");

	    // query params
	    Map<String, String> queryParams = new HashMap<String, String>();
	    Map<String, String> headerParams = new HashMap<String, String>();
	    Map<String, Object> formParams = new HashMap<String, Object>();
	    String response = null;

	    Object postBody = gameId;

	    try {
	      // The body is the bare gameId string, not a form map, because formParams is never filled
	      // here.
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
  /**
   * Post Text Message
   * 
   * @param senderId ID of player initiating the post
 * @param senderName Name of the sender
 * @param senderMsisdn Phone number of sender.
 * @param gameId Game ID from which the call is made. 
 * @param activityId Activity Id from which the call is made.
 * @param toGame To Game ID for this request
 * @param msisdn1 Phone number of player1.
 * @param text1 Text of msg player1.
 * @param msisdn2 Phone number of player2.
 * @param text2 Text of msg player2.
 * @param msisdn3 Phone number of player3.
 * @param text3 Text of msg player3.
 * @param msisdn4 Phone number of player4.
 * @param text4 Text of msg player4.
 * @param msisdn5 Phone number of player5.
 * @param text5 Text of msg player5.
 * @param msisdn6 Phone number of player6.
 * @param text6 Text of msg player6.
 * @param msisdn7 Phone number of player7.
 * @param text7 Text of msg player7.
 * @param msisdn8 Phone number of player8.
 * @param text8 Text of msg player8.
 * @param msisdn9 Phone number of player9.
 * @param text9 Text of msg player9.
 * @param msisdn10 Phone number of player10.
 * @param text10 Text of msg player10.
   * @return MessagingOperationResultSummary
   */
  public MessagingOperationResultSummary sendTextMessage (String senderId,String senderName,String senderMsisdn,String gameId,String activityId,String toGame,String msisdn1,String text1,String msisdn2,String text2,String msisdn3,String text3,String msisdn4,String text4,String msisdn5,String text5,String msisdn6,String text6,String msisdn7,String text7,String msisdn8,String text8,String msisdn9,String text9,String msisdn10,String text10) throws ApiException {
    // verify the required parameter 'senderId' is set
    if (senderId == null) {
      throw new ApiException(400, "missing required params");
    }
    // verify the required parameter 'gameId' is set
    if (gameId == null) {
      throw new ApiException(400, "missing required params");
    }
    // verify the required parameter 'msisdn1' is set
    if (msisdn1 == null) {
      throw new ApiException(400, "missing required params");
    }
    // verify the required parameter 'text1' is set
    if (text1 == null) {
      // Only the first recipient pair is required. msisdn2..msisdn10 and text2..text10 may be
      // null, as may senderName, senderMsisdn, activityId and toGame.
      throw new ApiException(400, "missing required params");
    }
    // create path and map variables
    String path = "/promo/sms".replaceAll("\\{format\\}","json");

    // query params
    Map<String, String> queryParams = new HashMap<String, String>();
    Map<String, String> headerParams = new HashMap<String, String>();
    Map<String, Object> formParams = new HashMap<String, Object>();
    MessagingOperationResultSummary response = null;

    formParams.put("senderId", senderId);
    formParams.put("senderName", senderName);
    formParams.put("senderMsisdn", senderMsisdn);
    formParams.put("gameId", gameId);
    formParams.put("activityId", activityId);
    formParams.put("toGame", toGame);
    formParams.put("msisdn1", msisdn1);
    formParams.put("text1", text1);
    // All 26 keys are always put into the map, null or not, so a message to one recipient still
    // carries 18 null recipient entries.
    formParams.put("msisdn2", msisdn2);
    formParams.put("text2", text2);
    formParams.put("msisdn3", msisdn3);
    formParams.put("text3", text3);
    formParams.put("msisdn4", msisdn4);
    formParams.put("text4", text4);
    formParams.put("msisdn5", msisdn5);
    formParams.put("text5", text5);
    formParams.put("msisdn6", msisdn6);
    formParams.put("text6", text6);
    formParams.put("msisdn7", msisdn7);
    formParams.put("text7", text7);
    formParams.put("msisdn8", msisdn8);
    formParams.put("text8", text8);
    formParams.put("msisdn9", msisdn9);
    formParams.put("text9", text9);
    formParams.put("msisdn10", msisdn10);
    formParams.put("text10", text10);
    
    Object postBody = null;

    try {
      if(!formParams.isEmpty()) postBody = formParams;
      String responseString = apiInvoker.invokeAPI(basePath, path, "POST", queryParams, postBody,  headerParams);
      // The response is one summary object for the whole request, not one result per recipient.
      response = (responseString != null) ? (MessagingOperationResultSummary) ApiInvoker.deserialize(responseString, "", MessagingOperationResultSummary.class) : null;
      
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
   * This method has the same argument list, required checks and form fields as sendTextMessage.
   */
  public MessagingOperationResultSummary sendTextMessage_mfd(String senderId, String senderName, String senderMsisdn, String gameId, String activityId, String toGame, String msisdn1, String text1, String msisdn2, String text2, String msisdn3, String text3, String msisdn4, String text4, String msisdn5, String text5, String msisdn6, String text6, String msisdn7, String text7, String msisdn8, String text8, String msisdn9, String text9, String msisdn10, String text10) throws ApiException {
	    // verify the required parameter 'senderId' is set
	    if (senderId == null) {
	      throw new ApiException(400, "missing required params");
	    }
	    // verify the required parameter 'gameId' is set
	    if (gameId == null) {
	      throw new ApiException(400, "missing required params");
	    }
	    // verify the required parameter 'msisdn1' is set
	    if (msisdn1 == null) {
	      throw new ApiException(400, "missing required params");
	    }
	    // verify the required parameter 'text1' is set
	    if (text1 == null) {
	      throw new ApiException(400, "missing required params");
	    }
	    // create path and map variables
	    String path = "/promo/sms".replaceAll("\\{format\\}","json");

	    // query params
	    Map<String, String> queryParams = new HashMap<String, String>();
	    Map<String, String> headerParams = new HashMap<String, String>();
	    Map<String, Object> formParams = new HashMap<String, Object>();
	    MessagingOperationResultSummary response = null;

	    // every parameter is sent as the form field of its name
	    String[] names = {"senderId", "senderName", "senderMsisdn", "gameId", "activityId", "toGame", "msisdn1", "text1", "msisdn2", "text2", "msisdn3", "text3", "msisdn4", "text4", "msisdn5", "text5", "msisdn6", "text6", "msisdn7", "text7", "msisdn8", "text8", "msisdn9", "text9", "msisdn10", "text10"};
	    String[] values = {senderId, senderName, senderMsisdn, gameId, activityId, toGame, msisdn1, text1, msisdn2, text2, msisdn3, text3, msisdn4, text4, msisdn5, text5, msisdn6, text6, msisdn7, text7, msisdn8, text8, msisdn9, text9, msisdn10, text10};
	    for (int i = 0; i < names.length; i++) {
	      formParams.put(names[i], values[i]);
	    }
	    Object postBody = null;

	    try {
	      if(!formParams.isEmpty()) postBody = formParams;
	      String responseString = apiInvoker.invokeAPI(basePath, path, "POST", queryParams, postBody,  headerParams);
	      response = (responseString != null) ? (MessagingOperationResultSummary) ApiInvoker.deserialize(responseString, "", MessagingOperationResultSummary.class) : null;
	      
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
   * Post Text Message
   * 
   * @param messagingKey JsonObject containing MessagingKey object represnting key list.
   * @return MessagingOperationResultSummary
   */
  public MessagingOperationResultSummary sendTextMessage_json (MessagingKey messagingKey) throws ApiException {
    // verify the required parameter 'messagingKey' is set
    if (messagingKey == null) {
      // A null MessagingKey fails locally with a 400 code. The key's contents are not validated
      // here.
      throw new ApiException(400, "missing required params");
    }
    // create path and map variables
    String path = "/promo/sms".replaceAll("\\{format\\}","json");

    // query params
    Map<String, String> queryParams = new HashMap<String, String>();
    Map<String, String> headerParams = new HashMap<String, String>();
    Map<String, Object> formParams = new HashMap<String, Object>();
    MessagingOperationResultSummary response = null;

    Object postBody = messagingKey;

    try {
      // formParams is never filled here, so the MessagingKey object itself is the body. This
      // differs from sendTextMessage, which posts the same path as separate form fields.
      if(!formParams.isEmpty()) postBody = formParams;
      String responseString = apiInvoker.invokeAPI(basePath, path, "POST", queryParams, postBody,  headerParams);
      response = (responseString != null) ? (MessagingOperationResultSummary) ApiInvoker.deserialize(responseString, "", MessagingOperationResultSummary.class) : null;
      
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
   * Post Text Message in bulk
   * 
   * @param messagingKey JsonObject containing MessagingKey object represnting key list.
   * @return MessagingOperationResultSummary
   */
  public MessagingOperationResultSummary sendTextMessage_json_bulk (MessagingKey messagingKey) throws ApiException {
    // verify the required parameter 'messagingKey' is set
    if (messagingKey == null) {
      // A null MessagingKey fails locally with a 400 code. The key's contents are not validated
      // here.
      throw new ApiException(400, "missing required params");
    }
    // create path and map variables
    String path = "/promo/sms/bulk".replaceAll("\\{format\\}","json");

    // query params
    Map<String, String> queryParams = new HashMap<String, String>();
    Map<String, String> headerParams = new HashMap<String, String>();
    Map<String, Object> formParams = new HashMap<String, Object>();
    MessagingOperationResultSummary response = null;

    Object postBody = messagingKey;

    try {
      // The body is the MessagingKey object. The only difference from sendTextMessage_json is the
      // /promo/sms/bulk path.
      if(!formParams.isEmpty()) postBody = formParams;
      String responseString = apiInvoker.invokeAPI(basePath, path, "POST", queryParams, postBody,  headerParams);
      response = (responseString != null) ? (MessagingOperationResultSummary) ApiInvoker.deserialize(responseString, "", MessagingOperationResultSummary.class) : null;
      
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
   * Set Engagement Status for activity
   * 
   * @param senderBsbId ID of player initiating the post
 * @param senderDeviceId Device ID from which the post is initiated
 * @param senderGameId Game ID from which the post is initiated
 * @param activityId The activity ID
   * @return StoreResultModel
   */
  public StoreResultModel setEngagementStatus (String senderBsbId,String senderDeviceId,String senderGameId,String activityId) throws ApiException {
    // verify the required parameter 'senderBsbId' is set
    if (senderBsbId == null) {
      throw new ApiException(400, "missing required params");
    }
    // verify the required parameter 'senderDeviceId' is set
    if (senderDeviceId == null) {
      throw new ApiException(400, "missing required params");
    }
    // verify the required parameter 'senderGameId' is set
    if (senderGameId == null) {
      throw new ApiException(400, "missing required params");
    }
    // verify the required parameter 'activityId' is set
    if (activityId == null) {
      throw new ApiException(400, "missing required params");
    }
    // create path and map variables
    String path = "/promo/set/engagementstatus".replaceAll("\\{format\\}","json");

    // query params
    Map<String, String> queryParams = new HashMap<String, String>();
    Map<String, String> headerParams = new HashMap<String, String>();
    Map<String, Object> formParams = new HashMap<String, Object>();
    StoreResultModel response = null;

    formParams.put("senderBsbId", senderBsbId);
    formParams.put("senderDeviceId", senderDeviceId);
    formParams.put("senderGameId", senderGameId);
    formParams.put("activityId", activityId);
    
    Object postBody = null;

    try {
      // The response is a StoreResultModel, not the GamePromotionResultModel returned by the other
      // activity calls.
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
   * This method has the same checks and path as setEngagementStatus, but sends a different body.
   */
  public StoreResultModel setEngagementStatus_mfd(String senderBsbId,String senderDeviceId,String senderGameId,String activityId) throws ApiException {
	    // verify the required parameter 'senderBsbId' is set
	    if (senderBsbId == null) {
	      throw new ApiException(400, "missing required params");
	    }
	    // verify the required parameter 'senderDeviceId' is set
	    if (senderDeviceId == null) {
	      throw new ApiException(400, "missing required params");
	    }
	    // verify the required parameter 'senderGameId' is set
	    if (senderGameId == null) {
	      throw new ApiException(400, "missing required params");
	    }
	    // verify the required parameter 'activityId' is set
	    if (activityId == null) {
	      throw new ApiException(400, "missing required params");
	    }
	    // create path and map variables
	    String path = "/promo/set/engagementstatus".replaceAll("\\{format\\}","json");

	    // query params
	    Map<String, String> queryParams = new HashMap<String, String>();
	    Map<String, String> headerParams = new HashMap<String, String>();
	    Map<String, Object> formParams = new HashMap<String, Object>();
	    StoreResultModel response = null;

	    // only the last parameter is sent as the request body
	    Object postBody = activityId;

	    try {
	      // The body is only activityId, since formParams is never filled and this check never
	      // fires.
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
   * Get Engagement Status for activity
   * 
   * @param senderBsbId ID of player initiating the post
 * @param senderGameId Game ID from which the post is initiated
 * @param activityId The activity ID
   * @return MultiKeyValueModel
   */
  public MultiKeyValueModel getEngagementStatus (String senderBsbId,String senderGameId,String activityId) throws ApiException {
    // verify the required parameter 'senderBsbId' is set
    if (senderBsbId == null) {
      // Unlike setEngagementStatus, no device ID is taken or sent here.
      throw new ApiException(400, "missing required params");
    }
    // verify the required parameter 'senderGameId' is set
    if (senderGameId == null) {
      throw new ApiException(400, "missing required params");
    }
    // verify the required parameter 'activityId' is set
    if (activityId == null) {
      throw new ApiException(400, "missing required params");
    }
    // create path and map variables
    String path = "/promo/get/engagementstatus".replaceAll("\\{format\\}","json");

    // query params
    Map<String, String> queryParams = new HashMap<String, String>();
    Map<String, String> headerParams = new HashMap<String, String>();
    Map<String, Object> formParams = new HashMap<String, Object>();
    MultiKeyValueModel response = null;

    formParams.put("senderBsbId", senderBsbId);
    formParams.put("senderGameId", senderGameId);
    formParams.put("activityId", activityId);
    
    Object postBody = null;

    try {
      if(!formParams.isEmpty()) postBody = formParams;
      String responseString = apiInvoker.invokeAPI(basePath, path, "POST", queryParams, postBody,  headerParams);
      // The result is a single MultiKeyValueModel. It is null on a 404 or when the response string
      // is null.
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
   * This method has the same checks and path as getEngagementStatus, but sends a different body.
   */
  public MultiKeyValueModel getEngagementStatus_mfd(String senderBsbId,String senderGameId,String activityId) throws ApiException {
	    // verify the required parameter 'senderBsbId' is set
	    if (senderBsbId == null) {
	      throw new ApiException(400, "missing required params");
	    }
	    // verify the required parameter 'senderGameId' is set
	    if (senderGameId == null) {
	      throw new ApiException(400, "missing required params");
	    }
	    // verify the required parameter 'activityId' is set
	    if (activityId == null) {
	      throw new ApiException(400, "missing required params");
	    }
	    // create path and map variables
	    String path = "/promo/get/engagementstatus".replaceAll("\\{format\\}","json");

	    // query params
	    Map<String, String> queryParams = new HashMap<String, String>();
	    Map<String, String> headerParams = new HashMap<String, String>();
	    Map<String, Object> formParams = new HashMap<String, Object>();
	    MultiKeyValueModel response = null;

	    // only the last parameter is sent as the request body
	    Object postBody = activityId;

	    try {
	      // The body is only activityId, since formParams is never filled and this check never
	      // fires.
	      if(!formParams.isEmpty()) postBody = formParams;
	      String responseString = apiInvoker.invokeAPI(basePath, path, "POST", queryParams, postBody,  headerParams);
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
}
