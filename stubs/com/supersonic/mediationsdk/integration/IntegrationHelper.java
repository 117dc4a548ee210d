// Stand-in for Supersonic's IntegrationHelper (no Supersonic ad SDK here): checks the app's network permissions.
package com.supersonic.mediationsdk.integration;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

public class IntegrationHelper {
	public static void validateIntegration(Activity activity) {
		for (String permission : new String[] { Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE }) {
			boolean granted = activity.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
			Log.d("IntegrationHelper", permission + (granted ? " - VERIFIED" : " - MISSING"));
		}
	}
}
