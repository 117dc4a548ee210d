// Stand-in for QuickBlox's QBUsers (no QuickBlox servers here): the in-memory chat's accounts and sign-in.
package com.quickblox.users;

import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.users.model.QBUser;

import java.util.HashMap;
import java.util.Map;

public class QBUsers {

	/** Accounts by login; ids follow those of the rooms' seeded occupants. */
	private static final Map<String, QBUser> sAccounts = new HashMap<String, QBUser>();
	private static int sNextId = 1000;

	public static void signIn(QBUser user, QBEntityCallbackImpl<QBUser> callback) {
		QBUser account = account(user);
		if (account == null) {
			callback.error("Unauthorized");
		} else {
			callback.success(account);
		}
	}

	/**
	 * The account of that login when the password matches, else null. A login's first use makes
	 * its account, as the game's server registers its players with the chat service.
	 */
	public static QBUser account(QBUser user) {
		QBUser account = sAccounts.get(user.getLogin());
		if (account == null) {
			account = new QBUser(user.getLogin(), user.getPassword());
			account.setId(++sNextId);
			sAccounts.put(user.getLogin(), account);
		}
		return account.getPassword().equals(user.getPassword()) ? account : null;
	}
}
