// Stand-in for the Facebook SDK 3.x Response: a Graph object, or the error that stands instead.
package com.facebook;

import com.facebook.model.GraphObject;

/**
 * The SDK's Response also carries the raw response, the connection and a from-cache flag; only the
 * Graph object and error are kept here.
 */
public class Response {

	private final GraphObject graphObject;
	private final FacebookRequestError error;

	Response(GraphObject graphObject, FacebookRequestError error) {
		this.graphObject = graphObject;
		this.error = error;
	}

	public GraphObject getGraphObject() {
		return graphObject;
	}

	public FacebookRequestError getError() {
		return error;
	}

	@Override
	public String toString() {
		return "{Response: graphObject: " + (graphObject == null ? null : graphObject.getInnerJSONObject())
				+ ", error: " + (error == null ? null : error.getErrorMessage()) + "}";
	}
}
