package com.solneren.android.thirdparty;

import static org.junit.Assert.assertTrue;

import com.solneren.android.core.GameTest;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

import pdandroid.Engine;

/** PDLogEntries' prefix rule on the amazon flavour. */
public class LogEntriesAmazonTest extends GameTest {

	/** Builds other than google's mark their lines "[ca]". */
	@Test
	public void amazonPrefix() throws IOException {
		Engine.set("LELOGGER", 1);
		nm.JAVA_RecordLog("info", 0, "u1", 5);
		List<String> log = Files.readAllLines(new File(game.getFilesDir(), "logentries.log").toPath());
		assertTrue(log.get(log.size() - 1).endsWith(" [ca] Severity=INFO ErrorCode=5 UserId=u1 Message=info"));
	}
}
