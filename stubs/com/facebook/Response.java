// Stand-in for Facebook's 3.x SDK Response: the Graph stand-in's answer or its error.
package com.facebook;

import com.facebook.model.GraphObject;

import org.json.JSONObject;

public class Response {
	private final JSONObject graphObject;
	private final FacebookRequestError error;

	Response(JSONObject graphObject, FacebookRequestError error) {
		this.graphObject = graphObject;
		this.error = error;
	}
	public FacebookRequestError getError() {
		return error;
	}
	public GraphObject getGraphObject() {
		return getGraphObjectAs(GraphObject.class);
	}
	public <T extends GraphObject> T getGraphObjectAs(Class<T> type) {
		return graphObject == null ? null : GraphObject.as(graphObject, type);
	}
}
