// Stand-in for QuickBlox's QBDialog (no QuickBlox servers here): a group dialog, its room JID and occupants.
package com.quickblox.chat.model;

import java.util.ArrayList;

public class QBDialog {

	private final String mRoomJid;
	private final ArrayList<Integer> mOccupants;

	public QBDialog(String roomJid, ArrayList<Integer> occupants) {
		mRoomJid = roomJid;
		mOccupants = occupants;
	}

	public String getRoomJid() {
		return mRoomJid;
	}

	public ArrayList<Integer> getOccupants() {
		return mOccupants;
	}
}
