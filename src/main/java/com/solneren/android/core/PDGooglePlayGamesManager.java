/*
 * Wraps a Google Play Games GoogleApiClient for the host PDMainActivity, which forwards its
 * lifecycle and activity results to the *GameClient methods here. onCreateGameClient builds the
 * client and must run first, because every other method uses mGoogleApiClient or mActivity.
 * onStartGameClient connects according to a login state kept in the native store, and
 * onStopGameClient writes that state back and disconnects. onConnectionFailed, the error dialog
 * and onActivityResultGameClient share mResolvingError, so only one resolution runs at a time.
 * Once connected, onConnected fills the account fields, the achievement map and the player stats
 * that the getters, SubmitAchievement and getPlayerStat read.
 */
package com.solneren.android.core;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.stats.PlayerStats;
import com.google.android.gms.games.stats.Stats;

import java.util.HashMap;
import java.util.Map;

public class PDGooglePlayGamesManager extends FragmentActivity implements GoogleApiClient.ConnectionCallbacks,
                GoogleApiClient.OnConnectionFailedListener {

	private final String TAG = "#GoogleAPIClient";
	private String mGooglePlayAccount;
	private String mGooglePlayAccountId;
    private Stats.LoadPlayerStatsResult mGooglePlayerStats;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Set by outside code; while true, the next activity result of any request code is handled
     * like a sign-in result, which also clears this flag.
     */
    public boolean mPlayerClickedToConnect;
	/**
	 * Copied from onStartGameClient; onConnectionFailed opens a resolution or error dialog only
	 * while this is true, and that happens only when no login state was stored yet.
	 */
	public boolean mAllowAccountChooserPopup;
	/**
	 * Filled by onConnected from the loaded achievement buffer and keyed by achievement id; it
	 * stays empty until the first successful load.
	 */
	Map<String,Achievement> mAchievements = new HashMap<String,Achievement>();
	private PDMainActivity mActivity;
	@SuppressWarnings("unused")
	private static final String GCLoginKey = "GameCenterLogin";
	private enum eGAMECENTERLOGIN {eGAMECENTERLOGIN_UNDEFINED,eGAMECENTERLOGIN_SIGNEDIN,eGAMECENTERLOGIN_SIGNEDOUT,eGAMECENTERLOGIN_CANCELLED};
	private static final String DIALOG_ERROR = "dialog_error";

	static final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 1001;

	/**
	 * Used both for startResolutionForResult and for the error dialog, so either outcome comes
	 * back through the resolution branch of onActivityResultGameClient.
	 */
	private static final int REQUEST_RESOLVE_ERROR = 1001;
	/* Is there a ConnectionResult resolution in progress? */
	private boolean mResolvingError = false;

	public PDGooglePlayGamesManager() {
	}

	/**
	 * Shows the error received from gms as a dialog.
	 */
	private void showErrorDialog(int errorCode) {
		ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
		Bundle args = new Bundle();
		args.putInt(DIALOG_ERROR, errorCode);
		dialogFragment.setArguments(args);
		// Uses the host activity's fragment manager; dismissing the dialog calls
		// onDialogDismissed, which clears mResolvingError.
		dialogFragment.show(mActivity.getSupportFragmentManager(), "errordialog");
	}

	/**
	 * Connects whatever the stored login state is; mAllowAccountChooserPopup keeps the value the
	 * last start set.
	 */
	public void Connect() {
		mGoogleApiClient.connect();
	}

	void Event(String key, int value) {
		Log.d(TAG, "GooglePlayEvent id=" + key + " inc=" + value);
		// Increments are dropped, not queued, when the client is not connected; the log line is
		// written either way.
		if(GetIsConnected()) {
			Games.Events.increment(mGoogleApiClient, key, value);
		}
	}

	public Map<String, Achievement> GetAchievements() {
		return mAchievements;
	}

	public GoogleApiClient GetGoogleApiClient() {
		return mGoogleApiClient;
	}

	public String GetGooglePlayAccount() {
		return mGooglePlayAccount;
	}

	public boolean GetIsConnected() {
		boolean rv = mGoogleApiClient.isConnected();
		Log.d(TAG, "connected=" + rv);

		return rv;
	}

	public void ShowAchievements() {
		// Request code 0 brings the result back into the requestCode == 0 branch of
		// onActivityResultGameClient, which can reconnect or sign out.
		mActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), 0);
	}

	public void SubmitAchievement(final String id, float percent) {
		// Looks the achievement up through the activity's manager, then reads its unlock state
		// from this instance's map. Only a percent of 100 or more on a still-locked achievement
		// unlocks it, so 99.9 does nothing and partial progress is not sent.
		Achievement achievement = mActivity.GetGameClientManagerGoogle().GetAchievements().get(id);

		if (achievement != null) {

			boolean achievementUnlocked = mAchievements.get(id).getState() == Achievement.STATE_UNLOCKED;

			if ((percent >= 100.0F) && (!achievementUnlocked)){
				Games.Achievements.unlock(mGoogleApiClient, id);
			}

		}
	}

	/**
	 * Latest player stats from checkPlayerStats; null until the asynchronous load succeeds.
	 */
	private PlayerStats stats = null;

	public void checkPlayerStats(){
		// The false argument asks for stats without forcing a reload; the callback replaces stats
		// only on success and keeps the earlier value on failure.
		Games.Stats.loadPlayerStats(mGoogleApiClient, false).setResultCallback(
				new ResultCallback<Stats.LoadPlayerStatsResult>() {
					@Override
					public void onResult(Stats.LoadPlayerStatsResult res) {
						Status status = res.getStatus();
						if (status.isSuccess()) {
							stats = res.getPlayerStats();

							if (stats != null) {
								Log.d(TAG, "Player stats loaded " + stats.toString());
							}

						} else {
							Log.d(TAG, "Failed to fetch Stats Data status: " + status.getStatusMessage());
						}
					}
				}
		);
	}

	//Devuelve el estado en el que nos hemos logado por última vez, si no existe nada naturalmente undefined.
	eGAMECENTERLOGIN getLoginState() {
		// Maps the stored string back to a state, and an empty or unrecognised value gives
		// UNDEFINED; the strings must match the ones setLoginState writes.
		eGAMECENTERLOGIN estado = eGAMECENTERLOGIN.eGAMECENTERLOGIN_UNDEFINED;

		String value = mActivity.getNativeMethods().JAVA_GetValue(GCLoginKey);
		if (value.equals("")) {
			estado = eGAMECENTERLOGIN.eGAMECENTERLOGIN_UNDEFINED;
		} else if (value.equals("SignedIn")) {
			estado = eGAMECENTERLOGIN.eGAMECENTERLOGIN_SIGNEDIN;
		} else if (value.equals("SignedOut")) {
			estado = eGAMECENTERLOGIN.eGAMECENTERLOGIN_SIGNEDOUT;
		} else if (value.equals("Cancelled")) {
			estado = eGAMECENTERLOGIN.eGAMECENTERLOGIN_CANCELLED;
		}

		return estado;
	}

	public float getPlayerStat(String statName){

		// -1 is returned while stats have not loaded, and also for an unknown name after a message
		// box naming it has been shown.
		float rv = -1;

		if(stats==null){
			return rv;
		}

		// Names must match exactly, including case and spaces; count stats such as "Number of
		// sessions" are widened to float, so 12 sessions returns 12.0.
		switch (statName){
			case "Average session length":
				rv = stats.getAverageSessionLength();
				break;

			case "Churn probability":
				rv = stats.getChurnProbability();
				break;

			case "Days since last played":
				rv = stats.getDaysSinceLastPlayed();
				break;

			case "Number of purchases":
				rv = stats.getNumberOfPurchases();
				break;

			case "Number of sessions":
				rv = stats.getNumberOfSessions();
				break;

			case "Session percentile":
				rv = stats.getSessionPercentile();
				break;

			case "Spend percentile":
				rv = stats.getSpendPercentile();
				break;

			case "Spend probability":
				rv = stats.getSpendProbability();
				break;

			case "Total spend next 28 days":
				rv = stats.getTotalSpendNext28Days();
				break;

			case "High spender probability":
				rv = stats.getHighSpenderProbability();
				break;
			default:
				mActivity.getNativeMethods().JAVA_MessageBox("Unknown playerStat", statName, "OK", "");
		}

		return rv;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards only when the native side reports the Google platform, and then to the manager
		// held by the activity rather than to this instance.
		if (mActivity.getNativeMethods().getIsGoogle()) {
			mActivity.GetGameClientManagerGoogle().onActivityResultGameClient(requestCode, resultCode, data);
		}
	}

	protected void onActivityResultGameClient(int requestCode, int resultCode, Intent data) {

		// Result of a resolution or error dialog: clears the in-progress flag and, if the user
		// succeeded, connects unless a connection is already under way.
		if (requestCode == REQUEST_RESOLVE_ERROR) {
			mResolvingError = false;
			if (resultCode == RESULT_OK) {
				// Make sure the app is not already connected or attempting to connect
				if (!mGoogleApiClient.isConnecting() &&
						!mGoogleApiClient.isConnected()) {
					mGoogleApiClient.connect();
				}
			}
		}

		// A cancelled sign-in is stored so that later onStartGameClient calls neither connect nor
		// prompt.
		if (requestCode == REQUEST_RESOLVE_ERROR && resultCode == RESULT_CANCELED){
			//user did cancel
			Log.d("PDGPGamesManager", "Player did cancel");
			mActivity.getNativeMethods().JAVA_StoreValue(GCLoginKey,"Cancelled");

		}

		if (requestCode == REQUEST_RESOLVE_ERROR){

			if(resultCode == GamesActivityResultCodes.RESULT_APP_MISCONFIGURED){
				Log.i("PDGPGamesManager", "resultCode== GamesActivityResultCodes.RESULT_APP_MISCONFIGURED");
			}
			if(resultCode == GamesActivityResultCodes.RESULT_SIGN_IN_FAILED){
				Log.i("PDGPGamesManager", "resultCode== GamesActivityResultCodes.RESULT_SIGN_IN_FAILED");
			}
		}

		// Request code 0 is the achievements screen; a connect the player started also lands here
		// whatever its code, so one result can pass through both this and the branches above.
		if (requestCode == 0 || mPlayerClickedToConnect) {
			mPlayerClickedToConnect = false;

			mResolvingError = false;

			if (resultCode == RESULT_OK) {
				// Make sure the app is not already connected or attempting to connect
				if (!mGoogleApiClient.isConnecting() &&
						!mGoogleApiClient.isConnected()) {
					mGoogleApiClient.connect();
				}
			}

			// The player signed out inside the Games UI: disconnect and record SignedOut so the
			// next start does not reconnect on its own.
			if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
				mGoogleApiClient.disconnect();
				setLoginState(eGAMECENTERLOGIN.eGAMECENTERLOGIN_SIGNEDOUT);
			}

		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		Log.i(TAG, "GoogleApiClient CONNECTED.");

		boolean hasPermission = mActivity.hasPermission(mActivity.getPermissions().PDPERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);

		// With the storage permission the account name is kept; otherwise mGooglePlayAccount holds
		// the player id, the same value as mGooglePlayAccountId.
		if(hasPermission) {
			mGooglePlayAccount = Games.getCurrentAccountName(mGoogleApiClient);
		}
		else{
			mGooglePlayAccount = Games.Players.getCurrentPlayerId(mGoogleApiClient);
		}
		mGooglePlayAccountId = Games.Players.getCurrentPlayerId(mGoogleApiClient);

		// Loads achievements without forcing a reload; a failed load releases the result, and a
		// successful one stores each achievement in mAchievements under its id.
		Games.Achievements.load(mGoogleApiClient, false).setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {
			public void onResult(Achievements.LoadAchievementsResult res) {
				Status status = res.getStatus();
				int rv = status.getStatusCode();
				if (rv != GamesStatusCodes.STATUS_OK) {
					res.release();
				} else {
					AchievementBuffer buff = res.getAchievements();

					for (int i = 0; i < buff.getCount(); i++) {
						Achievement ach = buff.get(i);

						String achid = ach.getAchievementId();
						mAchievements.put(achid, ach);

						double per = 0.0D;
						if (ach.getType() == Achievement.TYPE_INCREMENTAL) {
							per = ach.getCurrentSteps();
						}

						String achname = ach.getName();

						String achieved = (ach.getState() == Achievement.STATE_UNLOCKED) ? "Unlocked" : "Locked";

					}
				}
			}
		});

		// Stats are requested on every connect, after the achievement request has been queued.
		checkPlayerStats();
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Ignored while an earlier resolution or error dialog is still open, and whenever the
		// account chooser popup is not allowed for this start.
		if (!mResolvingError) {
			boolean allowAccountChooserPopup = mAllowAccountChooserPopup;

			if (allowAccountChooserPopup) {

				if (result.hasResolution()) {
					try {
						// Set before starting, so any further failure callbacks are ignored until
						// the result returns to onActivityResultGameClient.
						mResolvingError = true;
						result.startResolutionForResult(mActivity, REQUEST_RESOLVE_ERROR);
					} catch (IntentSender.SendIntentException e) {
						// There was an error with the resolution intent. Try again.
						mGoogleApiClient.connect();
					}
				} else {
					// Show dialog using GooglePlayServicesUtil.getErrorDialog()
					showErrorDialog(result.getErrorCode());
					// Stays true until the dialog is dismissed and onDialogDismissed clears it.
					mResolvingError = true;
				}
			}
		}
	}

	/* A fragment to display an error dialog */
	public static class ErrorDialogFragment extends DialogFragment {
		public ErrorDialogFragment() { }

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// The error code comes from the arguments set in showErrorDialog; the dialog's request
			// code is REQUEST_RESOLVE_ERROR, so its result takes the same resolution branch.
			int errorCode = this.getArguments().getInt(DIALOG_ERROR);
			return GooglePlayServicesUtil.getErrorDialog(errorCode,
					this.getActivity(), REQUEST_RESOLVE_ERROR);
		}

		/**
		 * Casts the host to PDMainActivity, so this fragment must be shown from that activity;
		 * dismissal clears the resolution flag on the activity's manager.
		 */
		@Override
		public void onDismiss(DialogInterface dialog) {
			((PDMainActivity)getActivity()).GetGameClientManagerGoogle().onDialogDismissed();
		}
	}

	/* Called from ErrorDialogFragment when the dialog is dismissed. */
	public void onDialogDismissed() {
		mResolvingError = false;
	}

	protected void onCreateGameClient(Bundle savedInstanceState, PDMainActivity activity) {
		// Create the Google Api Client with access to Games
		mActivity = activity;
		// Registers this object for both connection callbacks and failures; nothing connects until
		// a start or Connect call.
		mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
				.addApi(Games.API).addScope(Games.SCOPE_GAMES)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.build();
	}

	protected void onDestroyGameClient() { }	

	protected void onPauseGameClient() {
		Log.d(TAG, "onPauseGameClient");
	}

	protected void onRestartGameClient() { }

	protected void onResumeGameClient() {}

	protected void onStartGameClient() {

		// The stored state decides what happens: UNDEFINED connects and allows the account
		// chooser, SIGNEDIN connects silently, and CANCELLED or SIGNEDOUT stay offline. For
		// example, after one cancel, later starts do not connect until a manual Connect succeeds
		// and a stop records SignedIn.
		boolean connect = false;
		boolean allowAccountChooserPopup = false;

		if(!mResolvingError) {
			switch (getLoginState()) {
				case eGAMECENTERLOGIN_UNDEFINED:
					connect = true;
					allowAccountChooserPopup = true;
					break;
				case eGAMECENTERLOGIN_CANCELLED:
					connect = false ;
					break;
				case eGAMECENTERLOGIN_SIGNEDIN:   // OK
					connect = true;
					break;
				case eGAMECENTERLOGIN_SIGNEDOUT:  // OK
					connect = false ;
					break;
				default:                       	  //  KO - Not known flag
					connect = false;
			}

			mAllowAccountChooserPopup = allowAccountChooserPopup;

			if (connect) {
				mGoogleApiClient.connect();
			}
		}
	}

	protected void onStopGameClient() {
		// A connected client records SignedIn; otherwise SignedOut is written only over an earlier
		// SignedIn, so UNDEFINED and CANCELLED survive and keep their start behaviour.
		if (mGoogleApiClient.isConnected()) {
			setLoginState(eGAMECENTERLOGIN.eGAMECENTERLOGIN_SIGNEDIN);
		} else {
			if ((getLoginState() != eGAMECENTERLOGIN.eGAMECENTERLOGIN_CANCELLED) &&
					(getLoginState() != eGAMECENTERLOGIN.eGAMECENTERLOGIN_UNDEFINED)) {
				setLoginState(eGAMECENTERLOGIN.eGAMECENTERLOGIN_SIGNEDOUT);
			}
		}

		// Disconnects on every stop; onStartGameClient reconnects if the stored state calls for
		// it.
		mGoogleApiClient.disconnect();

	}

	void setLoginState(eGAMECENTERLOGIN estado) {

		String str = "";

		// These strings are the ones getLoginState parses; UNDEFINED is stored as an empty string,
		// which reads back as UNDEFINED.
		switch (estado) {
			case eGAMECENTERLOGIN_UNDEFINED: str = "";        break;
			case eGAMECENTERLOGIN_SIGNEDIN: str = "SignedIn"; break;
			case eGAMECENTERLOGIN_SIGNEDOUT: str = "SignedOut"; break;
			case eGAMECENTERLOGIN_CANCELLED: str = "Cancelled"; break;
		}

		mActivity.getNativeMethods().JAVA_StoreValue(GCLoginKey, str);
	}

	public void showVideoOverlay(View view) {
		// show the video overlay UI
		if (Games.Videos.isCaptureSupported(mGoogleApiClient)) {
			Intent videoOverlayIntent = Games.Videos.getCaptureOverlayIntent(mGoogleApiClient);
			mActivity.startActivityForResult(videoOverlayIntent, 777);
		}
	}
}
