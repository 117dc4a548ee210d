// Stand-in for QuickBlox's QBAuth (no QuickBlox servers here): sessions of the in-memory chat.
package com.quickblox.auth;

import com.quickblox.auth.model.QBSession;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.core.QBSettings;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

public class QBAuth {

	private static QBSession sSession;

	/** A session of the configured application for that user; refused for a wrong password. */
	public static void createSession(QBUser user, QBEntityCallbackImpl<QBSession> callback) {
		if (QBSettings.getInstance().getApplicationId() == null) {
			callback.error("application is not configured");
			return;
		}
		QBUser account = QBUsers.account(user);
		if (account == null) {
			callback.error("Unauthorized");
		} else {
			sSession = new QBSession(account.getId());
			callback.success(sSession);
		}
	}

	/** The current session, or null before the first one. */
	public static QBSession getSession() {
		return sSession;
	}
}
