/*
 * Wraps the Google Play Games video capture API for the game. The constructor registers a
 * PDCaptureListener, which writes the static mOverlayState and mIsRecording fields that the
 * getters here return. onResume resets the overlay state when the service reports the overlay as
 * hidden. startRecordingWithAudio asks for the capture state and opens the capture overlay only
 * when it is not already visible. Every call goes through the GoogleApiClient of the activity's
 * Google game client manager, so the constructor needs that manager to exist.
 */
package com.solneren.android.core;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.video.VideoConfiguration;
import com.google.android.gms.games.video.Videos;

import java.util.concurrent.TimeUnit;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class PDScreenCapture {
    private static final String TAG = "#PDScreenCapture";
    private PDMainActivity mActivity;
    /**
     * Static because PDCaptureListener writes it directly. It is a single value shared by every
     * instance and by the listener.
     */
    public static boolean mIsRecording = false;
    public static final int CAPTURE_OVERLAY_STATE_CAPTURE_UNKNOWN = 0;
    /**
     * Starts at the unknown value 0. The listener first resets it to 0 and then stores a code for
     * the event. onResume can also put it back to 0.
     */
    public static int mOverlayState = CAPTURE_OVERLAY_STATE_CAPTURE_UNKNOWN;
    PDCaptureListener captureListener;
    /**
     * Stays false below Lollipop. The constructor sets it to true only after the listener is
     * registered.
     */
    private boolean mIsAvailable = false; //we check if it is available

    public boolean IsAvailable() {
        return mIsAvailable;
    }

    public PDScreenCapture(PDMainActivity theActivity) {
        mActivity = theActivity;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            new VideoConfiguration.Builder(1, 0).build();
            captureListener = new PDCaptureListener();
            // Registration uses the activity's current GoogleApiClient. From then on, overlay
            // events arrive in PDCaptureListener.onCaptureOverlayStateChanged.
            Games.Videos.registerCaptureOverlayStateChangedListener(mActivity.GetGameClientManagerGoogle().GetGoogleApiClient(), captureListener);
            mIsAvailable = true;
        }
    }

    public int getOverlayState() {
        return mOverlayState;
    }

    /**
     * Returns the same field as getOverlayState.
     */
    public int getState() {
        return mOverlayState;
    }

    public boolean hasRecording() { return true; }

    public boolean isRecording() {
        return mIsRecording;
    }

    public boolean isRecordingWithAudio() {
        return mIsRecording;
    }

    public void onResume() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if(mActivity != null) {
                if(mActivity.GetGameClientManagerGoogle() != null) {
                    // The capture state arrives asynchronously in the callback below, which is
                    // given at most 2 seconds to produce a result.
                    PendingResult<Videos.CaptureStateResult> s = Games.Videos.getCaptureState(mActivity.GetGameClientManagerGoogle().GetGoogleApiClient());
                    s.setResultCallback(new ResultCallback<Videos.CaptureStateResult>() {
                        @Override
                        public void onResult(Videos.CaptureStateResult result) {

                            // Each link is null-checked before use. The state is reset only when
                            // the overlay is reported hidden. A visible overlay keeps whatever
                            // state the listener last set.
                            if (result != null && result.getCaptureState() != null && !result.getCaptureState().isOverlayVisible()) {
                                mOverlayState = PDScreenCapture.CAPTURE_OVERLAY_STATE_CAPTURE_UNKNOWN;
                            }
                        }
                    }, 2, TimeUnit.SECONDS);
                }
            }
        }
    }

    public void showVideoOverlay(View view) {
        boolean captureEnabled = Games.Videos.isCaptureSupported(mActivity.GetGameClientManagerGoogle().GetGoogleApiClient());

        if (captureEnabled) {
            // The Play Games service supplies the overlay as an Intent. It is started for a
            // result, so its outcome reaches the activity's onActivityResult under request code
            // 777.
            Intent intent = Games.Videos.getCaptureOverlayIntent(mActivity.GetGameClientManagerGoogle().GetGoogleApiClient());
            int RC_VIDEO_CAPTURE = 777;
            mActivity.startActivityForResult(intent, RC_VIDEO_CAPTURE);
        }
    }

    public void showView() {
    }

    public void showWatchView() {
    }

    public void startRecording() {
    }

    public void startRecordingWithAudio() {
        try {
            // Nothing is asked of the capture API while the client is disconnected. Any exception,
            // including one from a missing client manager, is caught and logged, so this call
            // never throws to its caller.
            if (mActivity.GetGameClientManagerGoogle().GetGoogleApiClient().isConnected()) {
                Log.d(TAG, "Screen Recording Start");
                    boolean captureEnabled = Games.Videos.isCaptureSupported(mActivity.GetGameClientManagerGoogle().GetGoogleApiClient());
                    if (captureEnabled) {
                        // The visibility check runs later in the callback. Opening the overlay
                        // only when it is hidden keeps a second overlay from being launched over
                        // the first.
                        Games.Videos.getCaptureState(mActivity.GetGameClientManagerGoogle().GetGoogleApiClient()).setResultCallback(new ResultCallback<Videos.CaptureStateResult>() {
                            @Override
                            public void onResult(Videos.CaptureStateResult result) {
                                if (!result.getCaptureState().isOverlayVisible()) {
                                    Log.d(TAG, "Screen Recording Starting");
                                    showVideoOverlay(mActivity.getSurfaceView().getRootView());
                                } else {
                                    Log.d(TAG, "Screen Recording Overlay Already on");
                                }
                            }
                        }, 2, TimeUnit.SECONDS);
                    }
            }
        } catch (Exception ex) {
            Log.d(TAG, "Screen Recording Exception " + ex.toString());
        }
    }

    public void stopRecording() {
    }
}
