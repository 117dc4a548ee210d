// Stand-in for Supersonic's LogListener (no Supersonic ad SDK here).
package com.supersonic.mediationsdk.logger;

public interface LogListener {
	void onLog(SupersonicLogger.SupersonicTag tag, String message, int level);
}
