// Stand-in for Facebook's 3.x SDK GraphObjectList: the "data" list of a Graph answer.
package com.facebook.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class GraphObjectList {
	private final JSONArray array;

	GraphObjectList(JSONArray array) {
		this.array = array;
	}
	public <T extends GraphObject> List<T> castToListOf(Class<T> type) {
		List<T> list = new ArrayList<T>();
		for (int i = 0; i < array.length(); i++)
			list.add(GraphObject.as(array.optJSONObject(i), type));
		return list;
	}
}
