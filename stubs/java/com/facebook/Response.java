/*
 * Stand-in for the Facebook Android SDK 3.x's com.facebook.Response: what the stand-in graph answered,
 * a JSON object or an error.
 */
package com.facebook;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONObject;

public class Response {

	private final JSONObject json;
	private final FacebookRequestError error;

	Response(JSONObject json, FacebookRequestError error) {
		this.json = json;
		this.error = error;
	}

	public GraphObject getGraphObject() {
		return json == null ? null : new GraphObject(json);
	}

	/** The answer seen as the given kind of graph object; null when the request failed. */
	public <T extends GraphObject> T getGraphObjectAs(Class<T> graphObjectClass) {
		if (json == null) {
			return null;
		}
		// Any class but GraphUser or GraphObject throws ClassCastException here, unlike the SDK.
		return graphObjectClass.cast(graphObjectClass == GraphUser.class ? new GraphUser(json) : new GraphObject(json));
	}

	public FacebookRequestError getError() {
		return error;
	}
}
