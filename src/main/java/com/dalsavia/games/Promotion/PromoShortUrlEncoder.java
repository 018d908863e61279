/*
 * Shortens a URL on a background thread and reports the result to a notifier on the UI thread.
 * doInBackground uses only getTinyUrl and leaves its result in encodedUrl; onPostExecute then
 * sends either the short URL with true or the original long URL with false. The fields longUrl and
 * encodedUrl carry state between the two threads. getGoogleUrl is a separate path that posts JSON
 * through PromoUtils and parses the returned id with Gson.
 */
package com.dalsavia.games.Promotion;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PromoShortUrlEncoder extends AsyncTask<String, Void, Boolean>{

	static String G_URL = "https://www.googleapis.com/urlshortener/v1/url";
	static String T_URL = "http://tinyurl.com/api-create.php?url=";
	private String encodedUrl = "";
	private String longUrl ="";
	/**
	 * When null, the result is computed but never delivered.
	 */
	PromoSingleton.PromoShortUrlNotifier notifier;
	
	public PromoShortUrlEncoder(PromoSingleton.PromoShortUrlNotifier shareHandler) {
		notifier = shareHandler;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// Only the first argument is used; calling execute with no arguments throws
		// ArrayIndexOutOfBoundsException here.
		longUrl = params[0];
		if(longUrl != null){
			encodedUrl = getTinyUrl(longUrl);
			Log.d("PromoShortUrlEncoder", "encodedUrl:" + encodedUrl );
			// onPostExecute does not read this Boolean; it re-checks encodedUrl itself.
			if(encodedUrl != null && !encodedUrl.isEmpty()){
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}
	
	@Override
	protected void onPostExecute(Boolean result) {	
		super.onPostExecute(result);
		if(notifier != null){
			// On failure the notifier still receives the long URL, so a caller can fall back to
			// sharing it unshortened.
			if (encodedUrl == null || encodedUrl.isEmpty()) {
				notifier.OnShortCodeDone(false, longUrl);
			}else{
				notifier.OnShortCodeDone(true, encodedUrl);
			}		
			
		}
	}
	
	/**
	 * Gson target for the shortener response; only id is read by getGoogleUrl.
	 */
	class GShortResponse {
		@SerializedName("kind")
		String kind;
		
		String getKind() {
			return kind;
		}

		void setKind(String kind) {
			this.kind = kind;
		}

		@SerializedName("id")
		String id;
		String getId() {
			return id;
		}

		void setId(String id) {
			this.id = id;
		}

		@SerializedName("longUrl")
		String longUrl;
		String getLongUrl() {
			return longUrl;
		}

		void setLongUrl(String longUrl) {
			this.longUrl = longUrl;
		}
		
	}
	
	public String getGoogleUrl(String longUrl) {
		String gUrl = "";
		try{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("longUrl", longUrl));
			String gShortUrl = null;
			Log.e("PromoShortUrlEncoder", "Long URL:" + longUrl);
			// Null here means no response body, and the method returns "".
			gShortUrl = PromoUtils.executePostCall(G_URL,nameValuePairs,"application/json");
			if(gShortUrl != null){
				JsonReader reader = new JsonReader(new StringReader(gShortUrl));
				// Lenient mode lets Gson accept slightly malformed JSON instead of throwing.
				reader.setLenient(true);
				Gson gson = new Gson();
				GShortResponse shortResponse = gson.fromJson(reader, GShortResponse.class);
				if(shortResponse!= null && shortResponse.getId()!=null && !shortResponse.getId().isEmpty()){
					gUrl = shortResponse.getId();
					Log.e("PromoShortUrlEncoder", "Shorted URL:" + gUrl);
				}
			}
		}catch (Exception e) {
			Log.e("PromoUtils", "Can not create an google link", e);
	    }
		// A body of "Error" in any letter case counts as failure, so callers get "" and never
		// null.
		if(gUrl == null || gUrl.compareToIgnoreCase("Error") == 0){
				gUrl = "";
		}
		return gUrl;
	}
	
	public String getTinyUrl(String longUrl) {
		String tinyUrl = "";
		try{
			if(longUrl != null && !longUrl.isEmpty()){
				// the long URL is passed as a query parameter, so it must be encoded
				String urlString = T_URL + URLEncoder.encode(longUrl, "UTF-8");
			    URL url = new URL(urlString);
			    BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
			    try {
			    	String inputLine;
			    	// Lines are joined without separators, so a one-line response comes back as
			    	// is.
			    	while ((inputLine = in.readLine()) != null) 
			    		tinyUrl+=inputLine;
			    } finally {
			    	// The finally block closes the stream even when reading fails.
			    	in.close();
			    }
			 }
		}catch (Exception e) {
			Log.e("PromoUtils", "Can not create an tinyurl link", e);
	    }
		// Same rule as getGoogleUrl: "Error" in any case, or no result, yields "".
		if(tinyUrl == null || tinyUrl.compareToIgnoreCase("Error") == 0){
			tinyUrl = "";
		}
		return tinyUrl;
	}
	
}
