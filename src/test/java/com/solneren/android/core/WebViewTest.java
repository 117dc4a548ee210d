/*
 * Tests the hub's web view overlays, which the engine opens by index into the static
 * PDWebViewController.webView array. It covers the placement of the cancel button and spinner, the
 * flags for the cancel button, zoom and touch input, URL overriding, zoom triggers reported to the
 * engine, and closing. Every change goes through nm and shows only after idle, and closeAll
 * empties every slot after each test so nothing leaks into the next one.
 */
package com.solneren.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebViewClient;

import org.junit.After;
import org.junit.Test;

import java.util.Arrays;

/** The hub's web view overlays, opened and driven by the engine. */
public class WebViewTest extends GameTest {

	@After
	public void closeAll() {
		for (int i = 0; i < PDWebViewController.MAXWEBVIEWS; i++) {
			nm.JAVA_WebViewController_CloseURL(i);
		}
		idle();
	}

	private HubWebView open(String url, int index) {
		// Every overlay opens over x 100 to 500 and y 200 to 600, 400 high.
		nm.JAVA_WebViewController_OpenURL_Sized(url, index, 100, 200, 500, 600);
		idle();
		return PDWebViewController.webView[index];
	}

	private static String zooms() {
		StringBuilder s = new StringBuilder();
		for (pdandroid.Engine.Call c : calls("WebViewZoomTrigger")) {
			s.append(Arrays.toString(c.args));
		}
		return s.toString();
	}

	@Test
	public void overlays() {
		HubWebView view = open("https://hub.example/news", 2);
		assertTrue(view.getParent() instanceof HubViewGroup);
		// The height, 600 - 200 = 400, is added to the URL as a parameter.
		assertEquals("https://hub.example/news?height=400", shadowOf(view).getLastLoadedUrl());
		// The cancel button sits 5 inside the top edge: 200 + 5 = 205. The spinner's left of 268
		// is the centre 300 less 32.
		assertEquals(205, view.cancelButton.getTop()); // a web view has no frame here: its extras show where it is
		assertEquals(268, view.networkSpinner.getLeft());
		assertEquals(View.INVISIBLE, view.cancelButton.getVisibility());
		assertEquals(View.VISIBLE, view.networkSpinner.getVisibility());
		WebViewClient client = shadowOf(view).getWebViewClient();
		// Finishing the page hides the spinner.
		client.onPageFinished(view, shadowOf(view).getLastLoadedUrl()); // as the page loads
		assertEquals(View.INVISIBLE, view.networkSpinner.getVisibility());

		nm.JAVA_WebViewController_MoveURL_Sized(2, 10, 20, 310, 420);
		nm.JAVA_WebViewController_SetURL_Flags(2, PDWebViewController.eWEBVIEWFLAG_CANCELBUTTON | PDWebViewController.eWEBVIEWFLAG_NOZOOM);
		idle();
		assertEquals(420, view.my2);
		// After the move to 10,20,310,420, the button sits at 10 + 5 = 15 and the spinner's bottom
		// at the centre 220 + 32 = 252.
		assertEquals(15, view.cancelButton.getLeft());
		assertEquals(252, view.networkSpinner.getBottom());
		assertEquals(View.VISIBLE, view.cancelButton.getVisibility());
		assertFalse(view.getSettings().getBuiltInZoomControls());

		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
		// A touch is passed to the engine once as ANDSetMTouched.
		assertEquals(1, calls("ANDSetMTouched").size());
		// Flags replace the earlier set: with only NOUSERINPUT, the next touch is not passed on
		// and built-in zoom is back on.
		nm.JAVA_WebViewController_SetURL_Flags(2, PDWebViewController.eWEBVIEWFLAG_NOUSERINPUT);
		idle();
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
		assertEquals(1, calls("ANDSetMTouched").size());
		assertTrue(view.getSettings().getBuiltInZoomControls());

		// A blocked site is overridden; the zoom trigger ending in 2 reports slot 2 with level 2.
		assertTrue(client.shouldOverrideUrlLoading(view, "https://www.blocked-site.example/"));
		assertTrue(client.shouldOverrideUrlLoading(view, "https://hub.example/SocialHubZoomTrigger2"));
		assertEquals("[2, 2]", zooms());

		// Cancel reports level 1 for its slot, detaches the view and empties the slot.
		view.cancelButton.performClick();
		assertEquals("[2, 2][2, 1]", zooms());
		assertNull(view.getParent());
		assertNull(PDWebViewController.webView[2]);

		// An image URL opens without a spinner and sets ImageFlag.
		view = open("https://hub.example/gift.jpg", 0);
		assertNull(view.networkSpinner);
		assertTrue(view.ImageFlag);
		nm.JAVA_WebViewController_CloseURL(0);
		idle();
		assertNull(view.getParent());
		assertNull(PDWebViewController.webView[0]);
	}

	@Test
	public void urlRules() {
		HubWebView view = open("https://hub.example/news", 1);
		WebViewClient client = shadowOf(view).getWebViewClient();
		// Ordinary hub pages load (false); HelpShift and a trigger on another host are overridden
		// without reporting a zoom.
		assertFalse(client.shouldOverrideUrlLoading(view, "https://hub.example/page"));
		assertTrue(client.shouldOverrideUrlLoading(view, "https://hub.example/HelpShift"));
		assertTrue(client.shouldOverrideUrlLoading(view, "https://www.blocked-site.example/SocialHubZoomTrigger3"));
		assertEquals("", zooms());
		for (String level : new String[] {"", "2", "3", "4", "5", "9"}) {
			assertTrue(client.shouldOverrideUrlLoading(view, "https://hub.example/SocialHubZoomTrigger" + level));
		}
		// Levels 2 to 5 pass through, while no suffix and 9 both give level 1.
		assertEquals("[1, 1][1, 2][1, 3][1, 4][1, 5][1, 1]", zooms());
		// An address with a query gets the height as one more parameter.
		view = open("https://hub.example/news?lang=en", 1);
		assertEquals("https://hub.example/news?lang=en&height=400", shadowOf(view).getLastLoadedUrl());
	}
}
