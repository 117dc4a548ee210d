// Stand-in for Google Play Games services' Achievement: one entry of games.json with the player's state.
package com.google.android.gms.games.achievement;

import org.json.JSONObject;

public class Achievement {
	public static final int STATE_UNLOCKED = 0;
	public static final int TYPE_INCREMENTAL = 1;
	private final JSONObject mData;
	private final boolean mUnlocked;

	Achievement(JSONObject data, boolean unlocked) {
		mData = data;
		mUnlocked = unlocked;
	}

	public String getAchievementId() { return mData.optString("id"); }

	public String getName() { return mData.optString("name"); }

	public int getType() { return mData.optInt("type"); }

	public int getCurrentSteps() { return mData.optInt("steps"); }

	// A locked achievement is revealed (1).
	public int getState() { return mUnlocked ? STATE_UNLOCKED : 1; }
}
