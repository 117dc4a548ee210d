/*
 * Links native game code to a group chat service. configure sets the app id, keys and server
 * domains. logIn creates a session, signs the user in and logs into chat, and connectionListener
 * then reports the login and refreshes the dialog list. joinRoom fetches dialogs and, once they
 * arrive, joins the matching room, fetches its recent history and forwards later messages through
 * groupChatQBMessageListener. Known dialogs live in mDialogs and joined chats in mRooms, both
 * found through a room JID built from mAppId, so configure has to run before logIn and joinRoom.
 * Every result goes back through mActivity.getNativeMethods().
 */
package com.solneren.android.core;

import android.os.Bundle;
import android.util.Log;

import com.quickblox.auth.QBAuth;
import com.quickblox.auth.model.QBSession;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBGroupChat;
import com.quickblox.chat.QBGroupChatManager;
import com.quickblox.chat.exception.QBChatException;
import com.quickblox.chat.listeners.QBMessageListener;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.core.QBSettings;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.DiscussionHistory;

public class PDChat {

	private static final String TAG = "PDChat";

	/**
	 * Seconds between the automatic presence sends that start once the connection is
	 * authenticated.
	 */
	private final int AUTO_PRESENCE_INTERVAL_IN_SECONDS = 10;

	private PDMainActivity mActivity;
	/**
	 * Prefix for user logins and room JIDs; configure replaces it.
	 */
	private String mAppId = "APP_ID";

	/**
	 * mChatService is set only when ensureServiceExists initialises the service, and cleared by a
	 * successful LogOut.
	 */
	QBChatService mChatService;
	QBGroupChatManager mGroupService;

	/**
	 * mDialogs is replaced as a whole by each successful dialog fetch. mRooms gains a room only
	 * when its join succeeds, loses it on leaveRoom and is cleared on logout.
	 */
	ArrayList<QBDialog> mDialogs = new ArrayList<QBDialog>(); // stores
																// available
																// dialogs
	ArrayList<QBGroupChat> mRooms = new ArrayList<QBGroupChat>(); // stores
																	// joined
																	// rooms
	boolean mIsLoggedIn = false;

	/**
	 * Constructor
	 * 
	 * @param activity
	 *            Passed in so that chat can do Context::runOnUiThread()
	 */
	public PDChat(PDMainActivity activity) {
		// The activity is used both to post work with runOnUiThread and to reach the native
		// callbacks.
		mActivity = activity;
	}

	/**
	 * The login result reaches native code through connectionListener.authenticated, not through
	 * this callback, which only logs errors; nothing is done when the service is already logged
	 * in.
	 */
	private void chatLogin(QBUser user) {
		ensureServiceExists();
		if (!mChatService.isLoggedIn()) {
			mChatService.login(user, new QBEntityCallbackImpl<QBUser>() {
				@Override
				public void onError(List<String> errors) {
					logErrors(errors, "signing in");
				}
			});
		}
	}

	/**
	 * Builds the JID as mAppId, an underscore, the room name and a fixed chat-server suffix.
	 */
	private String constructRoomName(String roomName) {
		return mAppId + "_" + roomName + "@muc.chat.studio-chat.example";
	}

	/**
	 * Takes the text between the first underscore and the following "@", so "game_lobby@..."
	 * yields "lobby".
	 */
	private String deconstructRoomName(String roomName) {
		return roomName.split("_")[1].split("@")[0];
	}

	private void ensureGroupServiceExists() {
		if (mGroupService == null) {
			mGroupService = QBChatService.getInstance().getGroupChatManager();
		}
	}

	/**
	 * The service is initialised and connectionListener registered only while the service is not
	 * yet initialised; otherwise mChatService is left as it is.
	 */
	private void ensureServiceExists() {
		if (!QBChatService.isInitialized()) {
			QBChatService.init(mActivity);
			mChatService = QBChatService.getInstance();
			mChatService.addConnectionListener(connectionListener);
		}
	}

	/**
	 * Accepts either a bare room name, matched through its built JID, or a name that already is
	 * the full JID. Returns null when nothing matches or when mDialogs is null.
	 */
	private QBDialog getDialog(String roomName) {
		QBDialog result = null;

		if (mDialogs != null) {
			String roomJid = constructRoomName(roomName);

			Iterator<QBDialog> i = mDialogs.iterator();

			while (i.hasNext()) {
				result = i.next();
				if (result.getRoomJid().equals(roomJid)
						|| result.getRoomJid().equals(roomName)) {
					return result;
				}
			}
			// Reset because result still holds the last dialog the loop looked at.
			result = null;
		}
		return result;
	}

