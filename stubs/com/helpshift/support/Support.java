// Stand-in for Helpshift's support screens (no Helpshift servers here): conversation and FAQ show as a plain dialog.
package com.helpshift.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import java.util.Arrays;
import java.util.Map;

public class Support {
	private static String sUser = "";

	/** The user the next screens are for. */
	public static void setUserIdentifier(String user) {
		sUser = user;
	}

	/** Conversation screen. */
	public static void showConversation(Activity activity) {
		show(activity, "Conversation", null);
	}

	public static void showConversation(Activity activity, Map<String, Object> config) {
		show(activity, "Conversation", config);
	}

	/** FAQ screen. */
	public static void showFAQs(Activity activity) {
		show(activity, "FAQ", null);
	}

	public static void showFAQs(Activity activity, Map<String, Object> config) {
		show(activity, "FAQ", config);
	}

	private static void show(final Activity activity, final String screen, Map<String, Object> config) {
		String tags = "";
		if (config != null && config.get("hs-custom-metadata") instanceof Map) {
			Object t = ((Map<?, ?>) config.get("hs-custom-metadata")).get("hs-tags");
			if (t instanceof String[]) tags = Arrays.toString((String[]) t);
		}
		final String text = "Helpshift " + screen + " for " + sUser + (tags.length() > 0 ? " tags " + tags : "");
		Log.d("Helpshift", text);
		activity.runOnUiThread(new Runnable() { public void run() {
			new AlertDialog.Builder(activity).setTitle("Helpshift " + screen).setMessage(text)
					.setPositiveButton(android.R.string.ok, null).show();
		}});
	}
}
