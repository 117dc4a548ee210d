// Stand-in for Facebook's 3.x SDK GraphMultiResult: a Graph answer holding a "data" list.
package com.facebook.model;

import org.json.JSONObject;

public class GraphMultiResult extends GraphObject {
	public GraphMultiResult(JSONObject json) {
		super(json);
	}
	public GraphObjectList getData() {
		return new GraphObjectList(getInnerJSONObject().optJSONArray("data"));
	}
}
