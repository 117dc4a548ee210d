// Stand-in for Google Play Games services' Stats: loads the player's stats from games.json.
package com.google.android.gms.games.stats;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;

public class Stats {
	public static class LoadPlayerStatsResult {
		private final PlayerStats mStats;

		LoadPlayerStatsResult(PlayerStats stats) {
			mStats = stats;
		}

		public Status getStatus() { return new Status(GamesStatusCodes.STATUS_OK); }

		public PlayerStats getPlayerStats() { return mStats; }
	}

	public PendingResult<LoadPlayerStatsResult> loadPlayerStats(GoogleApiClient client, boolean forceReload) {
		return new PendingResult<LoadPlayerStatsResult>(new LoadPlayerStatsResult(new PlayerStats(Games.data().optJSONObject("stats"))));
	}
}
