// Stand-in for Helpshift's install exception (no Helpshift servers here): thrown for empty install credentials.
package com.helpshift.e;

public class b_2 extends Exception {
	public b_2(String message) {
		super(message);
	}
}
