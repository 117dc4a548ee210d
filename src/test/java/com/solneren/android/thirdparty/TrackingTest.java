/*
 * Checks the tracking bridges: HasOffers logins and Adjust and Criteo events are read back as
 * strings from e.getTracked(), Nanigans events from d.a().getEvents(), and LogEntries lines from
 * logentries.log in the app's files dir. lastTracked and log read those records. The tests note
 * sizes first and compare only what was added, because the tracked list is static and the log file
 * persists, so both can hold entries from earlier calls.
 */
package com.solneren.android.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adjust.sdk.e;
import com.b.a.a.d;
import com.solneren.android.core.GameTest;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import pdandroid.Engine;

/** Tracking: Adjust, Criteo, HasOffers, Nanigans and LogEntries, and their rules. */
public class TrackingTest extends GameTest {

	private static String lastTracked() {
		List<String> tracked = e.getTracked();
		return tracked.get(tracked.size() - 1);
	}

	private List<String> log() throws IOException {
		return Files.readAllLines(new File(game.getFilesDir(), "logentries.log").toPath());
	}

	@Test
	public void adjustCriteoHasOffersNanigansAndLogEntries() throws IOException {
		nm.JAVA_HASOFFER_Init("1234567", "idfa");
		nm.JAVA_HASOFFER_LogOn();
		// User id "1234567": its last five characters, 34567, modulo 32 is 7, so the suffix "07"
		// gives 123456707.
		assertEquals("login1 {user_id=123456707}", lastTracked());

		// Only events after this mark are compared; the Adjust event carries no parameters, while
		// each Criteo one carries the suffixed user id.
		int mark = e.getTracked().size();
		nm.JAVA_Adjust_TrackEvent("open");
		nm.JAVA_Criteo_GemCount("gems", 50);
		nm.JAVA_Criteo_UserLevel("level", 7);
		nm.JAVA_Criteo_ViewListing("listing", "p1", "p2", "p3");
		nm.JAVA_Criteo_ViewProduct("product", "p4");
		assertEquals(Arrays.asList("open {}",
				"gems {criteo_value=50, criteo_amount=0, customer_id=123456707}",
				"level {criteo_level=7, customer_id=123456707}",
				"listing {criteo_products=p1,p2,p3, customer_id=123456707}",
				"product {criteo_product=p4, customer_id=123456707}"),
				e.getTracked().subList(mark, e.getTracked().size()));

		nm.JAVA_NanigansTrackEvent("purchase", "gems", "pack1");
		List<String> events = d.a().getEvents();
		// The event itself is the failure message, so a failure shows what was recorded.
		assertTrue(events.get(events.size() - 1), events.get(events.size() - 1).contains("purchase gems pack1 {advertising_id="));
		game.getNanigans().track("level", "up", "7", PDNanigans.getEventParam("level", "7"));
		assertTrue(events.get(events.size() - 1), events.get(events.size() - 1).contains("level=7"));

		Engine.set("LELOGGER", 1);
		// With LELOGGER at 1, RecordLog is expected to add exactly one line.
		int lines = log().size();
		nm.JAVA_RecordLog("harvest done", 0, "u1", 3);
		assertEquals(lines + 1, log().size());
		assertTrue(log().get(lines).endsWith("Message=harvest done"));
	}

	/** The user id gets the last five characters, read as a number, modulo 32 as a two-digit suffix. */
	@Test
	public void hasOffersIdSuffix() {
		// "42" is shorter than five characters, so all of it is read: 42 mod 32 = 10 gives "4210";
		// 99999 mod 32 = 31 gives "9999931"; a non-number gets "00"; null gives "".
		String[][] cases = {
			{ "42", "4210" },
			{ "99999", "9999931" },
			{ "abcdefg", "abcdefg00" },
			{ null, "" },
		};
		for (String[] c : cases) {
			nm.JAVA_HASOFFER_Init(c[0], "idfa");
			nm.JAVA_HASOFFER_LogOn();
			assertEquals("login1 {user_id=" + c[1] + "}", lastTracked());
		}
	}

	/** Debug lines only from releases that are not final; nothing unless LELOGGER is 1; the google build's prefix. */
	@Test
	public void logEntriesSeverityAndPrefix() throws IOException {
		// Counting first lets the test show that "off" (LELOGGER not yet 1) and "final debug"
		// (severity 1 before OPTION_NOTFINALRELEASE) add no lines.
		int lines = log().size();
		nm.JAVA_RecordLog("off", 0, "u1", 1);
		Engine.set("LELOGGER", 1);
		nm.JAVA_RecordLog("final debug", 1, "u1", 2);
		Engine.set("OPTION_NOTFINALRELEASE", 1);
		nm.JAVA_RecordLog("debug", 1, "u1", 3);
		nm.JAVA_RecordLog("info", 2, "u2", 4);
		List<String> added = log().subList(lines, log().size());
		// The logger writes its token and a space before each line; severity 1 is DEBUG and 2 is
		// INFO.
		String token = nm.getLogEntriesAppId() + " ";
		assertEquals(Arrays.asList(token + "[cg] Severity=DEBUG ErrorCode=3 UserId=u1 Message=debug",
				token + "[cg] Severity=INFO ErrorCode=4 UserId=u2 Message=info"), added);
	}
}
