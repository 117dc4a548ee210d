// Stand-in for Amazon's in-app purchasing UserData (no Amazon app store here).
package com.amazon.device.iap.model;

public class UserData {
	private final String mUserId, mMarketplace;

	public UserData(String userId, String marketplace) {
		mUserId = userId;
		mMarketplace = marketplace;
	}

	public String getUserId() { return mUserId; }
	public String getMarketplace() { return mMarketplace; }
}
