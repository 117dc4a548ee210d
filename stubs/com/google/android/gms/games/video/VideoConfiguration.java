// Stand-in for Google Play Games services' VideoConfiguration (no video capture here).
package com.google.android.gms.games.video;

public class VideoConfiguration {
	private final int mQualityLevel, mCaptureMode;

	private VideoConfiguration(int qualityLevel, int captureMode) {
		mQualityLevel = qualityLevel;
		mCaptureMode = captureMode;
	}

	public static class Builder {
		private final int mQualityLevel, mCaptureMode;

		public Builder(int qualityLevel, int captureMode) {
			mQualityLevel = qualityLevel;
			mCaptureMode = captureMode;
		}

		public VideoConfiguration build() {
			return new VideoConfiguration(mQualityLevel, mCaptureMode);
		}
	}
}
