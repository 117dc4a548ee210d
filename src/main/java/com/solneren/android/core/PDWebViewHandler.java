package com.solneren.android.core;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Opens links outside the game: web pages in the device's browser and market:// or amzn:// links
 * in their store.
 */
public class PDWebViewHandler
{
	private static final String TAG = "#PDWebViewHandler";
	private PDMainActivity mActivity;

	public PDWebViewHandler(PDMainActivity mainActivity)
	{
		mActivity = mainActivity;
	}

	public void open(String url)
	{
		view(url);
	}

	public void launchAppStore(String url)
	{
		view(url);
	}

	// A link that no installed app handles is only logged.
	private void view(String url)
	{
		try {
			mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "No activity for " + url);
		}
	}
}
