// Stand-in for Supersonic's OfferwallListener (no Supersonic ad SDK here).
package com.supersonic.mediationsdk.sdk;

import com.supersonic.mediationsdk.logger.SupersonicError;

public interface OfferwallListener {
	void onOfferwallInitFail(SupersonicError error);
	void onOfferwallOpened();
	boolean onOfferwallAdCredited(int creditsReceived, int credits, boolean totalCreditsFlag);
	void onGetOfferwallCreditsFail(SupersonicError error);
	void onOfferwallClosed();
	void onOfferwallShowFail(SupersonicError error);
}
