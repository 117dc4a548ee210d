/*
 * Walks one player through the chat job via nm and checks what PDChat reported back in the
 * engine's record. That covers logins, joined and failed rooms, room history and echoes, user
 * lists, leaving and logout.
 */
package com.solneren.android.core;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import pdandroid.Engine;

/** The chat job: login, rooms, messages, users, leave and logout, through PDChat. */
public class ChatTest extends GameTest {

	private static String args(Engine.Call call) {
		return Arrays.toString(call.args);
	}

	/** The calls of that name since the mark (an index into the engine's record). */
	private static List<Engine.Call> since(int mark, String name) {
		// Keeps only the name's calls that also sit in Engine.calls from index mark on.
		List<Engine.Call> all = calls(name);
		all.retainAll(Engine.calls.subList(mark, Engine.calls.size()));
		return all;
	}

	@Test
	public void loginRoomsMessagesUsersAndLogout() {
		nm.JAVA_ChatLogout();
		idle();
		// Logging out before any login reports nothing.
		assertEquals(0, calls("ChatNotLoggedIn").size());

		nm.JAVA_ChatSetIds(777, "key", "secret", "account");
		nm.JAVA_ChatLogin("Robin", "42");
		idle();
		assertEquals(1, calls("ChatLoggedIn").size());

		nm.JAVA_ChatJoinRoom("village", 0);
		nm.JAVA_ChatJoinRoom("cellar", 0);
		idle();
		assertEquals("[village]", args(Engine.last("ChatJoinedRoom")));
		// Joining cellar fails while village succeeds in the same batch.
		assertEquals("[cellar]", args(Engine.last("ChatFailedJoinRoom")));
		// History delivered on joining follows the ChatJoinedRoom call, so that call's index is
		// the mark.
		int joined = Engine.calls.indexOf(Engine.last("ChatJoinedRoom"));
		List<Engine.Call> history = since(joined, "ChatReceivedMessage");
		assertEquals(3, history.size());
		assertEquals("[12, Good morning, neighbours!, village, 1500000000]", args(history.get(0)));
		// The three history messages come oldest first, from time 1500000000 to the later
		// 1500000120.
		assertEquals("[56, I have ten sacks to spare., village, 1500000120]", args(history.get(2)));

		int mark = Engine.calls.size();
		nm.JAVA_ChatSendMessage("village", "Hello all", 0);
		// A message to a room not joined is not echoed, so only one message arrives.
		nm.JAVA_ChatSendMessage("market", "Not joined", 0);
		idle();
		List<Engine.Call> received = since(mark, "ChatReceivedMessage");
		assertEquals(1, received.size());
		Engine.Call echo = received.get(0);
		assertEquals("Hello all", echo.args[1]);
		assertEquals("village", echo.args[2]);

		nm.JAVA_ChatRequestUsers("village");
		// The user list comes as comma-joined ids, then their count, then the room.
		assertEquals("[12,34,56, 3, village]", args(Engine.last("ChatReceivedAllowedUserList")));

		nm.JAVA_ChatLeaveRoom("village");
		assertEquals("[village]", args(Engine.last("ChatLeftRoom")));
		mark = Engine.calls.size();
		nm.JAVA_ChatSendMessage("village", "After leaving", 0);
		idle();
		// Once the room is left, nothing is echoed from it.
		assertEquals(0, since(mark, "ChatReceivedMessage").size());

		// The sent message is the newest of the room's history on the next join.
		mark = Engine.calls.size();
		nm.JAVA_ChatJoinRoom("village", 0);
		idle();
		history = since(mark, "ChatReceivedMessage");
		assertEquals(4, history.size());
		assertEquals(args(echo), args(history.get(3)));

		nm.JAVA_ChatLogout();
		idle();
		assertEquals(1, calls("ChatNotLoggedIn").size());
		// After logout a join fails, even for the room joined before.
		nm.JAVA_ChatJoinRoom("village", 0);
		idle();
		assertEquals("[village]", args(Engine.last("ChatFailedJoinRoom")));
		nm.JAVA_ChatLogin("Robin", "42");
		idle();
		assertEquals(2, calls("ChatLoggedIn").size());
		// ChatReset also reports not logged in, giving the second such call.
		nm.JAVA_ChatReset();
		idle();
		assertEquals(2, calls("ChatNotLoggedIn").size());
	}
}
