// Stand-in for QuickBlox's QBChatMessage (no QuickBlox servers here): a chat message, its sender, time and properties.
package com.quickblox.chat.model;

import java.util.HashMap;
import java.util.Map;

public class QBChatMessage {

	private String mBody;
	private Integer mSenderId;
	private long mDateSent;
	private final Map<String, String> mProperties = new HashMap<String, String>();

	public String getBody() {
		return mBody;
	}

	public void setBody(String body) {
		mBody = body;
	}

	public Integer getSenderId() {
		return mSenderId;
	}

	public void setSenderId(Integer senderId) {
		mSenderId = senderId;
	}

	/** Seconds since 1970. */
	public long getDateSent() {
		return mDateSent;
	}

	public void setDateSent(long dateSent) {
		mDateSent = dateSent;
	}

	public String getProperty(String name) {
		return mProperties.get(name);
	}

	public void setProperty(String name, String value) {
		mProperties.put(name, value);
	}
}
