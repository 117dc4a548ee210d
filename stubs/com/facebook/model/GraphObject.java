// Stand-in for Facebook's 3.x SDK GraphObject: a Graph answer held as JSON.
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
	/** The same JSON seen as another kind of graph object. */
	public static <T extends GraphObject> T as(JSONObject json, Class<T> type) {
		try {
			return type.getConstructor(JSONObject.class).newInstance(json);
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(type.getName(), e);
		}
	}
}
