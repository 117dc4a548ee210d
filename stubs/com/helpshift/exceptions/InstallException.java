// Stand-in for Helpshift's install exception (no Helpshift servers here): thrown for empty install credentials.
package com.helpshift.exceptions;

public class InstallException extends Exception {
	public InstallException(String message) {
		super(message);
	}
}
