// Stand-in for QuickBlox's QBChatException (no QuickBlox servers here): an error a chat reports to its listeners.
package com.quickblox.chat.exception;

public class QBChatException extends Exception {

	public QBChatException(String message) {
		super(message);
	}
}
