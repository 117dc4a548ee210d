// Stand-in for Google Play services' PendingResult: the result is ready and reaches the callback on the main looper.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

public class PendingResult<R> {
	private final R mResult;

	public PendingResult(R result) {
		mResult = result;
	}

	public void setResultCallback(final ResultCallback<R> callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onResult(mResult);
			}
		});
	}

	public void setResultCallback(ResultCallback<R> callback, long maxTime, TimeUnit timeUnit) {
		setResultCallback(callback);
	}
}
