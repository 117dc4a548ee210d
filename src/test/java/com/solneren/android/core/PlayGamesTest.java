/*
 * Drives the Play Games client through one session: sign-in on first start, achievements, scores
 * and events, the stored sign-in state across stop and restart, the leaderboard and achievements
 * screens, and sign-out reported by a Games activity result. What reached the service is read back
 * from the "gms.games" shared preferences. Availability is cached in GameCentreAvailable, so the
 * test resets that field before a changed engine parameter can take effect.
 */
package com.solneren.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.games.GamesActivityResultCodes;

import org.junit.Test;

import pdandroid.Engine;

/** The Play Games job: sign-in, achievements, scores, events, stats and sign-out. */
public class PlayGamesTest extends GameTest {

	@Test
	public void playGamesSignsInPlaysAndSignsOut() {
		// First start, nothing stored: the client connected by itself.
		assertEquals(1, nm.JAVA_GameCenterIsLoggedIn());
		assertEquals("g04718265390417", nm.JAVA_GameCenterGetId());

		SharedPreferences server = app.getSharedPreferences("gms.games", Context.MODE_PRIVATE);
		nm.JAVA_GameCenterSubmitAchievement("achievement_first_harvest", 100);
		nm.JAVA_GameCenterSubmitAchievement("achievement_new_neighbour", 50);
		nm.JAVA_GameCenterSubmitAchievement("achievement_welcome", 100);
		nm.JAVA_GameCenterSubmitAchievement("no_such_achievement", 100);
		nm.JAVA_GameCenterReportScore(1200, "village");
		nm.JAVA_GameCenterReportScore(900, "village");
		nm.JAVA_GooglePlayEvent("harvest", 3);
		nm.JAVA_GooglePlayEvent("harvest", 2);
		idle();
		// Of the four submissions only first_harvest is stored: the value 50, welcome and an
		// unknown id leave no key.
		assertTrue(server.getBoolean("achievement/achievement_first_harvest", false));
		assertFalse(server.contains("achievement/achievement_new_neighbour"));
		assertFalse(server.contains("achievement/achievement_welcome"));
		assertFalse(server.contains("achievement/no_such_achievement"));
		// A score keeps the best value (1200 survives 900), while event counts add up: 3 + 2 = 5.
		assertEquals(1200, server.getLong("score/village", 0));
		assertEquals(5, server.getInt("event/harvest", 0));
		assertEquals(12f, nm.JAVA_GooglePlayGetPlayerStat("Number of sessions"), 0);

		controller.pause().stop();
		// Stopping stores "SignedIn", which the restart reads to sign in again.
		assertEquals("SignedIn", nm.JAVA_GetValue("GameCenterLogin"));
		controller.restart().resume();
		idle();
		assertEquals(1, nm.JAVA_GameCenterIsLoggedIn());

		// Each screen opens as asked: the leaderboard given, the achievements list.
		nm.JAVA_GameCenterShowLeaderboard("village");
		assertEquals("village", shadowOf(game).getNextStartedActivityForResult().intent.getStringExtra("leaderboardId"));
		game.GetGameClientManagerGoogle().ShowAchievements();
		assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", shadowOf(game).getNextStartedActivityForResult().intent.getAction());

		// The player signs out on the Games screen.
		nm.JAVA_GameCenterShowAchievements();
		assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", shadowOf(game).getNextStartedActivityForResult().intent.getAction());
		// RESULT_RECONNECT_REQUIRED from a Games screen counts as a sign-out: "SignedOut" is
		// stored at once, and the next restart stays signed out.
		shadowOf(game).callOnActivityResult(0, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
		assertEquals("SignedOut", nm.JAVA_GetValue("GameCenterLogin"));
		controller.pause().stop().restart().resume();
		idle();
		assertEquals(0, nm.JAVA_GameCenterIsLoggedIn());

		assertEquals(1, nm.JAVA_GameCenterIsAvailable());
		Engine.set("PARAM_AND_GAMECENTRE", "no");
		// Setting -1 drops the cached answer, so the next call reads the "no" parameter and
		// reports 0.
		nm.GameCentreAvailable = -1;
		assertEquals(0, nm.JAVA_GameCenterIsAvailable());
	}
}