	/**
	 * Only joined rooms are searched, and only by built JID.
	 */
	private QBGroupChat getGroupChat(String roomName) {
		QBGroupChat result = null;
		String roomJid = constructRoomName(roomName);

		Iterator<QBGroupChat> i = mRooms.iterator();

		while (i.hasNext()) {
			result = i.next();
			if (result.getJid().equals(roomJid)) {
				return result;
			}
		}
		result = null;
		return result;
	}

	private void logErrors(List<String> errors, String context) {
		Log.e(TAG, "error(s) " + context + ":");
		for (String s : errors) {
			Log.e(TAG, s);
		}
	}

	private void processDialogs(String roomName, int maxHistory) {
		QBDialog dialog = getDialog(roomName);

		// An unknown room, or an error from the join itself, is reported to native code as a
		// failed join.
		if (dialog == null) {
			mActivity.getNativeMethods().ChatFailedJoinRoom(roomName);
			return;
		}

		String jid = dialog.getRoomJid();

		ensureGroupServiceExists();

		// The listener is attached before the join, but the room enters mRooms only in onSuccess,
		// so sendMessage and leaveRoom ignore it until the join succeeds.
		final QBGroupChat room = mGroupService.createGroupChat(jid);
		room.addMessageListener(groupChatQBMessageListener);

		// The room replays no history on the join: the history is fetched below.
		DiscussionHistory history = new DiscussionHistory();
		history.setMaxStanzas(0);

		room.join(history, new QBEntityCallbackImpl<QBSession>() {
			@Override
			public void onSuccess() {
				Log.i(TAG, "Joined chat room : " + jid);
				mRooms.add(room);
				mActivity.getNativeMethods().ChatJoinedRoom(roomName);
			}

			@Override
			public void onError(List<String> errors) {
				// Error entries equal to the room JID are dropped, so the log keeps only the other
				// error texts.
				Iterator<String> i = errors.iterator();
				while (i.hasNext()) {
					if (i.next().equals(jid)) {
						i.remove();
					}
				}
				logErrors(errors, "couldn't join room");
				mActivity.getNativeMethods().ChatFailedJoinRoom(roomName);
			}
		});
		
		Log.d("GROUP CHAT OCCUPANTS", dialog.getOccupants().toString());
        Log.i(TAG, "roomName: " + roomName);
        
        // History is asked for newest first with a limit of 100, so a longer history yields its
        // 100 most recent messages; the comparator below puts them oldest first.
        QBRequestGetBuilder requestBuilder = new QBRequestGetBuilder();
        requestBuilder.setPagesLimit(100);
        requestBuilder.sortDesc("date_sent");
        
        Runnable runnable = new Runnable() {
	        
	        @Override
	        public void run() {
		        
		        // This fetch is posted independently of the join callback, so history may reach
		        // native code before or after ChatJoinedRoom.
		        QBChatService.getDialogMessages(dialog, requestBuilder, new QBEntityCallbackImpl<ArrayList<QBChatMessage>>() {
			        @Override
			        public void onSuccess(ArrayList<QBChatMessage> messages, Bundle args) {
				        Log.i(TAG, "chat history follows");
				        Collections.sort(messages, new Comparator<QBChatMessage>() {        // sort messages by sent date in ascending order
					        @Override
					        public int compare(QBChatMessage lhs, QBChatMessage rhs) {
						        // For send dates 1000 and 400 this returns 600, so the first
						        // message sorts after the second.
						        return (int) (lhs.getDateSent() - rhs.getDateSent());
					        }
				        });
				        
				        for (QBChatMessage m : messages) {
					        int now = (int) new Date().getTime();
					        String messageText = m.getBody();
					        String userID = m.getSenderId().toString();
					        int messageTime = (int) m.getDateSent();
					        // Each message is forwarded with the sender id as text, its body, the
					        // caller's room name and its send date cast to int.
					        mActivity.getNativeMethods().ChatReceivedMessage(userID, messageText, roomName, messageTime);
				        }
			        }
			        
			        @Override
			        public void onError(List<String> errors) {
				        logErrors(errors, "retreiving history");
			        }
		        });
	        }
        };
        
        mActivity.runOnUiThread(runnable);
        
	}

