package com.solneren.android.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands an email to the user's mail app, chosen through a chooser.
 */
public class PDEmail
{
	public static void send(Activity activity, String to, String subject, String body)
	{
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", to, null));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		activity.startActivity(Intent.createChooser(intent, "email"));
	}
}
