// Stand-in for QuickBlox's QBUser (no QuickBlox servers here): a chat user's id, login and password.
package com.quickblox.users.model;

public class QBUser {

	private Integer mId;
	private final String mLogin;
	private final String mPassword;

	public QBUser(String login, String password) {
		mLogin = login;
		mPassword = password;
	}

	public Integer getId() {
		return mId;
	}

	public void setId(Integer id) {
		mId = id;
	}

	public String getLogin() {
		return mLogin;
	}

	public String getPassword() {
		return mPassword;
	}

	@Override
	public String toString() {
		return "QBUser{id=" + mId + ", login=" + mLogin + "}";
	}
}
