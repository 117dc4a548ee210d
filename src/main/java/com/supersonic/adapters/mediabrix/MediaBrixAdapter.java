/*
 * Connects the MediaBrix SDK to the Supersonic mediation layer for rewarded video and interstitial
 * ads, with one MediaBrix session shared by both ad units. Each init method validates the config,
 * marks its unit as pending and calls initSDK, which starts the SDK once with this adapter as the
 * event listener. When the SDK calls onStarted, it loads the rewarded-video zone or reports
 * interstitial init success for whichever unit was pending. Each SDK event carries a zone id,
 * which is matched first against the rewarded-video zone and then against the interstitial zone to
 * choose which manager listener to notify.
 */
package com.supersonic.adapters.mediabrix;

import android.app.Activity;
import android.text.TextUtils;

import com.mediabrix.android.api.IAdEventsListener;
import com.mediabrix.android.api.MediabrixAPI;
import com.supersonic.mediationsdk.AbstractAdapter;
import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.logger.SupersonicLogger;
import com.supersonic.mediationsdk.logger.SupersonicLoggerManager;
import com.supersonic.mediationsdk.model.Placement;
import com.supersonic.mediationsdk.sdk.InterstitialManagerListener;
import com.supersonic.mediationsdk.sdk.RewardedVideoManagerListener;
import com.supersonic.mediationsdk.utils.ErrorBuilder;
import com.supersonic.mediationsdk.utils.RewardedVideoHelper;

import java.util.HashMap;

import static com.supersonic.mediationsdk.logger.SupersonicLogger.SupersonicTag.ADAPTER_API;
import static com.supersonic.mediationsdk.logger.SupersonicLogger.SupersonicTag.INTERNAL;

public class MediaBrixAdapter extends AbstractAdapter implements IAdEventsListener {

    // Global Params
    private static final String     VERSION                         = "2.1.2";
    private static final String     CORE_SDK_VERSION          = "1.8.0.021";

    /**
     * Activity passed to every later SDK load and show call. It is set by both init methods and by
     * onResume, and stays null until one of them runs.
     */
    private Activity                mActivity;

    // Current AdUnit Param for Callbacks
    private InterstitialManagerListener mInterstitialManager;
    private RewardedVideoManagerListener mRewardedVideoManager;

    // Already initiated flags
    private boolean                 mDidInit                        = false;
    /**
     * Pending flags. The init methods set them and onStarted clears them, so an init requested
     * before the SDK has started gets its load or success callback once it does.
     */
    private boolean                 mDidInitRV                      = false;
    private boolean                 mDidInitIS                      = false;
    /**
     * Set by onStarted and never cleared. Once it is true, the init methods act at once instead of
     * waiting for onStarted.
     */
    private boolean                 mDidInitSuccess       = false;
    /**
     * True from loadInterstitial until the next reported ready event for the interstitial zone, so
     * a ready event with no load pending is not passed on.
     */
    private boolean                 mDidCallLoadIS               = false;
    /**
     * Cached value returned by isInterstitialReady. A reported ready event sets it and
     * showInterstitial clears it.
     */
    private boolean                 mIsISReady = false;

    // RV Availability
    private RewardedVideoHelper mRewardedVideoHelper = new RewardedVideoHelper();

    // Objects
    private MediaBrixConfig mAdapterConfig = new MediaBrixConfig();

    //region Constructors, Initiators and Getters
    private MediaBrixAdapter(String networkKey, String userId) {
        super(networkKey, userId);
    }

    /**
     * static function
     * Each provider should implement this method so the SDK can load the provider
     * dynamically
     *
     * @return the adapter object that will be used for all actions related to the provider
     */
    static public MediaBrixAdapter startAdapter(String providerName, String mediationUserId) {
        // The constructor is private, so this factory is the only way to build the adapter; the
        // provider name becomes the network key given to the base class.
        return new MediaBrixAdapter(providerName, mediationUserId);
    }

    // Init Function call initialization of the provider SDK
    private synchronized void initSDK(Activity activity) {
        // mDidInit makes sure that initializing both ad units starts MediaBrix only once. The
        // method is synchronized so two concurrent init calls cannot both pass this check.
        if (!mDidInit) {
            mDidInit = true;
            String appId = mAdapterConfig.getAppId();
            String baseUrl = mAdapterConfig.getBaseUrl();

            log(ADAPTER_API, getProviderName() + ":init(appId:" + appId + ", baseUrl:" + baseUrl, 1);

            // Passing this registers the adapter as the IAdEventsListener, so onStarted and the
            // other event methods below are called on it.
            MediabrixAPI.getInstance().initialize(activity, baseUrl, appId, this);
        }
    }

