// Stand-in for Google Play Games services' GamesStatusCodes (no Google servers here).
package com.google.android.gms.games;

public final class GamesStatusCodes {
	public static final int STATUS_OK = 0;
}
