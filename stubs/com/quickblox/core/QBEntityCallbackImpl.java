// Stand-in for QuickBlox's QBEntityCallbackImpl (no QuickBlox servers here): the callback the in-memory chat answers.
package com.quickblox.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Callers override what they need. The replacement answers through success and error, which post
 * to the main looper as the service's replies arrive there.
 */
public class QBEntityCallbackImpl<T> {

	public void onSuccess() {
	}

	public void onSuccess(T result, Bundle params) {
	}

	public void onError(List<String> errors) {
	}

	public void success() {
		new Handler(Looper.getMainLooper()).post(new Runnable() { public void run() {
			onSuccess();
		}});
	}

	public void success(final T result) {
		new Handler(Looper.getMainLooper()).post(new Runnable() { public void run() {
			onSuccess(result, new Bundle());
		}});
	}

	public void error(String... errors) {
		final List<String> list = new ArrayList<String>(Arrays.asList(errors));
		new Handler(Looper.getMainLooper()).post(new Runnable() { public void run() {
			onError(list);
		}});
	}
}
