/*
 * The activity stores itself in the static mSelf at the start of onCreate and clears it in
 * onDestroy, so getPDMainActivity hands other code the live instance or null. In onCreate the
 * helpers that need keys are built after PDNativeMethods, which supplies those keys through
 * getPARAMString, and the engine's nativeOnCreate runs last. In each lifecycle callback the
 * engine's native hook runs right after super and before the helpers' hooks. A restart runs
 * through RebootFlag: onDestroy packs eight persistent engine values into an intent for PDReboot,
 * and setPersistents later reads them back from the launch intent.
 */
package com.solneren.android.core;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

import com.google.android.vending.expansion.downloader.b_2;
import com.solneren.android.stores.amazon.PDBillingAmazon;
import com.solneren.android.stores.playstore.GShellIAB;
import com.solneren.android.thirdparty.PDFacebook;
import com.solneren.android.thirdparty.PDHelpshift;
import com.solneren.android.thirdparty.PDLogEntries;
import com.solneren.android.thirdparty.PDNanigans;
import com.solneren.android.thirdparty.PDSuperSonic;

/**
 * The game's activity: builds the helpers the native bridge reaches, and hands every lifecycle
 * step to the engine and to those helpers. The google flavour adds the game client, screen
 * capture and Play billing; the amazon flavour uses Amazon billing.
 */
public class PDMainActivity extends PDPush
{
	public static boolean DEBUG = false;

	/**
	 * Cleared in onDestroy only while it still points at this instance, so a newer activity
	 * created before the old one is destroyed keeps its reference.
	 */
	private static PDMainActivity mSelf = null;

	/**
	 * Set by PDNativeMethods.Reboot before it finishes the activity; onDestroy then starts PDReboot.
	 */
	public boolean RebootFlag = false;

	/**
	 * Only read when RebootFlag is set, where its name goes into the PDReboot intent, so
	 * SetGameActivityClass must have been called before any reboot.
	 */
	private Class<?> mGameActivityClass;
	private PDNativeMethods mNativeMethods;
	private PDIdentity mIdentity;
	private PDPermissions mPermissions;
	private PDSurfaceView mSurfaceView;
	private PDWebViewController mWebViewController;
	private PDWebViewHandler mWebViewHandler;
	private PDServer mServer;
	private PDChat mChat;
	private PDLogEntries mLogEntries;
	private PDFacebook mFacebook;
	private PDSuperSonic mSuperSonic;
	private PDNanigans mNanigans;
	private PDHelpshift mHelpshift;
	/**
	 * mGameClient and mScreenCapture are created together on the google path only, so the null
	 * check on mGameClient also guards mScreenCapture in onResume.
	 */
	private PDGooglePlayGamesManager mGameClient;
	private PDScreenCapture mScreenCapture;
	/**
	 * Null unless the google path or platform 1 created it; every use in this class checks for
	 * null first.
	 */
	private PDBillingApi mBilling;
	/**
	 * Stays false unless the google path's check returns nonzero; IsDownloadingExpansion pairs it
	 * with the download service's running flag.
	 */
	private boolean mExpansionRequired = false;
	// Elapsed realtime of the last pause, 0 before the first one.
	private long mPauseTime = 0;

	public static PDMainActivity getPDMainActivity()
	{
		return mSelf;
	}

