// Stand-in for Supersonic's SupersonicLogger tags (no Supersonic ad SDK here).
package com.supersonic.mediationsdk.logger;

public class SupersonicLogger {
	public enum SupersonicTag { API, CALLBACK }
}
