// Stand-in for Amazon's in-app purchasing UserDataResponse (no Amazon app store here).
package com.amazon.device.iap.model;

public class UserDataResponse {
	public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

	private final String mRequestId;
	private final RequestStatus mStatus;
	private final UserData mUserData;

	public UserDataResponse(String requestId, RequestStatus status, UserData userData) {
		mRequestId = requestId;
		mStatus = status;
		mUserData = userData;
	}

	/**
	 * A String here, where Amazon's response gives a RequestId.
	 */
	public String getRequestId() { return mRequestId; }
	public RequestStatus getRequestStatus() { return mStatus; }
	public UserData getUserData() { return mUserData; }
}
