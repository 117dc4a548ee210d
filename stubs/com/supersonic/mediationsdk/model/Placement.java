// Stand-in for Supersonic's rewarded video Placement (no Supersonic ad SDK here).
package com.supersonic.mediationsdk.model;

public class Placement {
	private final String mName, mRewardName;
	private final int mRewardAmount;

	public Placement(String name, String rewardName, int rewardAmount) {
		mName = name;
		mRewardName = rewardName;
		mRewardAmount = rewardAmount;
	}

	public String toString() { return mName + ": " + mRewardAmount + " " + mRewardName; }
}