    @Override
    public String getVersion() {
        return VERSION;
    }

    @Override
    public String getCoreSDKVersion() {
        return CORE_SDK_VERSION;
    }
    //endregion

    // region RV Functions

    /*************************************************************************************************
     ************************************** Rewarded Video Functions *********************************
     *************************************************************************************************/

    @Override
    public int getMaxRVAdsPerIteration() {
        return mAdapterConfig.getMaxRVAdsPerIteration();
    }

    @Override
    public int getMaxISAdsPerIteration() {
        return mAdapterConfig.getMaxISAdsPerIteration();
    }

    @Override
    public void setAge(int age) {
    }

    @Override
    public void setGender(String gender) {
    }

    @Override
    public void setMediationSegment(String segment) {
    }

    @Override
    public synchronized void initRewardedVideo(Activity activity, String applicationKey, String applicationUserId) {
        // The helper is reset and its video cap reloaded from config on every init, before
        // validation, so even a rejected init leaves a fresh count.
        mRewardedVideoHelper.reset();
        mRewardedVideoHelper.setMaxVideo(mAdapterConfig.getMaxVideos());

        // Nothing below runs when validation fails. The activity, the pending flag, the timer and
        // the SDK start all depend on a valid config.
        if(validateConfigBeforeInitAndCallAvailabilityChangedForInvalid(mAdapterConfig, mRewardedVideoManager).isValid()) {
            mActivity = activity;

            // Start Timer for Getting Availability Change from Adapter
            startRVTimer(mRewardedVideoManager);

            // Pause/Resume Ad Objects
            MediabrixAPI.getInstance().onResume(mActivity);

            // Example: if interstitial init already started the SDK and onStarted has fired,
            // mDidInitSuccess is true, so the zone loads here and initSDK below does nothing.
            // Otherwise onStarted sees mDidInitRV and issues the load.
            mDidInitRV = true;
            if (mDidInitSuccess) {
                MediabrixAPI.getInstance().load(activity, mAdapterConfig.getRVZone(), new HashMap<String, Object>());
            }
            initSDK(activity);
        }
    }

    @Override
    public boolean isRewardedVideoAvailable() {
        // No SDK query is made; this returns the availability last stored in the helper by the
        // events below and by showRewardedVideo.
        boolean videoAvailable = mRewardedVideoHelper.isVideoAvailable();

        log(ADAPTER_API, getProviderName() + ":isRewardedVideoAvailable():" + videoAvailable, 1);

        // return cached Value
        return videoAvailable;
    }

    @Override
    public void showRewardedVideo() {

    }

    @Override
    public void showRewardedVideo(String placementId) {
        // The placement name is stored so onAdRewardConfirmation can resolve the Placement when
        // the reward arrives later.
        mRewardedVideoHelper.setPlacementName(placementId);
        log(ADAPTER_API, getProviderName() + ":showRewardedVideo(placement:" + placementId + ")", 1);

        // Call show
        String zoneId = mAdapterConfig.getRVZone();
        MediabrixAPI.getInstance().show(mActivity, zoneId);

        // Checking if needs to change availability
        boolean availabilityChanged = mRewardedVideoHelper.increaseCurrentVideo() || mRewardedVideoHelper.setVideoAvailability(false);
        // Because || short-circuits, setVideoAvailability(false) runs only when
        // increaseCurrentVideo returns false. The listener is told the new availability if either
        // call reports a change.
        if (availabilityChanged && mRewardedVideoManager != null) {
            mRewardedVideoManager.onVideoAvailabilityChanged(mRewardedVideoHelper.isVideoAvailable(), this);
        }
    }

    @Override
    public void onResume(Activity activity) {
        log(ADAPTER_API, getProviderName() + ":onResume()", 1);
        MediabrixAPI.getInstance().onResume(activity);
        // The resumed activity replaces mActivity, so later load and show calls use the current
        // one.
        mActivity = activity;
    }

    @Override
    public void onPause(Activity activity) {
        log(ADAPTER_API, getProviderName() + ":onPause()", 1);
        MediabrixAPI.getInstance().onPause(activity);
    }

    @Override
    public void setRewardedVideoListener(RewardedVideoManagerListener listener) {
        mRewardedVideoManager = listener;
    }
    //endregion

    // region IS Functions

