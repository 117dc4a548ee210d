/*
 * Hands each received broadcast to b_2.a, with PDGoogleDownloadService as the service class; a
 * NameNotFoundException from that call is only printed.
 */
package com.solneren.android.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.b_2;

public class PDAlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			b_2.a(context, intent, PDGoogleDownloadService.class);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
