// Stand-in for Google Play services' Status (no Google servers here).
package com.google.android.gms.common.api;

public class Status {
	private final int mStatusCode;

	public Status(int statusCode) {
		mStatusCode = statusCode;
	}

	public int getStatusCode() {
		return mStatusCode;
	}

	// 0 is success (GamesStatusCodes.STATUS_OK).
	public boolean isSuccess() {
		return mStatusCode == 0;
	}

	public String getStatusMessage() {
		return "status " + mStatusCode;
	}
}