    /*************************************************************************************************
     ************************************** Interstitial Functions *********************************
     *************************************************************************************************/

    @Override
    public synchronized void initInterstitial(Activity activity, String applicationKey,
            String applicationUserId) {
        // Validate the providerSettings before calling init
        if (validateConfigBeforeInitAndCallInitFailForInvalid(mAdapterConfig, mInterstitialManager).isValid()) {
            // Unlike rewarded-video init, a valid config here loads nothing; the interstitial zone
            // is loaded only by loadInterstitial.
            mActivity = activity;

            // Changing media brix onResume ad object.
            MediabrixAPI.getInstance().onResume(mActivity);

            // Set before the check, as mDidInitRV is, so an onStarted arriving meanwhile reports
            // the init success.
            mDidInitIS = true;
            // Changing Success callback due to late initialize
            if (mDidInitSuccess && mInterstitialManager != null) {
                // If the SDK started earlier, onStarted has already run, so success is reported
                // here directly.
                mInterstitialManager.onInterstitialInitSuccess(this);
            }

            // Handle init method
            initSDK(activity);
        }
    }

    @Override
    public boolean isInterstitialReady() {
        return mIsISReady;
    }

    @Override
    public void loadInterstitial() {
        String zoneId = mAdapterConfig.getISZone();
        // The flag is set before load() so that the next ready event for this zone is accepted as
        // the answer to this request.
        mDidCallLoadIS = true;
        startISLoadTimer(mInterstitialManager);

        MediabrixAPI.getInstance().load(mActivity, zoneId, new HashMap<String, Object>());
    }

    @Override
    public void showInterstitial() {
    }

    @Override
    public void showInterstitial(String placementId) {
        String zoneId = mAdapterConfig.getISZone();
        // Readiness is cleared before showing, so isInterstitialReady returns false until another
        // loadInterstitial gets a ready event.
        mIsISReady = false;
        MediabrixAPI.getInstance().show(mActivity, zoneId);
    }

    @Override
    public void setInterstitialListener(InterstitialManagerListener listener) {
        mInterstitialManager = listener;
    }
    //endregion

    // region Delegates IAdEventsListener
    @Override
    public void onAdReady(String zoneId) {
        SupersonicLoggerManager.getLogger().log(INTERNAL, "onAdReady : " + zoneId, 1);
        // TextUtils.isEmpty also covers null. An event with no zone id cannot be routed, so it is
        // only logged.
        if (TextUtils.isEmpty(zoneId)) {
            SupersonicLoggerManager.getLogger().log(INTERNAL, "onAdReady : Mediabrix return empty string", 2);
        } else if (zoneId.equals(mAdapterConfig.getRVZone())) {
            // The timer started at init is cancelled once the SDK answers for this zone. The
            // manager is told only when setVideoAvailability returns true, meaning the value
            // changed.
            cancelRVTimer();
            if (mRewardedVideoHelper.setVideoAvailability(true) && mRewardedVideoManager != null) {
                mRewardedVideoManager.onVideoAvailabilityChanged(mRewardedVideoHelper.isVideoAvailable(), this);
            }
        } else if (zoneId.equals(mAdapterConfig.getISZone())) {
            cancelISLoadTimer();
            // A ready event with no load pending is ignored. Clearing the flag means a second
            // ready event for the same load is not reported again.
            if (mInterstitialManager != null && mDidCallLoadIS) {
                mDidCallLoadIS = false;
                mIsISReady = true;
                mInterstitialManager.onInterstitialReady(this);
            }
        }
    }

    @Override
    public void onAdUnavailable(String zoneId) {
        SupersonicLoggerManager.getLogger().log(INTERNAL, "onAdUnavailable", 1);

        if (TextUtils.isEmpty(zoneId)) {
            SupersonicLoggerManager.getLogger().log(INTERNAL, "onAdUnavailable : Mediabrix return empty string", 2);
        } else if (zoneId.equals(mAdapterConfig.getRVZone())) {
            cancelRVTimer();
            if (mRewardedVideoHelper.setVideoAvailability(false) && mRewardedVideoManager != null) {
                mRewardedVideoManager.onVideoAvailabilityChanged(mRewardedVideoHelper.isVideoAvailable(), this);
            }
        } else if (zoneId.equals(mAdapterConfig.getISZone())) {
            // Unlike onAdReady, this reports a load failure even when no loadInterstitial is
            // pending, and it leaves mDidCallLoadIS unchanged.
            cancelISLoadTimer();
            if (mInterstitialManager != null) {
                SupersonicError supersonicError = ErrorBuilder.buildLoadFailedError("Interstitial Load Fail, " + getProviderName());
                mInterstitialManager.onInterstitialLoadFailed(supersonicError, this);
            }
        }
    }

