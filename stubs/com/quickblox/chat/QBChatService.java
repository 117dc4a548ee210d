// Stand-in for QuickBlox's QBChatService (no QuickBlox servers here): chat login and group dialogs, kept in memory.
package com.quickblox.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quickblox.auth.QBAuth;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.core.QBSettings;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Packet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The chat client, and in its static part the server's store: each application's group dialogs,
 * seeded from rooms.json beside this class (room JID "<appId>_<name>@muc.<chat domain>"), and each
 * room's saved messages by room JID. Listeners and callbacks are answered on the main looper.
 */
public class QBChatService {

	private static final Map<String, ArrayList<QBDialog>> sDialogs = new HashMap<String, ArrayList<QBDialog>>();
	private static final Map<String, ArrayList<QBChatMessage>> sHistory = new HashMap<String, ArrayList<QBChatMessage>>();
	private static QBChatService sInstance;
	private static int sConnections = 0;

	private final List<ConnectionListener> mListeners = new ArrayList<ConnectionListener>();
	private final QBGroupChatManager mGroupChatManager = new QBGroupChatManager();
	/** The user logged in to chat, or null. */
	QBUser mUser;

	public static void init(Context context) {
		sInstance = new QBChatService();
	}

	public static boolean isInitialized() {
		return sInstance != null;
	}

	public static QBChatService getInstance() {
		return sInstance;
	}

	public void addConnectionListener(ConnectionListener listener) {
		mListeners.add(listener);
	}

	public QBGroupChatManager getGroupChatManager() {
		return mGroupChatManager;
	}

	public boolean isLoggedIn() {
		return mUser != null;
	}

	/** Needs a session and the user's password; the listeners hear connected, then authenticated. */
	public void login(QBUser user, QBEntityCallbackImpl<?> callback) {
		final QBUser account = QBUsers.account(user);
		if (account == null || QBAuth.getSession() == null) {
			callback.error("Not authorized");
			return;
		}
		mUser = account;
		final Connection connection = new Connection(account);
		post(new Runnable() { public void run() {
			for (ConnectionListener listener : mListeners) {
				listener.connected(connection);
			}
			for (ConnectionListener listener : mListeners) {
				listener.authenticated(connection);
			}
		}});
		callback.success();
	}

	/** Leaves every joined room; the listeners hear connectionClosed. */
	public void logout(QBEntityCallbackImpl<?> callback) {
		mGroupChatManager.leaveAll();
		mUser = null;
		post(new Runnable() { public void run() {
			for (ConnectionListener listener : mListeners) {
				listener.connectionClosed();
			}
		}});
		callback.success();
	}

	/** Ends this client: the next init makes a new one. */
	public void destroy() {
		mGroupChatManager.leaveAll();
		mUser = null;
		sInstance = null;
	}

	/** Presence has no reader in memory: only the login is checked. */
	public void startAutoSendPresence(int intervalSeconds) throws SmackException.NotLoggedInException {
		if (!isLoggedIn()) {
			throw new SmackException.NotLoggedInException();
		}
	}

	/** The application's group dialogs (the only type kept here), up to the page limit. */
	public static void getChatDialogs(Integer dialogType, QBRequestGetBuilder builder,
			QBEntityCallbackImpl<ArrayList<QBDialog>> callback) {
		if (QBAuth.getSession() == null) {
			callback.error("Token is required");
		} else {
			callback.success(page(dialogs(), builder.getPagesLimit()));
		}
	}

	/** The dialog's saved messages by date sent, newest first when sorted descending, up to the page limit. */
	public static void getDialogMessages(QBDialog dialog, QBRequestGetBuilder builder,
			QBEntityCallbackImpl<ArrayList<QBChatMessage>> callback) {
		if (QBAuth.getSession() == null) {
			callback.error("Token is required");
			return;
		}
		ArrayList<QBChatMessage> messages = new ArrayList<QBChatMessage>(history(dialog.getRoomJid()));
		Comparator<QBChatMessage> byDate = Comparator.comparingLong(QBChatMessage::getDateSent);
		messages.sort("date_sent".equals(builder.getSortDesc()) ? byDate.reversed() : byDate);
		callback.success(page(messages, builder.getPagesLimit()));
	}

	/** The saved messages of a room of the application, or null for an unknown room. */
	static ArrayList<QBChatMessage> history(String roomJid) {
		dialogs();
		return sHistory.get(roomJid);
	}

	static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	private static <T> ArrayList<T> page(List<T> list, int limit) {
		return new ArrayList<T>(list.subList(0, Math.min(list.size(), limit)));
	}

	private static ArrayList<QBDialog> dialogs() {
		QBSettings settings = QBSettings.getInstance();
		ArrayList<QBDialog> dialogs = sDialogs.get(settings.getApplicationId());
		if (dialogs != null) {
			return dialogs;
		}
		dialogs = new ArrayList<QBDialog>();
		try (Scanner scanner = new Scanner(QBChatService.class.getResourceAsStream("rooms.json"), "UTF-8")) {
			JSONArray rooms = new JSONObject(scanner.useDelimiter("\\A").next()).getJSONArray("rooms");
			for (int i = 0; i < rooms.length(); i++) {
				JSONObject room = rooms.getJSONObject(i);
				String jid = settings.getApplicationId() + "_" + room.getString("name") + "@muc."
						+ settings.getChatServerDomain();
				ArrayList<Integer> occupants = new ArrayList<Integer>();
				JSONArray ids = room.getJSONArray("occupants");
				for (int j = 0; j < ids.length(); j++) {
					occupants.add(ids.getInt(j));
				}
				ArrayList<QBChatMessage> history = new ArrayList<QBChatMessage>();
				JSONArray saved = room.getJSONArray("history");
				for (int j = 0; j < saved.length(); j++) {
					QBChatMessage message = new QBChatMessage();
					message.setSenderId(saved.getJSONObject(j).getInt("sender_id"));
					message.setBody(saved.getJSONObject(j).getString("message"));
					message.setDateSent(saved.getJSONObject(j).getLong("date_sent"));
					history.add(message);
				}
				dialogs.add(new QBDialog(jid, occupants));
				sHistory.put(jid, history);
			}
		} catch (JSONException e) {
			throw new IllegalStateException("rooms.json", e);
		}
		sDialogs.put(settings.getApplicationId(), dialogs);
		return dialogs;
	}

	/** The in-memory connection the listeners are told of. */
	private static class Connection extends XMPPConnection {
		private final String mUserJid;
		private final String mId = "chat-" + (++sConnections);

		Connection(QBUser user) {
			super(new ConnectionConfiguration(QBSettings.getInstance().getChatServerDomain(), 5222));
			mUserJid = user.getId() + "-" + QBSettings.getInstance().getApplicationId() + "@"
					+ QBSettings.getInstance().getChatServerDomain();
		}

		public String getUser() {
			return mUserJid;
		}

		public String getConnectionID() {
			return mId;
		}

		public boolean isConnected() {
			return sInstance != null && sInstance.isLoggedIn();
		}

		public boolean isAuthenticated() {
			return isConnected();
		}

		public boolean isAnonymous() {
			return false;
		}

		public boolean isSecureConnection() {
			return false;
		}

		public boolean isUsingCompression() {
			return false;
		}

		protected void sendPacketInternal(Packet packet) {
		}

		protected void connectInternal() {
		}

		public void login(String username, String password, String resource) {
		}

		public void loginAnonymously() {
		}

		protected void shutdown() {
		}
	}
}
