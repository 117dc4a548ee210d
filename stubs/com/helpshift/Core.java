// Stand-in for Helpshift's core (no Helpshift servers here): install, push messages and the device token.
package com.helpshift;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.helpshift.exceptions.InstallException;

public class Core {
	private static final String TAG = "Helpshift";

	public static void init(All provider) {
		Log.d(TAG, "provider " + provider);
	}

	public static void install(Application application, String apiKey, String domain, String appId) throws InstallException {
		if (empty(apiKey) || empty(domain) || empty(appId)) {
			throw new InstallException("install needs an api key, a domain and an app id");
		}
		Log.d(TAG, "installed for " + appId + "@" + domain);
	}

	/** Takes a push message meant for Helpshift. */
	public static void handlePush(Context context, Intent push) {
		Log.d(TAG, "push " + push.getExtras());
	}

	/** Takes the device's push token. */
	public static void registerDeviceToken(Context context, String deviceToken) {
		Log.d(TAG, "device token " + deviceToken);
	}

	private static boolean empty(String s) {
		return s == null || s.length() == 0;
	}
}
