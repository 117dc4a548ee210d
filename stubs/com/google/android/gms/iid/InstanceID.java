// Stand-in for Google Play services' InstanceID: a push token made once per install and kept in the app's preferences (no Google servers here).
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
	private final SharedPreferences mStore;

	private InstanceID(Context context) {
		mStore = context.getSharedPreferences("gms.iid", Context.MODE_PRIVATE);
	}

	public static InstanceID getInstance(Context context) {
		return new InstanceID(context);
	}

	public String getToken(String authorizedEntity, String scope) throws IOException {
		String key = authorizedEntity + "/" + scope;
		String token = mStore.getString(key, null);
		if (token == null) {
			token = UUID.randomUUID().toString();
			mStore.edit().putString(key, token).commit();
		}
		return token;
	}
}
