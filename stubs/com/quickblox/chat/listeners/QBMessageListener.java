// Stand-in for QuickBlox's QBMessageListener (no QuickBlox servers here): receives a chat's messages.
package com.quickblox.chat.listeners;

import com.quickblox.chat.exception.QBChatException;
import com.quickblox.chat.model.QBChatMessage;

public interface QBMessageListener<T> {

	void processMessage(T chat, QBChatMessage message);

	void processError(T chat, QBChatException error, QBChatMessage originMessage);
}