	public void SetGameActivityClass(Class<?> gameClass)
	{
		mGameActivityClass = gameClass;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Set before any helper is built, so getPDMainActivity already returns this instance while
		// the constructors below run.
		mSelf = this;

		mNativeMethods = new PDNativeMethods(this);
		mIdentity = new PDIdentity(this);
		mPermissions = new PDPermissions(this);
		mSurfaceView = new PDSurfaceView(this);
		setContentView(mSurfaceView);
		mWebViewController = new PDWebViewController(this);
		mWebViewHandler = new PDWebViewHandler(this);
		mServer = new PDServer(this);
		mChat = new PDChat(this);
		mLogEntries = new PDLogEntries(this);
		mFacebook = new PDFacebook(this, this);
		// The referral link is the launch intent's data URI, or an empty string when there is
		// none; onNewIntent refreshes it for each later intent.
		mFacebook.setRefUrl(getLaunchUri());
		mNativeMethods.setFacebook(mFacebook);
		mSuperSonic = new PDSuperSonic(mNativeMethods.getPARAMString("PARAM_AND_SUPERSONIC_APP_KEY"), this);
		mNanigans = new PDNanigans(this, mNativeMethods.getPARAMString("PARAM_AND_NANIGANS_APP_NAME"),
				mNativeMethods.getPARAMString("PARAM_AND_NANIGANS_APP_ID"));
		mHelpshift = new PDHelpshift(this, mNativeMethods.getPARAMString("PARAM_AND_HELPSHIFT_API_KEY"),
				mNativeMethods.getPARAMString("PARAM_AND_HELPSHIFT_DOMAIN"), mNativeMethods.getPARAMString("PARAM_AND_HELPSHIFT_APP_ID"));

		// The google platform builds the game client, screen capture and Play billing;
		// JAVA_GetAndroidPlatform returning 1 picks PDBillingAmazon, and any other value leaves
		// mBilling null.
		if (mNativeMethods.getIsGoogle())
		{
			mGameClient = new PDGooglePlayGamesManager();
			mGameClient.onCreateGameClient(savedInstanceState, this);
			mScreenCapture = new PDScreenCapture(this);
			mBilling = new GShellIAB(this);
			// The expansion file is read from storage, so its permission is asked for first.
			if (!hasPermission(mPermissions.PDPERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE))
			{
				mPermissions.requestPermission(mPermissions.PDPERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
			}
			try {
				// A nonzero result marks the expansion as required; when the package lookup fails
				// the exception is only printed and mExpansionRequired keeps its false value.
				mExpansionRequired = b_2.a(this, getIntent(), PDGoogleDownloadService.class) != 0;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		else if (mNativeMethods.JAVA_GetAndroidPlatform() == 1)
		{
			mBilling = new PDBillingAmazon(this);
		}

		onCreatePush(savedInstanceState);
		// The launch intent is reported with the LAUNCH action, while intents arriving through
		// onNewIntent are reported with BACKGROUND.
		addRemoteNotif(getIntent(), PUSHNOTIFICATIONACTION.PUSHNOTIFICATIONACTION_LAUNCH);
		mNativeMethods.nativeOnCreate();
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		mFacebook.setRefUrl(getLaunchUri());
		addRemoteNotif(intent, PUSHNOTIFICATIONACTION.PUSHNOTIFICATIONACTION_BACKGROUND);
	}

	// A notification's intent carries the push's job id and source (see postNotification).
	private void addRemoteNotif(Intent intent, PUSHNOTIFICATIONACTION action)
	{
		// A missing job id reads as 0, which is treated as no notification, so nothing is
		// reported.
		int jobId = intent.getIntExtra("NotificationJobId", 0);
		if (jobId != 0)
		{
			PDPushMessageReceivingService.AddRemoteNotif(jobId, intent.getStringExtra("NotificationSource"), action);
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		mNativeMethods.nativeOnStart();
		if (mGameClient != null)
		{
			mGameClient.onStartGameClient();
		}
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		mNativeMethods.nativeOnRestart();
		onRestartPush();
		if (mGameClient != null)
		{
			mGameClient.onRestartGameClient();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		mNativeMethods.nativeOnResume();
		mNativeMethods.onResume();
		mSurfaceView.onResume();
		if (mBilling != null)
		{
			mBilling.onResume();
		}
		mSuperSonic.onResume();
		if (mGameClient != null)
		{
			mGameClient.onResumeGameClient();
			mScreenCapture.onResume();
		}
		onResumePush();
		// A pause longer than the engine's long-pause time (in seconds) restarts the game.
		if (mPauseTime != 0 && SystemClock.elapsedRealtime() - mPauseTime > mNativeMethods.getPARAMLONGPAUSE() * 1000L)
		{
			// With getPARAMLONGPAUSE at 600 the limit is 600000 ms, so a resume 600001 ms after
			// the last onPause reboots and one at 600000 ms does not; the 1000L factor keeps the
			// product in long arithmetic.
			mNativeMethods.JAVA_Reboot();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		mNativeMethods.nativeOnPause();
		mNativeMethods.onPause();
		mSurfaceView.onPause();
		mSuperSonic.onPause();
		if (mGameClient != null)
		{
			mGameClient.onPauseGameClient();
		}
		// Stamped after every pause hook has run; onResume measures the long pause from this
		// value.
		resetPauseTime();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		mNativeMethods.nativeOnStop();
		if (mGameClient != null)
		{
			mGameClient.onStopGameClient();
		}
		onStopPush();
	}

	@Override
	protected void onDestroy()
	{
		// The engine learns first whether this destroy is a reboot (1) or not (0), while billing
		// and the other helpers are still alive.
		mNativeMethods.nativeOnDestroy(RebootFlag ? 1 : 0);
		if (mBilling != null)
		{
			mBilling.onDestroy();
		}
		mFacebook.onDestroy();
		if (mGameClient != null)
		{
			mGameClient.onDestroyGameClient();
		}
		// The restarted game gets the engine's persistent values back through setPersistents.
		if (RebootFlag)
		{
			Intent intent = new Intent(this, PDReboot.class);
			intent.putExtra("mainActivityClass", mGameActivityClass.getName());
			// Persistent1 to Persistent8 are filled from engine slots 1 to 8; setPersistents reads
			// the same keys back with getFloat.
			for (int i = 1; i <= 8; i++)
			{
				intent.putExtra("Persistent" + i, mNativeMethods.JNIGetPersistent(i));
			}
			startActivity(intent);
		}
		if (mSelf == this)
		{
			mSelf = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (mBilling != null)
		{
			// Every activity result is passed to billing and to the game client when they exist.
			mBilling.handleActivityResult(requestCode, resultCode, data);
		}
		if (mGameClient != null)
		{
			mGameClient.onActivityResultGameClient(requestCode, resultCode, data);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		mPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public boolean hasPermission(int perm)
	{
		return mPermissions.hasPermission(perm);
	}

	// The engine decides what Back does; it quits through JAVA_ANDROID_Quit.
	@Override
	public void onBackPressed()
	{
		mNativeMethods.JNIPressBackButton();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus)
		{
			// Regaining focus applies the immersive flags again, since the system may have shown
			// its bars while another window had focus.
			goImmersive();
		}
	}

	public void goImmersive()
	{
		// Posted to the UI thread because the decor view must be changed there, which lets
		// goImmersive be called from any thread.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			}
		});
	}

	/**
	 * Hands the persistent values that PDReboot put in the launch intent back to the engine.
	 */
	public void setPersistents()
	{
		// Only keys present in the extras are set, so a launch without reboot values leaves the
		// engine's persistents untouched.
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			for (int i = 1; i <= 8; i++)
			{
				if (extras.containsKey("Persistent" + i))
				{
					mNativeMethods.JNISetPersistent(i, extras.getFloat("Persistent" + i));
				}
			}
		}
	}

	// Restarts the long-pause clock, e.g. after a video ad kept the game paused.
	public void resetPauseTime()
	{
		mPauseTime = SystemClock.elapsedRealtime();
	}

	public boolean IsDownloadingExpansion()
	{
		// True only while the expansion is required and a download service instance exists; it
		// drops to false once the service's onDestroy runs.
		return mExpansionRequired && PDGoogleDownloadService.mRunning;
	}

	public String getLaunchUri()
	{
		Uri uri = getIntent().getData();
		// An intent without data gives an empty string, never null.
		return uri == null ? "" : uri.toString();
	}

	public void setQuickblox(String appId, String authKey, String authSecret)
	{
		mChat.configure(appId, authKey, authSecret);
	}

	public PDNativeMethods getNativeMethods()
	{
		return mNativeMethods;
	}

	public PDGooglePlayGamesManager GetGameClientManagerGoogle()
	{
		return mGameClient;
	}

	public PDBillingApi getBilling()
	{
		return mBilling;
	}

	public PDChat getChat()
	{
		return mChat;
	}

	public PDSuperSonic getSuperSonic()
	{
		return mSuperSonic;
	}

	public PDFacebook getFacebook()
	{
		return mFacebook;
	}

	public PDWebViewController getWebViewController()
	{
		return mWebViewController;
	}

	public PDWebViewHandler getWebViewHandler()
	{
		return mWebViewHandler;
	}

	public PDLogEntries getLogEntries()
	{
		return mLogEntries;
	}

	public PDNanigans getNanigans()
	{
		return mNanigans;
	}

	public PDHelpshift getHelpshift()
	{
		return mHelpshift;
	}

	public PDIdentity getIdentity()
	{
		return mIdentity;
	}

	public PDSurfaceView getSurfaceView()
	{
		return mSurfaceView;
	}

	public PDPermissions getPermissions()
	{
		return mPermissions;
	}

	public PDPushMessageReceivingService getPDPushMessageReceivingService()
	{
		return PDPushMessageReceivingService.mSelf;
	}

	public PDServer getServer()
	{
		return mServer;
	}
}
