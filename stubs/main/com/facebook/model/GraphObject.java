// Stand-in for the Facebook SDK 3.x GraphObject: a JSON object of the Graph API.
package com.facebook.model;

import org.json.JSONObject;

/**
 * A class with a public constructor here; in the SDK, GraphObject is an interface made through
 * GraphObject.Factory.
 */
public class GraphObject {

	private final JSONObject innerJSONObject;

	public GraphObject(JSONObject innerJSONObject) {
		this.innerJSONObject = innerJSONObject;
	}

	public JSONObject getInnerJSONObject() {
		return innerJSONObject;
	}
}
