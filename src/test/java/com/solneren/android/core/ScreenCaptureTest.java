package com.solneren.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.video.Videos;

import org.junit.Test;

/** The screen capture job: overlay states reach PDScreenCapture. */
public class ScreenCaptureTest extends GameTest {

	@Test
	public void overlayStatesReachTheScreenCapture() {
		// The overlay reports to the listener the game registered at start.
		Videos.CaptureOverlayStateListener overlay = Games.Videos.overlayStateListener;
		overlay.onCaptureOverlayStateChanged(1);
		assertEquals(4, PDScreenCapture.mOverlayState);
		assertFalse(PDScreenCapture.mIsRecording);
		overlay.onCaptureOverlayStateChanged(2);
		assertEquals(1, PDScreenCapture.mOverlayState);
		assertTrue(PDScreenCapture.mIsRecording);
		overlay.onCaptureOverlayStateChanged(3);
		assertEquals(2, PDScreenCapture.mOverlayState);
		assertFalse(PDScreenCapture.mIsRecording);
		overlay.onCaptureOverlayStateChanged(4);
		assertEquals(3, PDScreenCapture.mOverlayState);
		overlay.onCaptureOverlayStateChanged(99);
		assertEquals(PDScreenCapture.CAPTURE_OVERLAY_STATE_CAPTURE_UNKNOWN, PDScreenCapture.mOverlayState);

		// Back in the game with the overlay gone, the state is unknown again.
		overlay.onCaptureOverlayStateChanged(1);
		controller.pause().resume();
		idle();
		assertEquals(PDScreenCapture.CAPTURE_OVERLAY_STATE_CAPTURE_UNKNOWN, PDScreenCapture.mOverlayState);
	}
}
