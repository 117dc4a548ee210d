// Stand-in for Helpshift's support provider (no Helpshift servers here): what Core.init(All) installs.
package com.helpshift;

public class All {
	private static final All sInstance = new All();

	public static All getInstance() {
		return sInstance;
	}
}
