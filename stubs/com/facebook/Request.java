// Stand-in for Facebook's 3.x SDK Request: asks the Graph stand-in beside it (no network).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {
	private final Session session;
	private final String graphPath;
	private final Callback callback;
	private Bundle parameters;

	public interface Callback {
		void onCompleted(Response response);
	}
	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.callback = callback;
	}
	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "/me", null, HttpMethod.GET,
			response -> callback.onCompleted(response.getGraphObjectAs(GraphUser.class), response));
	}
	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}
	/** Answers on the calling thread, callback included. */
	public Response executeAndWait() {
		Response response = Graph.get(session, graphPath, parameters);
		if (callback != null)
			callback.onCompleted(response);
		return response;
	}
	/** Answers on the main thread, as the real one's callbacks come. */
	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(() -> executeAndWait());
	}
}
