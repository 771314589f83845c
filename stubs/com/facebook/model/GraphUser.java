// Stand-in for the Facebook Android SDK 3.x GraphUser: not the real SDK; the user ("me") answered
// by the stand-in graph.
package com.facebook.model;

import org.json.JSONObject;

public class GraphUser extends GraphObject {

	public GraphUser(JSONObject json) {
		super(json);
	}

	public String getId() {
		return getInnerJSONObject().optString("id", null);
	}

	public String getUsername() {
		return getInnerJSONObject().optString("username", null);
	}

	public String getName() {
		return getInnerJSONObject().optString("name", null);
	}
}
