// Stand-in for Helpshift's support provider (no Helpshift servers here): what b_2.a(a_2) installs.
package com.helpshift;

public class a_2 {
	private static final a_2 sInstance = new a_2();

	public static a_2 a() {
		return sInstance;
	}
}
