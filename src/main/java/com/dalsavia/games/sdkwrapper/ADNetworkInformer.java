/*
 * Runs as a background AsyncTask that downloads a JSON list of ad networks, finds a network whose
 * name occurs in the referrer string it is given, and sends an HTTP GET to that network's callback
 * URL. Before the request, the referrer is rewritten by swapping each input parameter name for its
 * matching output name. getAdNetworksConfig supplies the raw text that processAdnetwork parses. A
 * failure anywhere in parsing or in the callback request falls into one catch, which clears the
 * shared static status flag.
 */
package com.dalsavia.games.sdkwrapper;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

class ADNetworkInformer extends AsyncTask<String, Integer, Double> {
	
	private static final String baseUrl = "https://assets.example/common/networks.json";
	/**
	 * Set true once a callback request returns and set false when processing throws; being static,
	 * it is shared by every task.
	 */
	private static boolean status = false;
	
	
	/**
	 * Only the first parameter is used as the referrer, and the result is null because the task
	 * reports nothing back.
	 */
	@Override
    protected Double doInBackground(String... params) {
            processAdnetwork(params[0]);
            return null;
    }
	
	
	public static void processAdnetwork(String ref) {
		String CallbackUrl;
		String callbackParams;
		String AdNetworksJsonString;
		try {
			/* Try to grab the JSON config file; any failure is handled by the catch below */
			AdNetworksJsonString = getAdNetworksConfig();
			JSONObject AdNetworksConfig = new JSONObject(AdNetworksJsonString);
			// The AdNetworks value is fetched as text and parsed separately into the array of
			// network entries.
			String networks_json_string = AdNetworksConfig.getString("AdNetworks");
			Log.d("AD",networks_json_string+ref);
			JSONArray networks = new JSONArray(networks_json_string);
			for (int j=0; j< networks.length(); j++) {
					JSONObject AdNetwork = networks.getJSONObject(j);
					Log.d("AD",AdNetwork.getString("name"));
					// Matching is by substring, and the method returns after the first callback it
					// sends, so later entries are not tried.
					if (ref.contains(AdNetwork.getString("name"))) {
						/* We found the AdNetwork property in the file which matches the referrer */
						/* Create the callback URL */
						CallbackUrl = AdNetwork.getString("CallbackUrl");
						callbackParams = ref;
						JSONArray inputParams = new JSONArray(AdNetwork.getString("InputParams"));
						JSONArray outputParams = new JSONArray(AdNetwork.getString("OutputParams"));
						// When the input and output lists differ in length, this entry is skipped
						// and the search goes on with the next network.
						if (inputParams.length() == outputParams.length()) {
							for (int i=0; i < inputParams.length(); i++) {
								// Replacements apply in order to the whole string. For example,
								// inputs [a, b] and outputs [x, y] turn "a=1&b=2" into "x=1&y=2".
								// A later replacement can also rewrite text produced by an earlier
								// one.
								callbackParams = callbackParams.replace(inputParams.getString(i), outputParams.getString(i));
							}
							// The final URL is the configured callback base, then the rewritten
							// referrer, then the AdditionalParams text, joined with no separator.
							CallbackUrl+= callbackParams;
							CallbackUrl+= AdNetwork.getString("AdditionalParams");
							Log.d("AD", CallbackUrl);
							/* CallbackUrl is ready, now just call that URL */
							HttpClient Client = new DefaultHttpClient();
							HttpGet httpget = new HttpGet(CallbackUrl);
							ResponseHandler <String> responseHandler = new BasicResponseHandler();
							// This is a blocking call. BasicResponseHandler throws on a status of
							// 300 or above, which the outer catch turns into status false.
							Client.execute(httpget, responseHandler);
							status = true;
							return;
						}
		
					}
			}
		} catch (Exception e) {
			status = false;
			e.printStackTrace();
		}
	}

	/**
	 * Returns the body with line breaks removed by readLine. It returns an empty string when the
	 * status is not 200 or the request throws, and that empty string makes the JSONObject
	 * constructor in processAdnetwork throw.
	 */
	public static String getAdNetworksConfig() {
			StringBuilder builder = new StringBuilder();
	    HttpClient client = new DefaultHttpClient();
	    HttpGet httpGet = new HttpGet(baseUrl);
	    try{
	      HttpResponse response = client.execute(httpGet);
	      StatusLine statusLine = response.getStatusLine();
	      int statusCode = statusLine.getStatusCode();
	      if(statusCode == 200){
	        HttpEntity entity = response.getEntity();
	        InputStream content = entity.getContent();
	        BufferedReader reader = new BufferedReader(new InputStreamReader(content));
	        String line;
	        while((line = reader.readLine()) != null){
	          builder.append(line);
	        }
	      } else {
	        Log.e("AD","Failed to download AdNetrowk Config");
	      }
	    } catch(ClientProtocolException e){
	      e.printStackTrace();
	    } catch(IOException e){
	      e.printStackTrace();
	    }
	    return builder.toString();
	}
	
}
