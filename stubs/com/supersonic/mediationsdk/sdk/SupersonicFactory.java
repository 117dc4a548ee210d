// Stand-in for Supersonic's SupersonicFactory (no Supersonic ad SDK here).
package com.supersonic.mediationsdk.sdk;

public class SupersonicFactory {
	private static Supersonic sAgent;

	public static Supersonic getInstance() {
		if (sAgent == null) {
			sAgent = new Supersonic();
		}
		return sAgent;
	}
}
