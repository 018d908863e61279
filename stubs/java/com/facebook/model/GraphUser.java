/*
 * Stand-in for the Facebook Android SDK 3.x's com.facebook.model.GraphUser: a Graph user object.
 */
package com.facebook.model;

import org.json.JSONObject;

public class GraphUser extends GraphObject {

	public GraphUser(JSONObject json) {
		super(json);
	}

	public String getFirstName() {
		return (String) getProperty("first_name");
	}

	public String getMiddleName() {
		return (String) getProperty("middle_name");
	}

	public String getLastName() {
		return (String) getProperty("last_name");
	}

	public String getUsername() {
		return (String) getProperty("username");
	}
}
