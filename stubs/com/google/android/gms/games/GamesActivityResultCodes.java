// Stand-in for Google Play Games services' GamesActivityResultCodes: results of the Games screens, apart from RESULT_OK and RESULT_CANCELED.
package com.google.android.gms.games;

public final class GamesActivityResultCodes {
	// The player signed out from a Games screen.
	public static final int RESULT_RECONNECT_REQUIRED = 10001;
	public static final int RESULT_SIGN_IN_FAILED = 10002;
	public static final int RESULT_APP_MISCONFIGURED = 10004;
}
