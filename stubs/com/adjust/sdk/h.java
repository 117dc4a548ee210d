// Stand-in for Adjust's event (no Adjust servers here): an event token with its callback parameters.
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class h {
	private final String mToken;
	private final Map<String, String> mCallbackParams = new LinkedHashMap<String, String>();

	public h(String eventToken) {
		mToken = eventToken;
	}

	/** Adds a callback parameter. */
	public void a(String key, String value) {
		mCallbackParams.put(key, value);
	}

	public String toString() {
		return mToken + " " + mCallbackParams;
	}
}
