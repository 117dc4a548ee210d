// Stand-in for Amazon's in-app purchasing PurchaseUpdatesResponse (no Amazon app store here).
package com.amazon.device.iap.model;

import java.util.List;

public class PurchaseUpdatesResponse {
	public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

	private final String mRequestId;
	private final RequestStatus mStatus;
	private final UserData mUserData;
	private final List<Receipt> mReceipts;
	private final boolean mHasMore;

	public PurchaseUpdatesResponse(String requestId, RequestStatus status, UserData userData, List<Receipt> receipts, boolean hasMore) {
		mRequestId = requestId;
		mStatus = status;
		mUserData = userData;
		mReceipts = receipts;
		mHasMore = hasMore;
	}

	/**
	 * Gives a String, where Amazon's response gives a RequestId object.
	 */
	public String getRequestId() { return mRequestId; }
	public RequestStatus getRequestStatus() { return mStatus; }
	public UserData getUserData() { return mUserData; }
	public List<Receipt> getReceipts() { return mReceipts; }
	public boolean hasMore() { return mHasMore; }
}
