// Stand-in for Facebook's 3.x SDK WebDialog: the app request dialog as a plain dialog (no Facebook web page here).
package com.facebook.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

public class WebDialog extends AlertDialog {
	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	/** Send completes with a new request id; Cancel (or back) reports the cancelled operation. */
	private WebDialog(Context context, Bundle params, final OnCompleteListener listener) {
		super(context);
		setTitle("Send request");
		setMessage(params.getString("message") + "\nTo: " + params.getString("to"));
		setButton(BUTTON_POSITIVE, "Send", (dialog, which) -> {
			Bundle values = new Bundle();
			values.putString("request", String.valueOf(System.currentTimeMillis()));
			listener.onComplete(values, null);
		});
		setButton(BUTTON_NEGATIVE, "Cancel", (dialog, which) -> cancel());
		setOnCancelListener(dialog -> listener.onComplete(null, new FacebookOperationCanceledException()));
	}

	public static class RequestsDialogBuilder {
		private final Context context;
		private final Bundle params;
		private OnCompleteListener listener;

		public RequestsDialogBuilder(Context context, Session session, Bundle params) {
			this.context = context;
			this.params = params;
		}
		public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}
		public WebDialog build() {
			return new WebDialog(context, params, listener);
		}
	}
}
