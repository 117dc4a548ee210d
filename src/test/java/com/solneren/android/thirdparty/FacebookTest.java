/*
 * Tests of the Facebook bridge, driven through GameTest's nm, game, controller and app: login and
 * player fields, permissions, the paged friend list, request dialogs, logout, the ad calls, the
 * ref URL taken from the launch intent, and the "ut" notification rule. Most steps start an
 * operation, call idle(), then assert. Several checks show that the result only appears after that
 * call, such as IsAdReady going from 0 to 1. press clicks a dialog button and idles in one step.
 */
package com.solneren.android.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.solneren.android.core.GameTest;
import com.solneren.android.core.PDNativeMethods;
import com.solneren.villagelife.android.VillageLife;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Facebook: sign-in, friends and requests; ads; the ref link; the URL parameter rule. */
public class FacebookTest extends GameTest {

	/**
	 * Clicks the given AlertDialog button constant on the most recently shown dialog, then idles
	 * so that the click's effect is in place before the caller asserts; with no dialog shown yet,
	 * the cast result is null and this throws.
	 */
	private void press(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		idle();
	}

	@Test
	public void signInFriendsRequestsAndLogout() {
		// Login is started, then idle() lets it finish before the active flag and player fields
		// are read; the expected first name is the first word of the full name.
		nm.JAVA_Facebooklogin();
		idle();
		assertEquals(1, nm.JAVA_FacebookisActive());
		assertEquals("100000000000001", nm.JAVA_FacebookGetPlayerID());
		assertEquals("Robin Meadow", nm.JAVA_FacebookGetPlayerName());
		assertEquals("Robin", nm.JAVA_FacebookGetPlayerFirstName());
		assertNotNull(nm.JAVA_FacebookGetPlayerToken());

		assertEquals(1, nm.JAVA_FacebookCheckPermission("user_friends"));
		assertEquals(0, nm.JAVA_FacebookCheckPermission("publish_actions"));
		// Asking for publish_actions turns its check from 0 to 1 once idle() has run.
		nm.JAVA_FacebookGetPermission("publish_actions");
		idle();
		assertEquals(1, nm.JAVA_FacebookCheckPermission("publish_actions"));

		// Five friends come in pages of two.
		nm.JAVA_FacebookAskForInvitableFriends();
		// No idle() comes between the request and this count, so all three pages (2 + 2 + 1) are
		// expected to be fetched by the time the request returns.
		assertEquals(5, nm.JAVA_FacebookGetNumFriends());
		// GetFriendData takes (friend index, field); as the expected values show, field 0 is an
		// id, 1 a full name, 2 a one-word name and 3 a picture URL, and index 4 is the fifth
		// friend, from the third page.
		assertEquals("inv-friend-5", nm.JAVA_FacebookGetFriendData(4, 0));
		assertEquals("Kim Field", nm.JAVA_FacebookGetFriendData(1, 1));
		assertEquals("Hill", nm.JAVA_FacebookGetFriendData(2, 2));
		assertEquals("https://pictures.example.invalid/friend4.png", nm.JAVA_FacebookGetFriendData(3, 3));

		nm.JAVA_FacebookMakeRequest("Come and farm", "inv-friend-1", "gift");
		idle();
		// While its dialog waits, the request id reads ""; the positive button then gives a real
		// id and the negative one "FAIL".
		assertEquals("", nm.JAVA_FacebookGetRequestId());
		press(AlertDialog.BUTTON_POSITIVE);
		String id = nm.JAVA_FacebookGetRequestId();
		assertNotEquals("", id);
		assertNotEquals("FAIL", id);
		nm.JAVA_FacebookMakeRequest("Come and farm", "inv-friend-2", "gift");
		idle();
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("FAIL", nm.JAVA_FacebookGetRequestId());

		// After logout the id and token read null, not "".
		nm.JAVA_Facebooklogout();
		idle();
		assertEquals(0, nm.JAVA_FacebookisActive());
		assertNull(nm.JAVA_FacebookGetPlayerID());
		assertNull(nm.JAVA_FacebookGetPlayerToken());
	}

	@Test
	public void adsLoadShowAndFinish() {
		// Init with an empty id: the ad reads not ready at once and ready after idle().
		nm.JAVA_FBADS_Init("");
		assertEquals(0, nm.JAVA_FBADS_IsAdReady());
		idle();
		assertEquals(1, nm.JAVA_FBADS_IsAdReady());
		// Showing sets finished to 0 until idle(); afterwards the ad still reads ready.
		nm.JAVA_FBADS_ShowAd(0);
		assertEquals(0, nm.JAVA_FBADS_IsAdFinished());
		idle();
		assertEquals(1, nm.JAVA_FBADS_IsAdFinished());
		assertEquals(1, nm.JAVA_FBADS_IsAdReady());
	}

	@Test
	public void refLinkIsTheLaunchLink() {
		// The ref URL is the whole URI of the latest VIEW intent, query included, and "" before
		// any such intent.
		String link = "villagelife://open/42?fb_source=notification&action=stream&ut=req-77&ref=bookmarks";
		assertEquals("", nm.JAVA_FacebookGetRefURL());
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
		assertEquals(link, nm.JAVA_FacebookGetRefURL());
		// A fresh activity launched by the "&cold=1" variant reports its own launch URI through
		// its own native methods.
		PDNativeMethods started = Robolectric.buildActivity(VillageLife.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link + "&cold=1"))
				.setClass(app, VillageLife.class)).setup().get().getNativeMethods();
		assertEquals(link + "&cold=1", started.JAVA_FacebookGetRefURL());
	}

	/** The launch URI's "ut" value counts only in an "action=stream" link, and only right after "?" or "&". */
	@Test
	public void notificationReadsUrlParameter() {
		// Case three: "but=1" holds "ut=" after "b", so it is skipped and "&ut=42" gives "42";
		// case four has only that, giving ""; case two shows parameter order does not matter; the
		// last has no action=stream, so "".
		String[][] cases = {
			{ "https://x.example/a?action=stream&ut=abc", "abc" },
			{ "https://x.example/a?ut=7&action=stream", "7" },
			{ "https://x.example/a?action=stream&but=1&ut=42&b=2", "42" },
			{ "https://x.example/a?action=stream&but=1", "" },
			{ "https://x.example/a?ut=abc", "" },
		};
		for (String[] c : cases) {
			game.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(c[0])));
			// The URI is the assertion message, so a failure names the case.
			assertEquals(c[0], c[1], nm.JAVA_FacebookCheckForNotifications());
		}
		// An intent with no data gives "" as well.
		game.setIntent(new Intent(Intent.ACTION_MAIN));
		assertEquals("", nm.JAVA_FacebookCheckForNotifications());
	}
}
