// Stand-in for QuickBlox's QBSettings (no QuickBlox servers here): the application's credentials and domains.
package com.quickblox.core;

public class QBSettings {

	private static final QBSettings sInstance = new QBSettings();

	private String mApplicationId;
	private String mAuthKey;
	private String mAuthSecret;
	private String mServerApiDomain;
	private String mChatServerDomain;
	private String mContentBucketName;

	public static QBSettings getInstance() {
		return sInstance;
	}

	public void fastConfigInit(String applicationId, String authKey, String authSecret) {
		mApplicationId = applicationId;
		mAuthKey = authKey;
		mAuthSecret = authSecret;
	}

	public void setServerApiDomain(String domain) {
		mServerApiDomain = domain;
	}

	public void setChatServerDomain(String domain) {
		mChatServerDomain = domain;
	}

	public void setContentBucketName(String name) {
		mContentBucketName = name;
	}

	public String getApplicationId() {
		return mApplicationId;
	}

	public String getChatServerDomain() {
		return mChatServerDomain;
	}
}
