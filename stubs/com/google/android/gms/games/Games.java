// Stand-in for Google Play Games services' Games: player, achievements and stats from games.json, scores and events kept locally.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.stats.Stats;
import com.google.android.gms.games.video.Videos;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Scanner;

public final class Games {
	public static final String API = "Games.API";
	public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";
	public static final Achievements Achievements = new Achievements();
	public static final Stats Stats = new Stats();
	public static final Videos Videos = new Videos();

	public static String getCurrentAccountName(GoogleApiClient client) {
		return data().optJSONObject("player").optString("account");
	}

	public static class Players {
		public static String getCurrentPlayerId(GoogleApiClient client) {
			return data().optJSONObject("player").optString("id");
		}
	}

	public static class Leaderboards {
		public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
			return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD").putExtra("leaderboardId", leaderboardId);
		}

		// Keeps the player's best score of each leaderboard.
		public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			SharedPreferences store = store(client);
			if (score > store.getLong("score/" + leaderboardId, Long.MIN_VALUE)) {
				store.edit().putLong("score/" + leaderboardId, score).apply();
			}
		}
	}

	public static class Events {
		public static void increment(GoogleApiClient client, String eventId, int incrementAmount) {
			SharedPreferences store = store(client);
			store.edit().putInt("event/" + eventId, store.getInt("event/" + eventId, 0) + incrementAmount).apply();
		}
	}

	// Stand-in's own: what the Games server keeps for the player of this install.
	public static SharedPreferences store(GoogleApiClient client) {
		return client.getContext().getSharedPreferences("gms.games", Context.MODE_PRIVATE);
	}

	// Stand-in's own: games.json beside this class (the player, their stats, the game's achievements).
	public static JSONObject data() {
		try (Scanner in = new Scanner(Games.class.getResourceAsStream("games.json"), "UTF-8")) {
			return new JSONObject(in.useDelimiter("\\A").next());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
