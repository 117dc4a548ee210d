// Stand-in for Google Play Games services' PlayerStats: the player's stats of games.json.
package com.google.android.gms.games.stats;

import org.json.JSONObject;

public class PlayerStats {
	private final JSONObject mData;

	PlayerStats(JSONObject data) {
		mData = data;
	}

	public float getAverageSessionLength() { return (float) mData.optDouble("averageSessionLength"); }

	public float getChurnProbability() { return (float) mData.optDouble("churnProbability"); }

	public int getDaysSinceLastPlayed() { return mData.optInt("daysSinceLastPlayed"); }

	public int getNumberOfPurchases() { return mData.optInt("numberOfPurchases"); }

	public int getNumberOfSessions() { return mData.optInt("numberOfSessions"); }

	public float getSessionPercentile() { return (float) mData.optDouble("sessionPercentile"); }

	public float getSpendPercentile() { return (float) mData.optDouble("spendPercentile"); }

	public float getSpendProbability() { return (float) mData.optDouble("spendProbability"); }

	public float getTotalSpendNext28Days() { return (float) mData.optDouble("totalSpendNext28Days"); }

	public float getHighSpenderProbability() { return (float) mData.optDouble("highSpenderProbability"); }

	public String toString() { return mData.toString(); }
}
