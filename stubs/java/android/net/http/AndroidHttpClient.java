/*
 * Stand-in for android.net.http.AndroidHttpClient, the Apache HttpClient that Android carried and that
 * android-all 35 no longer has. com.wordnik.swagger.NetworkHandler only tests for it and closes it.
 */
package android.net.http;

import org.apache.http.client.HttpClient;

public abstract class AndroidHttpClient implements HttpClient {

	/** Releases the client's connections. */
	public void close() {
		getConnectionManager().shutdown();
	}
}
