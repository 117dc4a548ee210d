// Stand-in for Google Play Games services' Videos: capture is not supported here, so no overlay shows; the overlay state listener is kept.
package com.google.android.gms.games.video;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public class Videos {
	public interface CaptureOverlayStateListener {
		void onCaptureOverlayStateChanged(int overlayState);
	}

	public static class CaptureState {
		public boolean isOverlayVisible() { return false; }
	}

	public static class CaptureStateResult {
		public CaptureState getCaptureState() { return new CaptureState(); }
	}

	// The listener the overlay would report its states to.
	public CaptureOverlayStateListener overlayStateListener;

	public boolean isCaptureSupported(GoogleApiClient client) {
		return false;
	}

	public Intent getCaptureOverlayIntent(GoogleApiClient client) {
		return new Intent("com.google.android.gms.games.SHOW_CAPTURE_OVERLAY");
	}

	public void registerCaptureOverlayStateChangedListener(GoogleApiClient client, CaptureOverlayStateListener listener) {
		overlayStateListener = listener;
	}

	public PendingResult<CaptureStateResult> getCaptureState(GoogleApiClient client) {
		return new PendingResult<CaptureStateResult>(new CaptureStateResult());
	}
}
