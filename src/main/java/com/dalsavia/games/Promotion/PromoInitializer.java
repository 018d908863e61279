/*
 * Fetches a game's cached promotion config through PromoApi at the base path from PromoSingleton
 * and parses the JSON into PromoData. The result is null when the reply is null or when any step
 * throws, so callers must check it.
 */
package com.dalsavia.games.Promotion;

import android.util.Log;

import com.dalsavia.games.client.PromoApi;
import com.google.gson.Gson;

public class PromoInitializer
{	
		
	PromoData fetchTTRActions(String gameId){
		PromoData data = null;
		Gson gson = new Gson();
		try{
			PromoApi pa =  new PromoApi();
			pa.setBasePath(PromoSingleton.getBasePath());
			Log.e("PromoInitializer", "getBasePath: " + PromoSingleton.getBasePath());
		    String jsonSting  = pa.cachedConfig(gameId);
		    Log.e("PromoInitializer", "jsonString: " + jsonSting);
			if ( jsonSting != null){			
			 data = gson.fromJson(jsonSting, PromoData.class);		
			Log.e("PromoInitializer", "jsonSting:" + jsonSting);
		
		}
		} catch(Exception e){
			e.printStackTrace();
		}
		return data;
	}
	
}
