/*
 * Logs one stats row per call to the back end's stats endpoint. The eleven classification fields
 * and the date go as a form map in a POST through ApiInvoker, and the answer is read as a
 * StoreResultModel. A 404 comes back as null, and other failures are rethrown.
 */
package com.dalsavia.games.client;

import com.dalsavia.games.client.model.StoreResultModel;
import com.wordnik.swagger.ApiException;
import com.wordnik.swagger.ApiInvoker;

import java.util.HashMap;
import java.util.Map;

/**
 * Stats rows logged by the game.
 */
public class StatsApi {
  String basePath = "http://dev-web-001.games-backend.example/api";
  ApiInvoker apiInvoker = ApiInvoker.getInstance();

  public void setBasePath(String basePath) {
    this.basePath = basePath;
  }

  /**
   * Add one stats row; date is yyyy-MM-dd'T'HH:mm:ss.SSSZ
   */
  public StoreResultModel add (String domain,String kingdom,String phylum,String classification,String order,String family,String tribe,String genus,String species,String variety,String form,String date) throws ApiException {
    // verify the required parameter 'date' is set
    if (date == null) {
      // Only date is required; a missing date fails before any request and outside the try block,
      // so the 404 rule never applies to it.
      throw new ApiException(400, "missing required params");
    }
    // create path and map variables
    String path = "/stats/add".replaceAll("\\{format\\}","json");

    // query params
    Map<String, String> queryParams = new HashMap<String, String>();
    Map<String, String> headerParams = new HashMap<String, String>();
    Map<String, Object> formParams = new HashMap<String, Object>();
    StoreResultModel response = null;

    // The other eleven fields are optional, and each is put into the map under its own name even
    // when null.
    formParams.put("domain", domain);
    formParams.put("kingdom", kingdom);
    formParams.put("phylum", phylum);
    formParams.put("classification", classification);
    formParams.put("order", order);
    formParams.put("family", family);
    formParams.put("tribe", tribe);
    formParams.put("genus", genus);
    formParams.put("species", species);
    formParams.put("variety", variety);
    formParams.put("form", form);
    formParams.put("date", date);
    
    Object postBody = null;

    try {
      // The map always holds twelve entries here, so the body is the form map and never null.
      if(!formParams.isEmpty()) postBody = formParams;
      String responseString = apiInvoker.invokeAPI(basePath, path, "POST", queryParams, postBody,  headerParams);
      // A null answer text gives null without deserializing.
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
