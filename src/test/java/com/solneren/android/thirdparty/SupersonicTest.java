package com.solneren.android.thirdparty;

import static org.junit.Assert.assertEquals;

import com.solneren.android.core.GameTest;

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

		nm.JAVA_SUPERSONIC_ShowOfferWall();
		assertEquals(0, nm.JAVA_SUPERSONIC_IsAdFinished());
		idle();
		assertEquals(1, nm.JAVA_SUPERSONIC_IsAdFinished());

		nm.JAVA_SUPERSONIC_INTER_PlayAd();
		assertEquals(0, nm.JAVA_SUPERSONIC_INTER_IsAdFinished());
		idle();
		assertEquals(1, nm.JAVA_SUPERSONIC_INTER_IsAdFinished());
	}
}
