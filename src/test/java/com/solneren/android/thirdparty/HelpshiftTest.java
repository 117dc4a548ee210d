/*
 * Checks that the Helpshift conversation and FAQ calls, after idle(), each leave an alert dialog
 * whose message names the user, with the conversation's semicolon-separated tags shown as a list.
 */
package com.solneren.android.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.solneren.android.core.GameTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Helpshift job: the conversation and FAQ screens. */
public class HelpshiftTest extends GameTest {

	private static String screen() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void conversationAndFaqScreensShow() {
		nm.JAVA_showConv("player7", "key", "vip;new");
		idle();
		assertEquals("Helpshift Conversation for player7 tags [vip, new]", screen());
		// An empty tag string adds no tags part to the message.
		nm.JAVA_showFAQ("player8", "key", "");
		idle();
		assertEquals("Helpshift FAQ for player8", screen());
	}
}
