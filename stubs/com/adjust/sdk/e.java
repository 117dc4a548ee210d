// Stand-in for Adjust's tracker (no Adjust servers here): records and logs each tracked event.
package com.adjust.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class e {
	private static final List<String> sTracked = new ArrayList<String>();

	/** Tracks an event. */
	public static void a(h event) {
		Log.d("Adjust", "track " + event);
		sTracked.add(event.toString());
	}

	/** Each tracked event as "token {key=value, ...}", in order. */
	public static List<String> getTracked() {
		return sTracked;
	}
}
