// Stand-in for Google Play services' AdvertisingIdClient: an advertising id made once per install and kept in the app's preferences.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
	public static class Info {
		private final String mId;

		private Info(String id) {
			mId = id;
		}

		public String getId() { return mId; }
	}

	/**
	 * Unlike Google Play services, this never throws or contacts a service; the id is a random
	 * UUID saved on the first call and returned from then on.
	 */
	public static Info getAdvertisingIdInfo(Context context)
			throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
		SharedPreferences store = context.getSharedPreferences("gms.ads.identifier", Context.MODE_PRIVATE);
		String id = store.getString("id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			store.edit().putString("id", id).commit();
		}
		return new Info(id);
	}
}
