// Stand-in for Google Play services' GoogleCloudMessaging (no Google servers here; pushes arrive as broadcasts to PDPushExternalReceiver).
package com.google.android.gms.gcm;

import android.content.Context;

public class GoogleCloudMessaging {
	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging();
	}
}
