// Stand-in for QuickBlox's QBGroupChatManager (no QuickBlox servers here): this client's chats of group rooms.
package com.quickblox.chat;

import java.util.HashMap;
import java.util.Map;

public class QBGroupChatManager {

	private final Map<String, QBGroupChat> mChats = new HashMap<String, QBGroupChat>();

	/** This client's chat of that room, made on first use. */
	public QBGroupChat createGroupChat(String roomJid) {
		QBGroupChat chat = mChats.get(roomJid);
		if (chat == null) {
			chat = new QBGroupChat(roomJid);
			mChats.put(roomJid, chat);
		}
		return chat;
	}

	void leaveAll() {
		for (QBGroupChat chat : mChats.values()) {
			chat.leave();
		}
	}
}