    @Override
    public void onAdShown(String zoneId) {
        SupersonicLoggerManager.getLogger().log(INTERNAL, "onAdShown", 1);

        if (TextUtils.isEmpty(zoneId)) {
            SupersonicLoggerManager.getLogger().log(INTERNAL, "onAdShown : Mediabrix return empty string", 2);
        } else if (zoneId.equals(mAdapterConfig.getRVZone())) {
            if (mRewardedVideoManager != null) {
                mRewardedVideoManager.onRewardedVideoAdOpened(this);
            }
        } else if (zoneId.equals(mAdapterConfig.getISZone())) {
            // Each interstitial shown event reports open and then show success, in that order.
            if (mInterstitialManager != null) {
                mInterstitialManager.onInterstitialOpen(this);
                mInterstitialManager.onInterstitialShowSuccess(this);
            }
        }
    }

    @Override
    public void onAdClicked(String zoneId) {
        SupersonicLoggerManager.getLogger().log(INTERNAL, "onAdClicked", 1);

        if (TextUtils.isEmpty(zoneId)) {
            SupersonicLoggerManager.getLogger().log(INTERNAL, "onAdClicked : Mediabrix return empty string", 2);
        } else {

            // Clicks are reported only for the interstitial zone; rewarded-video clicks are just
            // logged.
            if (zoneId.equals(mAdapterConfig.getISZone())) {
                if (mInterstitialManager != null) {
                    mInterstitialManager.onInterstitialClick(this);
                }
            }
        }

    }

    @Override
    public void onAdClosed(String zoneId) {
        SupersonicLoggerManager.getLogger().log(INTERNAL, "onAdClosed", 1);

        if (TextUtils.isEmpty(zoneId)) {
            SupersonicLoggerManager.getLogger().log(INTERNAL, "onAdClosed : Mediabrix return empty string", 2);
        } else {
            if (zoneId.equals(mAdapterConfig.getRVZone())) {
                if (mRewardedVideoManager != null) {
                    mRewardedVideoManager.onRewardedVideoAdClosed(this);
                }

                // Reload RV after close
                MediabrixAPI.getInstance().load(mActivity, mAdapterConfig.getRVZone(), new HashMap<String, Object>());
            } else if (zoneId.equals(mAdapterConfig.getISZone())) {
                if (mInterstitialManager != null) {
                    mInterstitialManager.onInterstitialClose(this);
                }
            }

            // Changing media brix onResume ad object.
            MediabrixAPI.getInstance().onResume(mActivity);
        }
    }

    @Override
    public void onAdRewardConfirmation(String zoneId) {
        SupersonicLoggerManager.getLogger().log(INTERNAL, "onAdRewardConfirmation", 1);

        if (TextUtils.isEmpty(zoneId)) {
            SupersonicLoggerManager.getLogger().log(INTERNAL, "onAdRewardConfirmation : Mediabrix return empty string", 2);
        } else if (zoneId.equals(mAdapterConfig.getRVZone()) && mRewardedVideoManager != null) {
            // The Placement is looked up by the name saved in showRewardedVideo, using the
            // inherited mRewardedVideoConfig.
            Placement placement = mRewardedVideoConfig.getRewardedVideoPlacement(mRewardedVideoHelper.getPlacementName());
            mRewardedVideoManager.onRewardedVideoAdRewarded(placement, this);
        }
    }

    /**
     * This is synchronized with the init methods, so a pending flag cannot be set between its
     * check here and mDidInitSuccess becoming true. The zoneId argument is not used. Each pending
     * unit is handled once and its flag cleared.
     */
    @Override
    public synchronized void onStarted(String zoneId) {
        SupersonicLoggerManager.getLogger().log(INTERNAL, "onStarted", 1);

        if (mDidInitRV) {
            MediabrixAPI.getInstance().load(mActivity, mAdapterConfig.getRVZone(), new HashMap<String, Object>());
            mDidInitRV = false;
        }
        if (mDidInitIS) {
            if (mInterstitialManager != null) {
                mInterstitialManager.onInterstitialInitSuccess(this);
            }
            mDidInitIS = false;
        }

        mDidInitSuccess = true;
    }

    //endregion

}
