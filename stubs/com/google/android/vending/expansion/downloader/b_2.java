// Stand-in for the APK expansion downloader's start helper: the expansion files are part of this build, so no download is required.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class b_2 {
	// Answers 0: no download required.
	public static int a(Context context, Intent intent, Class<?> serviceClass) throws PackageManager.NameNotFoundException {
		return 0;
	}
}
