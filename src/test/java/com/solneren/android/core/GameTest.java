package com.solneren.android.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.android.vending.billing.BillingService;
import com.solneren.villagelife.android.VillageLife;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import pdandroid.Engine;

/**
 * Base of the job tests: starts the game as the device does (VillageLife, the Play billing stand-in bound as the
 * billing service), with the engine stand-in recording every call.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {

	protected final PausedExecutorService background = new PausedExecutorService();
	protected Application app;
	protected ActivityController<VillageLife> controller;
	protected VillageLife game;
	protected PDNativeMethods nm;

	@Before
	public void startGame() {
		Engine.clear();
		app = RuntimeEnvironment.getApplication();
		ShadowPausedAsyncTask.overrideExecutor(background);
		// As on a device, a player used in the wrong state reports an error instead of playing.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(InvalidStateBehavior.EMULATE));
		beforeStart();
		bindBilling(new BillingService.Store());
		controller = Robolectric.buildActivity(VillageLife.class, launchIntent()).setup();
		game = controller.get();
		nm = game.getNativeMethods();
		idle();
	}

	/** Sets engine parameters or device state that the start reads. */
	protected void beforeStart() {
	}

	protected Intent launchIntent() {
		return new Intent(Intent.ACTION_MAIN).setClass(app, VillageLife.class);
	}

	/** The Play Store's part: the binder a bind of its billing service gets. */
	protected void bindBilling(IBinder store) {
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName(app, BillingService.class), store);
	}

	/** Runs the background tasks and the main looper until both are done. */
	protected void idle() {
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (background.runAll() > 0);
	}

	/** The engine calls of that name, in order. */
	protected static List<Engine.Call> calls(String name) {
		List<Engine.Call> found = new ArrayList<Engine.Call>();
		for (Engine.Call call : Engine.calls) {
			if (call.name.equals(name)) {
				found.add(call);
			}
		}
		return found;
	}
}
