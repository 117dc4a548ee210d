// Stand-in for Facebook's 3.x SDK FacebookOperationCanceledException: the user cancelled a dialog.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
	public FacebookOperationCanceledException() {
		super("User canceled the operation");
	}
}
