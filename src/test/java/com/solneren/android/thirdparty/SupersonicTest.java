/*
 * Drives the Supersonic bridge through the native methods: Init with a user id, then the rewarded
 * video, offerwall and interstitial, each expected to read finished 0 right after it starts and 1
 * once idle() has run. The second test reaches the listeners of the game's PDSuperSonic and calls
 * their failure callbacks directly, without idle(), showing that a failed show sets finished at
 * once and that failure callbacks given a null error throw nothing.
 */
package com.solneren.android.thirdparty;

import static org.junit.Assert.assertEquals;

import com.solneren.android.core.GameTest;
import com.supersonic.mediationsdk.logger.SupersonicError;

import org.junit.Test;

/** The Supersonic job: video, offerwall and interstitial run to finished. */
public class SupersonicTest extends GameTest {

	@Test
	public void videoOfferwallAndInterstitialRunToFinished() {
		nm.JAVA_SUPERSONIC_Init("player7");
		assertEquals(0, nm.JAVA_SUPERSONIC_IsAdReady());
		idle();
		assertEquals(1, nm.JAVA_SUPERSONIC_IsAdReady());

		nm.JAVA_SUPERSONIC_ShowAd(0);
		assertEquals(0, nm.JAVA_SUPERSONIC_IsAdFinished());
		idle();
		assertEquals(1, nm.JAVA_SUPERSONIC_IsAdFinished());

		// The offerwall is read through the same IsAdFinished call as the video; the interstitial
		// has its own INTER call.
		nm.JAVA_SUPERSONIC_ShowOfferWall();
		assertEquals(0, nm.JAVA_SUPERSONIC_IsAdFinished());
		idle();
		assertEquals(1, nm.JAVA_SUPERSONIC_IsAdFinished());

		nm.JAVA_SUPERSONIC_INTER_PlayAd();
		assertEquals(0, nm.JAVA_SUPERSONIC_INTER_IsAdFinished());
		idle();
		assertEquals(1, nm.JAVA_SUPERSONIC_INTER_IsAdFinished());
	}

	/** A failed show ends the wait; a failure the SDK reports with no error is taken. */
	@Test
	public void showFailuresFinishAndNullErrorsPass() {
		nm.JAVA_SUPERSONIC_Init("player7");
		idle();
		PDSuperSonic ss = game.getSuperSonic();
		SupersonicError error = new SupersonicError(520, "show failed");
		nm.JAVA_SUPERSONIC_ShowAd(0);
		ss.mRewardedVideoListener.onRewardedVideoShowFail(error);
		assertEquals(1, nm.JAVA_SUPERSONIC_IsAdFinished());
		nm.JAVA_SUPERSONIC_ShowOfferWall();
		ss.mOfferWallListener.onOfferwallShowFail(error);
		assertEquals(1, nm.JAVA_SUPERSONIC_IsAdFinished());
		nm.JAVA_SUPERSONIC_INTER_PlayAd();
		ss.mInterstitialListener.onInterstitialShowFailed(error);
		assertEquals(1, nm.JAVA_SUPERSONIC_INTER_IsAdFinished());

		ss.mOfferWallListener.onOfferwallInitFail(null);
		ss.mInterstitialListener.onInterstitialLoadFailed(null);
		ss.mInterstitialListener.onInterstitialInitFailed(null);
		// With interstitial load and init reported failed, PlayAd is expected to read finished 1
		// at once, without idle().
		nm.JAVA_SUPERSONIC_INTER_PlayAd();
		assertEquals(1, nm.JAVA_SUPERSONIC_INTER_IsAdFinished());
	}
}
