/*
 * Supplies device identifiers: a random UUID kept in the package's shared preferences as the pid,
 * and an advertising id fetched on a background thread. The constructor does all the work and the
 * getters only return fields, so aIdfa and deviceId return null until that thread has written its
 * value.
 */
package com.solneren.android.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class PDIdentity {

	public PDIdentity(Context context) {
		mContext = context;
		mDeviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

		// The preferences file is named after the package; a generated UUID is committed under
		// DEVICE_ID so that later runs reuse it.
		SharedPreferences prefs = context.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
		mPid = prefs.getString("DEVICE_ID", "");

		if (mPid == "") {
			// generate a random uuid used to identify during session life
			mPid = UUID.randomUUID().toString();
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("DEVICE_ID", mPid);
			editor.commit();
		}

		new Thread() {
			@Override
			public void run() {

				// ANDROID_ID is written first, so if the advertising id lookup throws, that value
				// remains.
				mAidfa = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
				try {
					AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
					mAidfa = adInfo.getId();
				} catch(GooglePlayServicesRepairableException e) {
				} catch (GooglePlayServicesNotAvailableException e) {
				} catch (IOException e) {
				}
			}
		}.start();
	}

	public String aIdfa() {
		return mAidfa;
	}

	public String aIdfv() {
		return mAidfv;
	}

	public String deviceId() {
		return mAidfa;
	}

	public String pId() {
		return mPid;
	}

	/**
	 * Changes only the in-memory value; the stored DEVICE_ID is left as it was.
	 */
	public void setPid(String pid) {
		mPid = pid;
	}

	/**
	 * volatile because the background thread writes it while callers on other threads read it.
	 */
	private volatile String mAidfa = null;
	private String mAidfv = null;
	private String mDeviceId = null;
	private String mDeviceAndroidId = null;
	private String mPid = null;
	private Context mContext;
}
