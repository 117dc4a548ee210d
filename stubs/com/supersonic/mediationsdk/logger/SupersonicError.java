// Stand-in for Supersonic's SupersonicError (no Supersonic ad SDK here).
package com.supersonic.mediationsdk.logger;

public class SupersonicError {
	private final int mCode;
	private final String mMessage;

	public SupersonicError(int code, String message) {
		mCode = code;
		mMessage = message;
	}

	public int getErrorCode() { return mCode; }
	public String getErrorMessage() { return mMessage; }

	public String toString() { return "errorCode:" + mCode + ", errorMessage:" + mMessage; }
}
