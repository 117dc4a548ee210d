// Stand-in for Google Play Games services' Achievements: the game's achievements from games.json, unlocks kept in the app's preferences.
package com.google.android.gms.games.achievement;

import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Achievements {
	public static class LoadAchievementsResult {
		private final AchievementBuffer mAchievements;

		LoadAchievementsResult(AchievementBuffer achievements) {
			mAchievements = achievements;
		}

		public Status getStatus() { return new Status(GamesStatusCodes.STATUS_OK); }

		public AchievementBuffer getAchievements() { return mAchievements; }

		public void release() { }
	}

	public Intent getAchievementsIntent(GoogleApiClient client) {
		return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
	}

	// An id the game does not have changes nothing.
	public void unlock(GoogleApiClient client, String id) {
		JSONArray all = Games.data().optJSONArray("achievements");
		for (int i = 0; i < all.length(); i++) {
			if (all.optJSONObject(i).optString("id").equals(id)) {
				Games.store(client).edit().putBoolean("achievement/" + id, true).apply();
			}
		}
	}

	/**
	 * forceReload is ignored, whereas Google Play Games fetches from its servers when it is true;
	 * here each entry's state is a saved unlock, else the unlocked flag in games.json.
	 */
	public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
		SharedPreferences store = Games.store(client);
		JSONArray all = Games.data().optJSONArray("achievements");
		List<Achievement> list = new ArrayList<Achievement>();
		for (int i = 0; i < all.length(); i++) {
			JSONObject a = all.optJSONObject(i);
			list.add(new Achievement(a, store.getBoolean("achievement/" + a.optString("id"), a.optBoolean("unlocked"))));
		}
		return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult(new AchievementBuffer(list)));
	}
}