	/**
	 * The fetch runs on the UI thread. On success it replaces mDialogs and, given a room name,
	 * goes on to processDialogs; with null, as after authentication, it only refreshes the list. A
	 * failed fetch is only logged, so native code hears nothing back from joinRoom.
	 */
	private void requestDialogs(final String roomName, final int maxHistory) {
		
		final QBRequestGetBuilder requestBuilder = new QBRequestGetBuilder();
        requestBuilder.setPagesLimit(100);
        
        Runnable runnable = new Runnable() {
	        
	        @Override
	        public void run() {

				QBChatService.getChatDialogs(null, requestBuilder,
						new QBEntityCallbackImpl<ArrayList<QBDialog>>() {
							@Override
							public void onSuccess(ArrayList<QBDialog> dialogs,
									Bundle args) {
								mDialogs = dialogs;
								if (roomName != null) {
									processDialogs(roomName, maxHistory);
								}
							}

							@Override
							public void onError(List<String> errors) {
								logErrors(errors, "retrieving dilogs");
							}
						});
	        }
        };

        mActivity.runOnUiThread(runnable);
	}

	// //////////////////////////////////
	// callbacks
	// //////////////////////////////////

	ConnectionListener connectionListener = new ConnectionListener() {

		@Override
		public void connected(XMPPConnection connection) {
			Log.d(TAG, "Listener - connected: " + connection.getConnectionID());
			mIsLoggedIn = true;
		}

		// If startAutoSendPresence throws, the dialog refresh is skipped, but ChatLoggedIn is
		// still reported.
		@Override
		public void authenticated(XMPPConnection connection) {
			Log.d(TAG, "Listener - authenticated: " + connection.getConnectionID());

			try {
				mChatService.startAutoSendPresence(AUTO_PRESENCE_INTERVAL_IN_SECONDS);
				requestDialogs(null, 0);
			} catch (SmackException.NotLoggedInException e) {
				e.printStackTrace();
			}

			mIsLoggedIn = true;
			mActivity.getNativeMethods().ChatLoggedIn();
		}

		// Both close paths report ChatNotLoggedIn, while reconnectionSuccessful only sets the flag
		// and sends no ChatLoggedIn.
		@Override
		public void connectionClosed() {
			Log.d(TAG, "Listener - connectionClosed");
			mIsLoggedIn = false;
			mActivity.getNativeMethods().ChatNotLoggedIn();
		}

		@Override
		public void connectionClosedOnError(Exception e) {
			Log.d(TAG, "Listener - connectionClosedOnError: " + e.getStackTrace());
			mActivity.getNativeMethods().ChatNotLoggedIn();
			mIsLoggedIn = false;
		}

		@Override
		public void reconnectingIn(int seconds) {
			Log.d(TAG, "Listener - reconnectingIn " + seconds);
		}

		@Override
		public void reconnectionSuccessful() {
			Log.d(TAG, "Listener - reconnectionSuccessful");
			mIsLoggedIn = true;
		}

		@Override
		public void reconnectionFailed(Exception e) {
			Log.d(TAG, "Listener - reconnectionFailed: " + e.getStackTrace());
			mActivity.getNativeMethods().ChatNotLoggedIn();
			mIsLoggedIn = false;
		}
	};

	/**
	 * A single listener is shared by every joined room, so the room name is recovered from the
	 * room's JID.
	 */
	QBMessageListener<QBGroupChat> groupChatQBMessageListener = new QBMessageListener<QBGroupChat>() {

		@Override
		public void processMessage(QBGroupChat room, QBChatMessage message) {
			// Forward an incoming room message to native code
			String userID = message.getSenderId().toString();
			// Cast to int the same way as the history path in processDialogs, so native code sees
			// one form for both.
			int messageTime = (int) message.getDateSent();
			String roomName = deconstructRoomName(room.getJid());
			String messageText = message.getBody();

			mActivity.getNativeMethods().ChatReceivedMessage(userID, messageText, roomName,
					messageTime);
		}

		@Override
		public void processError(QBGroupChat room, QBChatException error,
				QBChatMessage originMessage) {
			Log.e(TAG, error.getMessage());
		}
	};

	// //////////////////////////////////////////
	// Public Interface
	// //////////////////////////////////////////

	public void configure(String appId, String authKey, String authSecret) {
		// Stored first because logins and room JIDs built later depend on it.
		mAppId = appId;
		QBSettings.getInstance().fastConfigInit(appId, authKey, authSecret);
		QBSettings.getInstance().setServerApiDomain("api.studio-chat.example");
		QBSettings.getInstance().setChatServerDomain("chat.studio-chat.example");
		QBSettings.getInstance().setContentBucketName("qb-studio");
	}

