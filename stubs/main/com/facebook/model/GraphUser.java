// Stand-in for the Facebook SDK 3.x GraphUser: the Graph object of a user.
package com.facebook.model;

import org.json.JSONObject;

/**
 * A class here, where the SDK has an interface that extends GraphObject.
 */
public class GraphUser extends GraphObject {

	public GraphUser(JSONObject innerJSONObject) {
		super(innerJSONObject);
	}

	public String getId() {
		return getInnerJSONObject().optString("id");
	}
}
