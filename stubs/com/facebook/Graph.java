// Stand-in for Facebook's Graph API servers: answers /me and pages /me/invitable_friends from graph.json beside it (no network).
package com.facebook;

import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Graph {
	private static final String FRIENDS = "/me/invitable_friends";

	static Response get(Session session, String path, Bundle params) {
		if (session == null || !session.isOpened())
			return new Response(null, new FacebookRequestError("OAuthException", "An active access token must be used"));
		try {
			JSONObject data = load();
			if (path.equals("/me"))
				return new Response(data.getJSONObject("me"), null);
			if (path.equals(FRIENDS))
				return new Response(page(data, params == null ? null : params.getString("after")), null);
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("graph.json", e);
		}
		return new Response(null, new FacebookRequestError("GraphMethodException", "Unknown path " + path));
	}
	/** A page of friends from the "after" cursor on; "next" only while more follow. */
	private static JSONObject page(JSONObject data, String after) throws JSONException {
		JSONArray friends = data.getJSONArray("invitable_friends");
		// The after cursor here is the plain index of the next friend, unlike the Graph API's
		// opaque cursor strings: with 60 friends and page_size 25, the pages end at 25, 50 and 60,
		// and only the first two carry next.
		int from = after == null ? 0 : Integer.parseInt(after);
		int to = Math.min(from + data.getInt("page_size"), friends.length());
		JSONArray page = new JSONArray();
		for (int i = from; i < to; i++)
			page.put(friends.get(i));
		JSONObject paging = new JSONObject().put("cursors", new JSONObject().put("after", String.valueOf(to)));
		if (to < friends.length())
			paging.put("next", "https://graph.facebook.com" + FRIENDS + "?after=" + to);
		return new JSONObject().put("data", page).put("paging", paging);
	}
	private static JSONObject load() throws IOException, JSONException {
		try (InputStream in = Graph.class.getResourceAsStream("graph.json")) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
