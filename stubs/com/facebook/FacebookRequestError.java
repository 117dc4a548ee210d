// Stand-in for Facebook's 3.x SDK FacebookRequestError: why the Graph stand-in refused a request.
package com.facebook;

public class FacebookRequestError {
	private final String type;
	private final String message;

	FacebookRequestError(String type, String message) {
		this.type = type;
		this.message = message;
	}
	@Override
	public String toString() {
		return "{errorType: " + type + ", errorMessage: " + message + "}";
	}
}
