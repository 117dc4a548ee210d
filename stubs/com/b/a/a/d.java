// Stand-in for the Nanigans SDK (no Nanigans servers here): records the app start and each event handed to it.
package com.b.a.a;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class d {
	private static final d sInstance = new d();

	private final List<String> mEvents = new ArrayList<String>();
	private String mDebugUser;

	public static d a() {
		return sInstance;
	}

	/** Sets the debug user. */
	public void a(String userId) {
		mDebugUser = userId;
	}

	/** The activity's start, with the app id. */
	public void a(Activity activity, String fbAppId, Integer appId) {
		record("start " + activity.getClass().getSimpleName() + " app " + appId);
	}

	/** An event of the game: type, name, value and its parameters. */
	public void a(String type, String name, String value, Map<String, String> params) {
		record(type + " " + name + " " + value + " " + params);
	}

	/** What was handed on, in order, each line prefixed with the debug user when one is set. */
	public List<String> getEvents() {
		return mEvents;
	}

	private void record(String event) {
		String line = (mDebugUser != null ? "[" + mDebugUser + "] " : "") + event;
		Log.d("Nanigans", line);
		mEvents.add(line);
	}
}
