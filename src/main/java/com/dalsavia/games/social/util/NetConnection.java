package com.dalsavia.games.social.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

public class NetConnection {

	private static final String TAG = "NETCONNECTION";
	/**
	 * Applies to both connect and read, for each back end: with both down, testPing can block
	 * about 20 s, so call it off the main thread.
	 */
	private static final int PING_TIMEOUT = 5000;
	// the storage back ends of ConfigManager, DEV and PROD
	private static final String[] STORAGE_BASE_PATHS = {
			"https://dev-web-001.games-backend.example/api",
			"https://prod-web.games-backend.example/api" };

	/**
	 * @return true if the device has a connected network
	 */
	public static boolean haveNetworkConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// With no active network getActiveNetworkInfo gives null, read here as false.
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * @return true if a storage back end answers an HTTP request, whatever its status code
	 */
	public static boolean testPing() {
		// DEV is tried before PROD; the first back end that answers ends the loop.
		for (String basePath : STORAGE_BASE_PATHS) {
			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection) new URL(basePath).openConnection();
				connection.setConnectTimeout(PING_TIMEOUT);
				connection.setReadTimeout(PING_TIMEOUT);
				// Any status counts, even 404 or 500; getResponseCode gives -1 only when the reply
				// is not valid HTTP.
				if (connection.getResponseCode() > 0) {
					return true;
				}
			} catch (Exception e) {
				Log.i(TAG, "No answer from " + basePath + " : " + e.getMessage());
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
		}
		return false;
	}
}
