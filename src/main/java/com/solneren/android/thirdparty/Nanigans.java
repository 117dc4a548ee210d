/*
 * Keeps a single lazily created tracker behind Instance and records the app name and activity
 * passed to Initialize. It passes each event's type, name and value, with its parameters folded
 * into a map, to d.a().a.
 */
package com.solneren.android.thirdparty;

import android.app.Activity;

import com.b.a.a.d;

import java.util.HashMap;
import java.util.Map;

/**
 * The game's Nanigans tracker: hands each event, with its key/value parameters, to the Nanigans
 * SDK.
 */
public class Nanigans {

	private static Nanigans mInstance;

	private String mAppName;
	private Activity mActivity;

	public static Nanigans Instance() {
		if (mInstance == null) {
			mInstance = new Nanigans();
		}
		return mInstance;
	}

	public void Initialize(String appName, Activity activity) {
		mAppName = appName;
		mActivity = activity;
	}

	public class NanigansEventParameter {
		String mKey;
		String mValue;

		public NanigansEventParameter(String key, String value) {
			mKey = key;
			mValue = value;
		}
	}

	public void trackNanigansEvent(String type, String name, String value, NanigansEventParameter... params) {
		Map<String, String> map = new HashMap<String, String>();
		for (NanigansEventParameter param : params) {
			// A key given twice keeps its last value; with no parameters an empty map is sent.
			map.put(param.mKey, param.mValue);
		}
		d.a().a(type, name, value, map);
	}
}
