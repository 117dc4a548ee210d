package com.solneren.android.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service the expansion downloader runs the download in. mRunning is true while it exists.
 */
public class PDGoogleDownloadService extends Service {

    static boolean mRunning = false;

    @Override
    public void onCreate() {
        super.onCreate();
        mRunning = true;
    }

    @Override
    public void onDestroy() {
        mRunning = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
