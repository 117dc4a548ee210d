package com.solneren.android.core;

import android.util.Log;

import com.google.android.gms.games.video.Videos;

/**
 * Android Listener for the screen recording overlay provided by Google Play Services.
 * It keeps the overlay state and the recording flag of PDScreenCapture up to date.
 */
class PDCaptureListener implements com.google.android.gms.games.video.Videos.CaptureOverlayStateListener {

    private static final String TAG = "#PDCaptureListener";

    @Override
    public void onCaptureOverlayStateChanged(int overlayState) {
        // Reset first so that an unrecognised overlayState leaves the state at unknown (0) instead
        // of keeping the previous value.
        PDScreenCapture.mOverlayState = PDScreenCapture.CAPTURE_OVERLAY_STATE_CAPTURE_UNKNOWN;

        switch (overlayState) {
            // Incoming codes are remapped: shown becomes 4, started 1, stopped 2 and dismissed 3.
            // Only the started event sets the recording flag.
            case 1: // overlay shown
                PDScreenCapture.mOverlayState = 4;
                PDScreenCapture.mIsRecording = false;
                Log.d(TAG, "CAPTURE_OVERLAY_STATE_SHOWN");
                break;
            case 2: // capture started
                PDScreenCapture.mOverlayState = 1;
                PDScreenCapture.mIsRecording = true;
                Log.d(TAG, "CAPTURE_OVERLAY_STATE_CAPTURE_STARTED");
                break;
            case 3: // capture stopped
                PDScreenCapture.mOverlayState = 2;
                PDScreenCapture.mIsRecording = false;
                Log.d(TAG, "CAPTURE_OVERLAY_STATE_CAPTURE_STOPPED");
                break;
            case 4: // overlay dismissed
                PDScreenCapture.mOverlayState = 3;
                PDScreenCapture.mIsRecording = false;
                Log.d(TAG, "CAPTURE_OVERLAY_STATE_DISMISSED");
                break;
        }
        Log.d(TAG, "#onCaptureOverlayStateChanged to "+ PDScreenCapture.mOverlayState);
    }
}
