// Stand-in for the Facebook Android SDK 3.x GraphObject: not the real SDK; a JSON object answered
// by the stand-in graph.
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

	public Object getProperty(String propertyName) {
		return json.opt(propertyName);
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
