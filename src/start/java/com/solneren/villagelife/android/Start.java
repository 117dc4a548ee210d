package com.solneren.villagelife.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.android.vending.billing.BillingService;
import com.solneren.android.core.PDRenderer;
import com.solneren.android.core.PDSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import pdandroid.Engine;

/**
 * Starts the game under Robolectric (mvn test -Dstart, -Dlaunch.uri=... for a launch link) and plays the
 * device's part: the bound billing service, the started services, the GL thread, a touch, the back key
 * and the lifecycle. Then prints what the engine stand-in received.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	private final PausedExecutorService background = new PausedExecutorService();

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowPausedAsyncTask.overrideExecutor(background);
		// A player used in a wrong state goes to its error state, as on a device, instead of failing.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", BillingService.class.getName()), Robolectric.setupService(BillingService.class).onBind(null));

		Intent launch = new Intent(Intent.ACTION_MAIN).setClass(app, VillageLife.class);
		String uri = System.getProperty("launch.uri", "");
		if (!uri.isEmpty()) {
			launch.setAction(Intent.ACTION_VIEW).setData(Uri.parse(uri));
		}
		ActivityController<VillageLife> game = Robolectric.buildActivity(VillageLife.class, launch).setup();
		// Robolectric lists binds among the started services: the billing bind has no component and is served above.
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
			if (started.getComponent() != null) {
				Robolectric.buildService(Class.forName(started.getComponent().getClassName()).asSubclass(Service.class), started)
						.create().startCommand(0, 1);
			}
		}
		idle();
		System.out.println("start: JAVA_GetLaunchUri answers \"" + game.get().getNativeMethods().JAVA_GetLaunchUri() + "\"");

		PDSurfaceView view = game.get().getSurfaceView();
		PDRenderer renderer = view.mRenderer;
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 1280, 720);
		for (int i = 0; i < 3; i++) {
			renderer.onDrawFrame(null);
		}
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 20, 0));
		game.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		game.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();

		game.pause().resume();
		idle();
		game.pause().stop().destroy();
		idle();

		System.out.println("start: the engine received, in order:");
		for (Engine.Call call : Engine.calls) {
			System.out.println("start:   " + call);
		}
	}

	/** Runs the background tasks and the main looper until both are done, as the device would. */
	private void idle() {
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (background.runAll() > 0);
	}
}
