// Stand-in for Supersonic's ad agent (no Supersonic ad servers here): every ad is available and plays through at once.
package com.supersonic.mediationsdk.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.supersonic.mediationsdk.logger.LogListener;
import com.supersonic.mediationsdk.logger.SupersonicLogger;
import com.supersonic.mediationsdk.model.Placement;

import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * Callbacks reach the listeners set at the time they run, on the main looper. The rewarded
 * placement comes from placement.json beside this class.
 */
public class Supersonic {
	private RewardedVideoListener mVideo;
	private OfferwallListener mOfferwall;
	private InterstitialListener mInterstitial;
	private LogListener mLog;

	public void setRewardedVideoListener(RewardedVideoListener listener) { mVideo = listener; }
	public void removeRewardedVideoListener() { mVideo = null; }
	public void setOfferwallListener(OfferwallListener listener) { mOfferwall = listener; }
	public void removeOfferwallListener() { mOfferwall = null; }
	public void setInterstitialListener(InterstitialListener listener) { mInterstitial = listener; }
	public void removeInterstitialListener() { mInterstitial = null; }
	public void setLogListener(LogListener listener) { mLog = listener; }

	public void initRewardedVideo(Activity activity, String appKey, String userId) {
		log("initRewardedVideo " + appKey + " " + userId);
		post(new Runnable() { public void run() {
			if (mVideo != null) {
				mVideo.onRewardedVideoInitSuccess();
				// Availability is reported true straight after init with nothing fetched, whereas
				// the real SDK reports it only after loading ads from its servers.
				mVideo.onVideoAvailabilityChanged(true);
			}
		}});
	}

	/** The offerwall listener has no init success call: a successful init is only logged. */
	public void initOfferwall(Activity activity, String appKey, String userId) {
		log("initOfferwall " + appKey + " " + userId);
	}

	public void initInterstitial(Activity activity, String appKey, String userId) {
		log("initInterstitial " + appKey + " " + userId);
		post(new Runnable() { public void run() {
			if (mInterstitial != null) mInterstitial.onInterstitialInitSuccess();
		}});
	}

	public void loadInterstitial() {
		log("loadInterstitial");
		post(new Runnable() { public void run() {
			if (mInterstitial != null) mInterstitial.onInterstitialReady();
		}});
	}

	public void showRewardedVideo() {
		log("showRewardedVideo");
		post(new Runnable() { public void run() {
			if (mVideo == null) return;
			mVideo.onRewardedVideoAdOpened();
			mVideo.onVideoStart();
			mVideo.onVideoEnd();
			mVideo.onRewardedVideoAdRewarded(placement());
			mVideo.onRewardedVideoAdClosed();
		}});
	}

	public void showOfferwall() {
		log("showOfferwall");
		post(new Runnable() { public void run() {
			// Unlike the real offerwall, no credit is ever reported here, because
			// onOfferwallAdCredited is never called.
			if (mOfferwall == null) return;
			mOfferwall.onOfferwallOpened();
			mOfferwall.onOfferwallClosed();
		}});
	}

	public void showInterstitial() {
		log("showInterstitial");
		post(new Runnable() { public void run() {
			if (mInterstitial == null) return;
			mInterstitial.onInterstitialShowSuccess();
			mInterstitial.onInterstitialOpen();
			mInterstitial.onInterstitialClose();
		}});
	}

	public void onPause(Activity activity) { log("onPause"); }
	public void onResume(Activity activity) { log("onResume"); }

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	private void log(String message) {
		Log.d("Supersonic", message);
		// Every message goes out with the API tag and level 1, whatever the call, while the real
		// SDK's logger varies both.
		if (mLog != null) mLog.onLog(SupersonicLogger.SupersonicTag.API, message, 1);
	}

	private static Placement placement() {
		try {
			InputStream in = Supersonic.class.getResourceAsStream("placement.json");
			JSONObject p = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			in.close();
			return new Placement(p.getString("name"), p.getString("rewardName"), p.getInt("rewardAmount"));
		} catch (Exception e) {
			throw new IllegalStateException("placement.json unreadable", e);
		}
	}
}
