// Stand-in for Supersonic's ad SDK config (no Supersonic ad servers here).
package com.supersonic.adapters.supersonicads;

import java.util.HashMap;
import java.util.Map;

public class SupersonicConfig {
	private static final SupersonicConfig sConfig = new SupersonicConfig();

	private Map<String, String> mRewardedVideoParams = new HashMap<String, String>();
	private Map<String, String> mOfferwallParams = new HashMap<String, String>();

	public static SupersonicConfig getConfigObj() {
		return sConfig;
	}

	public void setRewardedVideoCustomParams(Map<String, String> params) {
		mRewardedVideoParams = new HashMap<String, String>(params);
	}

	public void setOfferwallCustomParams(Map<String, String> params) {
		mOfferwallParams = new HashMap<String, String>(params);
	}

	public Map<String, String> getRewardedVideoCustomParams() {
		return mRewardedVideoParams;
	}

	public Map<String, String> getOfferwallCustomParams() {
		return mOfferwallParams;
	}
}