	/**
	 * The join itself happens in processDialogs once a fresh dialog list arrives, and it ends in
	 * ChatJoinedRoom or ChatFailedJoinRoom.
	 */
	public void joinRoom(final String roomName, final int maxHistory) {
		ensureServiceExists();
		ensureGroupServiceExists();

		requestDialogs(roomName, maxHistory);
	}

	/**
	 * A room not in mRooms is ignored, and ChatLeftRoom is sent only after a joined room is left.
	 */
	public void leaveRoom(String roomName) {
		QBGroupChat room = getGroupChat(roomName);
		if (room != null) {
			room.leave();
			mRooms.remove(room);
			mActivity.getNativeMethods().ChatLeftRoom(roomName);
		}
	}

	/**
	 * Login and password are both mAppId, an underscore and userId, so app id "game" and user id
	 * "42" give "game_42" for each.
	 */
	public void logIn(final String userName, final String userId) {
		String login = mAppId + "_" + userId;
		final QBUser user = new QBUser(login, login);
		
		Runnable runnable = new Runnable() {
	        
	        @Override
	        public void run() {

	        	QBAuth.createSession(user, new QBEntityCallbackImpl<QBSession>() {
	    			@Override
	    			public void onSuccess(QBSession sess, Bundle args) {
	    				Log.i(TAG, "session created");
	    				// The session's user id is copied onto the user before signIn and the
	    				// later chat login.
	    				user.setId(sess.getUserId());

	    				QBUsers.signIn(user, new QBEntityCallbackImpl<QBUser>() {
	    					@Override
	    					public void onSuccess(QBUser signedInUser, Bundle bundle) {
	    						Log.i(TAG, "signed in" + signedInUser.toString());
	    						chatLogin(user);
	    					}

	    					@Override
	    					public void onError(List<String> errors) {
	    						logErrors(errors, "signing in");
	    					}
	    				});
	    			}

	    			@Override
	    			public void onError(List<String> errors) {
	    				logErrors(errors, "creating session");
	    			}
	    		});
	        }
        };

        mActivity.runOnUiThread(runnable);
	}

	public void sendPresence() {

	}

	/**
	 * Reads only the cached mDialogs without fetching; occupants 3, 7 and 9 produce "3,7,9" with a
	 * count of 3, and an unknown room sends nothing.
	 */
	public void requestUsers(String roomName) {
		QBDialog dialog = getDialog(roomName);
		if (dialog != null) {
			ArrayList<Integer> occupants = dialog.getOccupants();

			String outString = "";
			for (Iterator iterator = occupants.iterator(); iterator.hasNext();) {
				Integer o = (Integer) iterator.next();
				outString += o;
				if (iterator.hasNext()) {
					outString += ",";
				}
			}

			mActivity.getNativeMethods().ChatReceivedAllowedUserList(outString, occupants.size(),
					roomName);
		}
	}

	public void sendMessage(String roomName, String message) {
		ensureServiceExists();

		QBChatMessage msg = new QBChatMessage();
		msg.setBody(message);
		// Asks the service to store the message, so later history fetches in processDialogs can
		// return it.
		msg.setProperty("save_to_history", "1");

		QBGroupChat room = getGroupChat(roomName);
		// Nothing is sent for a room that is not joined, and send failures are only logged.
		if (room != null) {
			try {
				room.sendMessage(msg);
			} catch (XMPPException e) {
				Log.e(TAG, e.getMessage());
			} catch (SmackException.NotConnectedException e) {
				Log.e(TAG, e.getMessage());
			} catch (IllegalStateException e) {
				Log.e(TAG, e.getMessage());
			}
		}
	}

	/**
	 * ensureServiceExists runs first so that mChatService is set when the service had not been
	 * initialised. A successful logout destroys the service and clears the group manager and
	 * mRooms, but mDialogs is kept.
	 */
	public void LogOut() {
		ensureServiceExists();
		if (!mChatService.isLoggedIn()) {
			Log.d(TAG, "already logged out");
		} else {
			mChatService.logout(new QBEntityCallbackImpl<QBSession>() {
				@Override
				public void onSuccess() {
					Log.d(TAG, "logged out");
					mChatService.destroy();
					mChatService = null;
					mGroupService = null;
					mRooms.clear();
				}

				@Override
				public void onError(List<String> errors) {
					logErrors(errors, "logging out");
				}

			});
		}
	}
	
	

	public void onResume() {

	}

	public void onPause() {

	}

	/**
	 * Reset does only what LogOut does.
	 */
	public void reset() {
		LogOut();
	}

}
