// Stand-in for Facebook's 3.x SDK SessionTracker: follows the active session (or the one set) and keeps its callback on it.
package com.facebook.internal;

import android.content.Context;

import com.facebook.Session;

public class SessionTracker {
	private final Session.StatusCallback callback;
	private Session session;
	private Session tracked;

	public SessionTracker(Context context, Session.StatusCallback callback) {
		this.callback = callback;
	}
	/** The session set, or else the active one; the callback moves to it from the one tracked before. */
	public Session getSession() {
		Session current = session != null ? session : Session.getActiveSession();
		if (current != tracked) {
			if (tracked != null)
				tracked.removeCallback(callback);
			if (current != null)
				current.addCallback(callback);
			tracked = current;
		}
		return current;
	}
	/** null follows the active session. */
	public void setSession(Session session) {
		this.session = session;
	}
}
