// Stand-in for QuickBlox's QBGroupChat (no QuickBlox servers here): a group room's chat, joined, sent to and left in memory.
package com.quickblox.chat;

import com.quickblox.chat.listeners.QBMessageListener;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.core.QBEntityCallbackImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.DiscussionHistory;

public class QBGroupChat {

	/** The server's side: the chats joined to each room, by room JID. */
	private static final Map<String, List<QBGroupChat>> sJoined = new HashMap<String, List<QBGroupChat>>();

	private final String mJid;
	private final Set<QBMessageListener<QBGroupChat>> mListeners = new LinkedHashSet<QBMessageListener<QBGroupChat>>();

	QBGroupChat(String jid) {
		mJid = jid;
	}

	public String getJid() {
		return mJid;
	}

	public void addMessageListener(QBMessageListener<QBGroupChat> listener) {
		mListeners.add(listener);
	}

	/** Needs the chat login and a known room. As a room does, the join replays the newest saved messages, up to the history's max stanzas. */
	public void join(DiscussionHistory history, QBEntityCallbackImpl<?> callback) {
		QBChatService service = QBChatService.getInstance();
		if (service == null || !service.isLoggedIn()) {
			callback.error(mJid, "not logged in");
		} else if (QBChatService.history(mJid) == null) {
			callback.error(mJid, "item-not-found");
		} else {
			if (!joined().contains(this)) {
				joined().add(this);
			}
			List<QBChatMessage> saved = QBChatService.history(mJid);
			int replay = history.getMaxStanzas() < 0 ? saved.size() : Math.min(history.getMaxStanzas(), saved.size());
			for (final QBChatMessage message : new ArrayList<QBChatMessage>(saved.subList(saved.size() - replay, saved.size()))) {
				for (final QBMessageListener<QBGroupChat> listener : mListeners) {
					QBChatService.post(new Runnable() { public void run() {
						listener.processMessage(QBGroupChat.this, message);
					}});
				}
			}
			callback.success();
		}
	}

	/** Needs a join; saved when save_to_history is "1"; every chat joined to the room gets it, the sender's too. */
	public void sendMessage(final QBChatMessage message) throws XMPPException, SmackException.NotConnectedException {
		QBChatService service = QBChatService.getInstance();
		if (service == null || !service.isLoggedIn()) {
			throw new SmackException.NotConnectedException();
		}
		if (!joined().contains(this)) {
			throw new IllegalStateException("room " + mJid + " is not joined");
		}
		message.setSenderId(service.mUser.getId());
		message.setDateSent(System.currentTimeMillis() / 1000);
		if ("1".equals(message.getProperty("save_to_history"))) {
			QBChatService.history(mJid).add(message);
		}
		for (final QBGroupChat chat : joined()) {
			for (final QBMessageListener<QBGroupChat> listener : chat.mListeners) {
				QBChatService.post(new Runnable() { public void run() {
					listener.processMessage(chat, message);
				}});
			}
		}
	}

	public void leave() {
		joined().remove(this);
	}

	private List<QBGroupChat> joined() {
		List<QBGroupChat> joined = sJoined.get(mJid);
		if (joined == null) {
			joined = new ArrayList<QBGroupChat>();
			sJoined.put(mJid, joined);
		}
		return joined;
	}
}
