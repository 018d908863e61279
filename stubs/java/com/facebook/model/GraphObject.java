/*
 * Stand-in for the Facebook Android SDK 3.x's com.facebook.model.GraphObject: a JSON object the
 * stand-in graph answered.
 */
package com.facebook.model;

import org.json.JSONObject;

public class GraphObject {

	private final JSONObject json;

	public GraphObject(JSONObject json) {
		this.json = json;
	}

	public JSONObject getInnerJSONObject() {
		return json;
	}

	/** The property's value, or null when the object has none. */
	public Object getProperty(String propertyName) {
		return json.opt(propertyName);
	}
}
