/*
 * Fetches a game's ad actions by sending its gameId as a POST pair through
 * TTRUtils.executePostCall, then parses the reply text into TTRAdData.
 */
package com.dalsavia.games.TTRAdReferer;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TTRInitializer {

	TTRAdData fetchTTRActions(String url, String gameId){
		TTRAdData ttrAdData =null;
		Gson gson = new Gson();
		try{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("gameId", gameId));
			String jsonSting =TTRUtils.executePostCall(url,nameValuePairs);
			if(jsonSting!=null) {

				JsonReader reader = new JsonReader(new StringReader(jsonSting));
				// Lenient mode lets Gson accept loosely formed JSON, such as unquoted names or
				// single-quoted strings, instead of throwing.
				reader.setLenient(true);
				ttrAdData = gson.fromJson(reader, TTRAdData.class);
				Log.d("TTRAdData", "jsonSting:" + reader.toString());
				return ttrAdData;
			}
			}catch (Exception e) {
				e.printStackTrace();
			}
		// Reached when the reply was null or any step threw, so callers get null and must check
		// for it.
		return ttrAdData;
	}

}
