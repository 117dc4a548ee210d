// Stand-in for Amazon's in-app purchasing PurchaseResponse (no Amazon app store here).
package com.amazon.device.iap.model;

public class PurchaseResponse {
	public enum RequestStatus { SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_PURCHASED, NOT_SUPPORTED }

	private final String mRequestId;
	private final UserData mUserData;
	private final RequestStatus mStatus;
	private final Receipt mReceipt;

	public PurchaseResponse(String requestId, UserData userData, RequestStatus status, Receipt receipt) {
		mRequestId = requestId;
		mUserData = userData;
		mStatus = status;
		mReceipt = receipt;
	}

	/**
	 * Gives a String, where Amazon's response gives a RequestId object.
	 */
	public String getRequestId() { return mRequestId; }
	public UserData getUserData() { return mUserData; }
	public RequestStatus getRequestStatus() { return mStatus; }
	public Receipt getReceipt() { return mReceipt; }
}
