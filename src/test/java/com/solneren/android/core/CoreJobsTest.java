/*
 * Gives each job of the core its own test, driven through the game activity, its controller and nm
 * from GameTest. Each test checks what reached the engine's record Engine.calls or the Robolectric
 * shadows. rec turns that record into text and answer delivers a permission result; CoreRulesTest
 * uses both as well. Several tests clear the record first, so the expected strings hold only the
 * calls they cause.
 */
package com.solneren.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.solneren.villagelife.android.R;
import com.solneren.villagelife.android.VillageLife;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import pdandroid.Engine;

/** One test a job of the core: the start, the GL frames, input, keyboard, dialogs, sound, reboot, permissions. */
public class CoreJobsTest extends GameTest {

	/** The engine calls whose names match the pattern, as text. */
	static String rec(String pattern) {
		// Joins each matching call's text with single spaces, or gives an empty string when none
		// match. String.matches needs the whole name to fit, so nativeOn.* takes nativeOnStart but
		// not nativePreInit.
		StringBuilder s = new StringBuilder();
		for (Engine.Call c : Engine.calls) {
			if (c.name.matches(pattern)) {
				s.append(s.length() > 0 ? " " : "").append(c);
			}
		}
		return s.toString();
	}

	@Test
	public void startRunsFramesAndLifecycle() {
		// nativePreInit is recorded before any lifecycle call.
		assertEquals("nativePreInit", Engine.calls.get(0).name);
		assertEquals("nativeOnCreate() nativeOnStart() nativeOnResume()", rec("nativeOn.*"));
		// Cleared so the next onSurfaceCreated counts as the first and gives nativeInit; the
		// second one below gives nativeReInit.
		PDRenderer.SurfaceCreatedFlag = false;
		PDRenderer renderer = game.getSurfaceView().mRenderer;
		Engine.calls.clear();
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 1280, 720);
		renderer.onDrawFrame(null);
		renderer.onDrawFrame(null);
		renderer.onSurfaceCreated(null, null);
		assertEquals("nativeInit() nativeResize(1280, 720) nativeRender() nativeRender() nativeReInit()", rec("native.*"));
		Engine.calls.clear();
		// Every lifecycle step is passed on, with destroy carrying the argument 0.
		controller.pause().stop().restart().resume().pause().stop().destroy();
		assertEquals("nativeOnPause() nativeOnStop() nativeOnRestart() nativeOnStart() nativeOnResume() nativeOnPause()"
				+ " nativeOnStop() nativeOnDestroy(0)", rec("nativeOn.*"));
	}

	@Test
	public void touchAndKeysReachTheEngine() {
		Engine.calls.clear();
		game.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
		game.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 15, 25, 0));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_C));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_C));
		// The down sends slot 0, id 0 at (10, 20), then a -1 entry holding the pointer count 1;
		// the up sends only count 0. KEYCODE_C becomes engine code 16, with 1.0 when pressed and
		// 0.0 when released.
		assertEquals("JNISetPointer(0, 0, 10.0, 20.0) JNISetPointer(-1, 1, 0.0, 0.0) JNISetPointer(-1, 0, 0.0, 0.0)"
				+ " JNIInputEvent(16, 1.0, 0.0) JNIInputEvent(16, 0.0, 0.0)", rec("JNI(SetPointer|InputEvent)"));
	}

	@Test
	public void softKeyboard() {
		ViewGroup content = game.findViewById(android.R.id.content);
		nm.JAVA_KeyboardInit("name", 10, 20, 300, 40, 12);
		idle();
		// The edit field is added as the content view's second child.
		EditText edit = (EditText) content.getChildAt(1);
		// While the keyboard is open, Read answers 1 and reports the current text as
		// keyboardResult.
		assertEquals(1, nm.JAVA_KeyboardRead());
		assertEquals("name", Engine.last("keyboardResult").args[0]);
		nm.JAVA_KeyboardSetText("abcdefghijklmnop");
		nm.JAVA_KeyboardSetEditTextPosition(5, 600, 300, 40);
		idle();
		assertEquals(5f, edit.getX(), 0);
		assertEquals(600f, edit.getY(), 0);
		nm.JAVA_KeyboardRead();
		// With Init's last argument at 12, the 16 letters that were set read back as their first
		// 12.
		assertEquals("abcdefghijkl", Engine.last("keyboardResult").args[0]);
		// Return tells the engine and, with getKeyboardExitOnReturn 1, closes.
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		idle();
		assertEquals(1, calls("keyboardReturn").size());
		assertEquals(0, nm.JAVA_KeyboardRead());
		// Closing removes the edit field, leaving one child.
		assertEquals(1, content.getChildCount());

		nm.JAVA_KeyboardInit(" typed ", 10, 20, 300, 40, 12);
		idle();
		nm.JAVA_KeyboardClose();
		idle();
		assertEquals(0, nm.JAVA_KeyboardRead());
		// Close ends editing, and the text read back is trimmed: " typed " becomes typed.
		assertEquals("typed", Engine.last("keyboardResult").args[0]);
		assertEquals(1, content.getChildCount());

		nm.JAVA_KeyboardInit("", 10, 20, 300, 40, 12);
		idle();
		content.getChildAt(1).dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back, sent before the input method sees it, closes the keyboard.
		assertEquals(0, nm.JAVA_KeyboardRead());
	}

	@Test
	public void messageBoxReportsEitherButton() {
		int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE};
		for (int i = 0; i < 2; i++) {
			nm.JAVA_MessageBox("Leave the village?", "Quit", "Yes", "No");
			idle();
			ShadowAlertDialog.getLatestAlertDialog().getButton(buttons[i]).performClick();
			idle();
			// The positive button answers 1 and the negative answers 2.
			assertEquals(i + 1, Engine.last("messageBoxResult").args[0]);
		}

		// Back on a two-button box answers 2 once and closes it.
		Engine.clear();
		nm.JAVA_MessageBox("Sell 3 cows?", "Market", "Sell", "Keep");
		idle();
		AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
		assertEquals(1, calls("messageBoxResult").size());
		assertEquals(2, Engine.last("messageBoxResult").args[0]);
		assertFalse(box.isShowing());
	}

	/**
	 * Reads nm's private mSound by reflection to reach its SoundPool.
	 */
	private PDSound sound() throws Exception {
		Field sound = PDNativeMethods.class.getDeclaredField("mSound");
		sound.setAccessible(true);
		return (PDSound) sound.get(nm);
	}

	@Test
	public void soundEffectPlaysPanned() throws Exception {
		ShadowSoundPool pool = shadowOf(sound().getPool());
		int id = nm.JAVA_SampleLoad("sfx/chop.ogg");
		nm.JAVA_SamplePlay(id, 0, 1f, -1f, 1f);
		// The sample path is resolved under the files directory.
		ShadowSoundPool.Playback played = pool.getPathPlaybacks(game.getFilesDir() + "/sfx/chop.ogg").get(0);
		assertEquals(1f, played.leftVolume, 0);
		// The -1 argument pans fully left: left volume 1, right volume 0.
		assertEquals(0f, played.rightVolume, 0);
	}

	@Test
	public void musicPlaysTheRawResource() throws Exception {
		// Collects each MediaPlayer created, in order, so players.get(0) is the first prepared
		// track.
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Robolectric's MediaPlayer.create fails under GameTest's EMULATE listener: keep the default behaviour.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// The device's part: the raw resource is a playable track.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + game.getPackageName() + "/" + R.raw.music),
				new MediaInfo(60000, 0));
		Field player = PDSound.class.getDeclaredField("mMusicPlayer");
		player.setAccessible(true);
		// This is the player that exists before any track is prepared.
		MediaPlayer idle = (MediaPlayer) player.get(sound());
		// The game going to the background and back starts no music that the engine did not start.
		controller.pause().resume();
		assertEquals(State.IDLE, shadowOf(idle).getState());
		nm.JAVA_MusicPrepare("music/music", 1);
		// Preparing releases that first player to END and builds a new one from the raw resource
		// R.raw.music.
		assertEquals(State.END, shadowOf(idle).getState());
		MediaPlayer music = players.get(0);
		assertEquals(R.raw.music, shadowOf(music).getSourceResId());
		// The second argument 1 turns looping on; the 0 used below leaves it off.
		assertTrue(music.isLooping());
		nm.JAVA_MusicVolume(0.5f);
		assertEquals(0.5f, shadowOf(music).getLeftVolume(), 0);
		controller.pause().resume();
		// A prepared track that was not started stays prepared across pause and resume.
		assertEquals(State.PREPARED, shadowOf(music).getState());
		nm.JAVA_MusicStart();
		controller.pause();
		assertEquals(State.PAUSED, shadowOf(music).getState());
		controller.resume();
		// A started track pauses with the activity and starts again on resume.
		assertEquals(State.STARTED, shadowOf(music).getState());
		nm.JAVA_MusicPause();
		// MusicPause releases the player outright.
		assertEquals(State.END, shadowOf(music).getState());
		nm.JAVA_MusicPrepare("music", 0);
		music = players.get(1);
		assertFalse(music.isLooping());
		nm.JAVA_MusicStart();
		nm.JAVA_MusicStop();
		assertEquals(State.STOPPED, shadowOf(music).getState());
		// A track that the game lacks plays nothing.
		nm.JAVA_MusicPrepare("missing", 0);
		// The test passes as long as starting a track that was not found throws nothing.
		nm.JAVA_MusicStart();
	}

	@Test
	public void backAsksTheEngineWhichQuits() {
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(1, calls("JNIPressBackButton").size());
		assertFalse(game.isFinishing());
		nm.JAVA_ANDROID_Quit();
		// Back only asks the engine; JAVA_ANDROID_Quit is what finishes the activity.
		assertTrue(game.isFinishing());
	}

	@Test
	public void longPauseRebootsWithPersistents() {
		PDRenderer renderer = game.getSurfaceView().mRenderer;
		// The limit of 60 is what the 61 seconds of pause below exceed.
		Engine.set("getPARAMLONGPAUSE", 60);
		// A video ad restarting the pause clock keeps the long pause from rebooting.
		controller.pause();
		ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
		// Restarting the pause clock just before resume keeps this 61-second pause from counting.
		game.resetPauseTime();
		controller.resume();
		renderer.onDrawFrame(null);
		assertFalse(game.isFinishing());

		nm.JNISetPersistent(3, 7.5f);
		controller.pause();
		ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
		controller.resume();
		renderer.onDrawFrame(null);
		// The same pause without the clock reset finishes the game for a reboot.
		assertTrue(game.isFinishing());
		controller.pause().stop().destroy();
		Intent reboot = shadowOf(app).getNextStartedActivity();
		assertEquals(PDReboot.class.getName(), reboot.getComponent().getClassName());
		assertEquals(VillageLife.class.getName(), reboot.getStringExtra("mainActivityClass"));
		// The reboot intent names PDReboot, carries the main activity class, and keeps persistent
		// 3 as the float extra Persistent3.
		assertEquals(7.5f, reboot.getFloatExtra("Persistent3", 0), 0);

		// PDReboot finishes at once and starts the relaunch intent.
		assertTrue(Robolectric.buildActivity(PDReboot.class, reboot).setup().get().isFinishing());
		Intent relaunch = shadowOf(app).getNextStartedActivity();
		Engine.clear();
		VillageLife again = Robolectric.buildActivity(VillageLife.class, relaunch).setup().get();
		again.getSurfaceView().mRenderer.onSurfaceCreated(null, null);
		// Once a new surface is created, persistent 3 reads 7.5 again in the relaunched game.
		assertEquals(7.5f, again.getNativeMethods().JNIGetPersistent(3), 0);
	}

	/** The system's answer to the game's request for perm (no results: the request was cancelled). */
	static void answer(Activity game, String perm, int... results) {
		// Builds the same intent the package manager made for the request, so receiveResult
		// matches it to the open request.
		Intent asked = game.getPackageManager().buildRequestPermissionsIntent(new String[] {perm});
		// No results give null data, as a cancelled request returns; otherwise the names and
		// results go into the extras the framework reads.
		shadowOf(game).receiveResult(asked, Activity.RESULT_OK, results.length == 0 ? null : new Intent()
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] {perm})
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
	}

	@Test
	public void permissionGrantRationaleAndSecondDenial() {
		String read = Manifest.permission.READ_EXTERNAL_STORAGE;
		// READ_EXTERNAL_STORAGE is asked for at the start with request code 1.
		assertEquals(1, shadowOf(game).getLastRequestedPermission().requestCode);
		assertEquals(read, shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
		// The grant is set on the application before the answer, so hasPermission(1) sees it.
		shadowOf(app).grantPermissions(read);
		answer(game, read, PackageManager.PERMISSION_GRANTED);
		assertTrue(game.hasPermission(1));
		assertFalse(game.getPermissions().stallGame());

		String accounts = Manifest.permission.GET_ACCOUNTS;
		// With a rationale to show, a denial brings up a dialog whose positive button asks again
		// as a new request.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(accounts, true);
		game.getPermissions().requestPermission(0);
		ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
		answer(game, accounts, PackageManager.PERMISSION_DENIED);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertNotSame(asked, shadowOf(game).getLastRequestedPermission());
		assertEquals(accounts, shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
		assertFalse(game.isFinishing());
		answer(game, accounts, PackageManager.PERMISSION_DENIED);
		// A second denial finishes the game.
		assertTrue(game.isFinishing());
	}

	@Test
	public void expansionAlarmHandsOverToTheDownloader() {
		boolean registered = false;
		for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
			registered |= receiver.broadcastReceiver instanceof PDAlarmReceiver;
		}
		// A PDAlarmReceiver must be registered with the application.
		assertTrue(registered);
		app.sendBroadcast(new Intent().setClass(app, PDAlarmReceiver.class));
		// The test passes if the receiver's work runs through idle without throwing.
		idle();
	}
}
