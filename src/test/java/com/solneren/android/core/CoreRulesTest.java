package com.solneren.android.core;

import static com.solneren.android.core.CoreJobsTest.answer;
import static com.solneren.android.core.CoreJobsTest.rec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import pdandroid.Engine;

/** The rules under the core jobs: PDSurfaceView's key and pointer mapping, PDPermissions' states. */
public class CoreRulesTest extends GameTest {

	@Test
	public void keysMapToTheEnginesEventCodes() {
		PDSurfaceView view = game.getSurfaceView();
		// The codes are the engine's: DPAD presses and releases share the _ON code, letters and digits run in order.
		int[][] codes = {{KeyEvent.KEYCODE_DPAD_UP, 4}, {KeyEvent.KEYCODE_DPAD_DOWN, 6}, {KeyEvent.KEYCODE_DPAD_LEFT, 8},
				{KeyEvent.KEYCODE_DPAD_RIGHT, 10}, {KeyEvent.KEYCODE_A, 14}, {KeyEvent.KEYCODE_Z, 39},
				{KeyEvent.KEYCODE_0, 40}, {KeyEvent.KEYCODE_9, 49}, {KeyEvent.KEYCODE_DEL, 54}};
		for (int[] code : codes) {
			Engine.calls.clear();
			assertTrue(view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code[0])));
			assertTrue(view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code[0])));
			assertEquals("JNIInputEvent(" + code[1] + ", 1.0, 0.0) JNIInputEvent(" + code[1] + ", 0.0, 0.0)", rec("JNIInputEvent"));
		}
		// Other keys are left to the framework.
		Engine.calls.clear();
		for (int other : new int[] {KeyEvent.KEYCODE_SPACE, KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_BACK}) {
			assertFalse(view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, other)));
			assertFalse(view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, other)));
		}
		assertEquals("", rec("JNIInputEvent"));
	}

	/** A touch event of the pointers given as id, x, y triples. */
	private static MotionEvent touch(int action, int... pointers) {
		int n = pointers.length / 3;
		PointerProperties[] props = new PointerProperties[n];
		PointerCoords[] coords = new PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new PointerProperties();
			props[i].id = pointers[3 * i];
			coords[i] = new PointerCoords();
			coords[i].x = pointers[3 * i + 1];
			coords[i].y = pointers[3 * i + 2];
		}
		return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void pointersReportSlotIdAndCount() {
		PDSurfaceView view = game.getSurfaceView();
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		Object[][] steps = {
				{touch(MotionEvent.ACTION_DOWN, 0, 1, 2), "(0, 0, 1.0, 2.0) (-1, 1, 0.0, 0.0)"},
				{touch(MotionEvent.ACTION_POINTER_DOWN | second, 0, 1, 2, 5, 3, 4), "(0, 0, 1.0, 2.0) (1, 5, 3.0, 4.0) (-1, 2, 0.0, 0.0)"},
				// A lift that is not the last still reports every pointer of the event.
				{touch(MotionEvent.ACTION_POINTER_UP, 0, 1, 2, 5, 3, 4), "(0, 0, 1.0, 2.0) (1, 5, 3.0, 4.0) (-1, 2, 0.0, 0.0)"},
				// Slot and id differ once the fingers lifted out of order.
				{touch(MotionEvent.ACTION_MOVE, 5, 6, 7), "(0, 5, 6.0, 7.0) (-1, 1, 0.0, 0.0)"},
				{touch(MotionEvent.ACTION_UP, 5, 6, 7), "(-1, 0, 0.0, 0.0)"}};
		for (Object[] step : steps) {
			Engine.calls.clear();
			assertTrue(view.dispatchTouchEvent((MotionEvent) step[0]));
			assertEquals(step[1], rec("JNISetPointer").replace("JNISetPointer", ""));
		}
	}

	@Test
	public void permissionStates() {
		PDPermissions permissions = game.getPermissions();
		String read = Manifest.permission.READ_EXTERNAL_STORAGE;
		// Asked at the start: a denial with no rationale to show (never ask again), or a cancelled request, ends the
		// wait without the permission.
		answer(game, read, PackageManager.PERMISSION_DENIED);
		assertFalse(permissions.stallGame());
		permissions.requestPermission(1);
		answer(game, read);
		idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(permissions.stallGame());
		assertFalse(game.isFinishing());
		// A grant, of the first or of the last-chance request, ends the wait.
		permissions.requestPermission(1);
		answer(game, read, PackageManager.PERMISSION_GRANTED);
		assertFalse(permissions.stallGame());
		permissions.requestPermissionAgain(1);
		assertTrue(permissions.stallGame());
		answer(game, read, PackageManager.PERMISSION_GRANTED);
		assertFalse(permissions.stallGame());
		assertFalse(game.isFinishing());
	}
}
