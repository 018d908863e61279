/*
 * Stand-in for the Facebook Android SDK 3.x's com.facebook.Request: a Graph API request, answered by
 * StandInGraph instead of the Graph API host. Nothing is fetched.
 */
package com.facebook;

import android.os.Bundle;

public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	final Session session;
	final String graphPath;
	final Bundle parameters;
	final HttpMethod httpMethod;
	private final Callback callback;

	public Request(Session session, String graphPath) {
		this(session, graphPath, null, HttpMethod.GET, null);
	}

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod) {
		this(session, graphPath, parameters, httpMethod, null);
	}

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	/** Answers the request on the calling thread; the callback, if set, gets the response first. */
	public static Response executeAndWait(Request request) {
		Response response = StandInGraph.answer(request);
		if (request.callback != null) {
			request.callback.onCompleted(response);
		}
		return response;
	}
}
