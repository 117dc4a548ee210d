// Stand-in for Supersonic's InterstitialListener (no Supersonic ad SDK here).
package com.supersonic.mediationsdk.sdk;

import com.supersonic.mediationsdk.logger.SupersonicError;

public interface InterstitialListener {
	void onInterstitialInitSuccess();
	void onInterstitialInitFailed(SupersonicError error);
	void onInterstitialReady();
	void onInterstitialLoadFailed(SupersonicError error);
	void onInterstitialShowSuccess();
	void onInterstitialShowFailed(SupersonicError error);
	void onInterstitialOpen();
	void onInterstitialClick();
	void onInterstitialClose();
}
