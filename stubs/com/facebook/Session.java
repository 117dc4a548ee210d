// Stand-in for Facebook's 3.x SDK Session: opening signs the local user in with the asked permissions and a token (no Facebook servers here).
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

public class Session {
	private static volatile Session activeSession;
	private final Set<StatusCallback> callbacks = new CopyOnWriteArraySet<StatusCallback>();
	private final Set<String> permissions = new CopyOnWriteArraySet<String>();
	private volatile SessionState state = SessionState.CREATED;
	private volatile String accessToken;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static Session getActiveSession() {
		return activeSession;
	}
	public static void setActiveSession(Session session) {
		activeSession = session;
	}
	public SessionState getState() {
		return state;
	}
	public boolean isOpened() {
		return state.isOpened();
	}
	public String getAccessToken() {
		return accessToken;
	}
	public boolean isPermissionGranted(String permission) {
		return permissions.contains(permission);
	}
	public void addCallback(StatusCallback callback) {
		callbacks.add(callback);
	}
	public void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}
	public void openForRead(OpenRequest request) {
		addCallback(request.callback);
		setState(SessionState.OPENING);
		accessToken = UUID.randomUUID().toString().replace("-", "");
		permissions.addAll(request.permissions);
		setState(SessionState.OPENED);
	}
	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		if (!isOpened())
			return;
		permissions.addAll(request.permissions);
		setState(SessionState.OPENED_TOKEN_UPDATED);
	}
	/** The granted permissions are kept here; there is no server that could have changed them. */
	public void refreshPermissions() {
	}
	public void closeAndClearTokenInformation() {
		if (state.isClosed())
			return;
		accessToken = null;
		permissions.clear();
		setState(SessionState.CLOSED);
	}
	private void setState(final SessionState newState) {
		state = newState;
		Handler main = new Handler(Looper.getMainLooper());
		for (final StatusCallback callback : callbacks)
			main.post(() -> callback.call(this, newState, null));
	}

	public static class Builder {
		public Builder(Context context) {
		}
		/** The app id names the app to Facebook's servers; there are none here. */
		public Builder setApplicationId(String applicationId) {
			return this;
		}
		public Session build() {
			return new Session();
		}
	}

	public static class OpenRequest {
		private List<String> permissions = Collections.emptyList();
		private StatusCallback callback;

		public OpenRequest(Activity activity) {
		}
		/** Only posts have an audience; none are made here. */
		public void setDefaultAudience(SessionDefaultAudience audience) {
		}
		public void setPermissions(List<String> permissions) {
			this.permissions = permissions;
		}
		/** There is no login screen here to choose. */
		public void setLoginBehavior(SessionLoginBehavior behavior) {
		}
		public void setCallback(StatusCallback callback) {
			this.callback = callback;
		}
	}

	public static class NewPermissionsRequest {
		private final List<String> permissions;

		public NewPermissionsRequest(Activity activity, String... permissions) {
			this.permissions = Arrays.asList(permissions);
		}
	}
}
