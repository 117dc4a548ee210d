// Stand-in for QuickBlox's QBSession (no QuickBlox servers here): a signed-in user's session.
package com.quickblox.auth.model;

public class QBSession {

	private final Integer mUserId;

	public QBSession(Integer userId) {
		mUserId = userId;
	}

	public Integer getUserId() {
		return mUserId;
	}
}
