// Stand-in for Facebook Audience Network's InterstitialAd: loads at once and, shown, is displayed and dismissed (no ad servers here).
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
	private final Handler main = new Handler(Looper.getMainLooper());
	private final String placementId;
	private volatile InterstitialAdListener listener;
	private volatile boolean loaded;

	public InterstitialAd(Context context, String placementId) {
		this.placementId = placementId;
	}
	public void setAdListener(InterstitialAdListener listener) {
		this.listener = listener;
	}
	/** Without a placement there is no ad to fill it. */
	public void loadAd() {
		main.post(() -> {
			InterstitialAdListener l = listener;
			if (l == null)
				return;
			if (placementId == null || placementId.isEmpty()) {
				l.onError(this, new AdError(AdError.NO_FILL_ERROR_CODE));
				return;
			}
			loaded = true;
			l.onAdLoaded(this);
		});
	}
	public boolean show() {
		if (!loaded)
			return false;
		loaded = false;
		main.post(() -> {
			if (listener != null)
				listener.onInterstitialDisplayed(this);
		});
		main.post(() -> {
			if (listener != null)
				listener.onInterstitialDismissed(this);
		});
		return true;
	}
	/** A destroyed ad calls its listener no more. */
	public void destroy() {
		listener = null;
		loaded = false;
	}
}
