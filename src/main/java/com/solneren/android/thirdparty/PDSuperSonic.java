package com.solneren.android.thirdparty;

import android.util.Log;

import com.solneren.android.core.PDMainActivity;
import com.supersonic.adapters.supersonicads.SupersonicConfig;
import com.supersonic.mediationsdk.integration.IntegrationHelper;
import com.supersonic.mediationsdk.logger.LogListener;
import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.logger.SupersonicLogger;
import com.supersonic.mediationsdk.model.Placement;
import com.supersonic.mediationsdk.sdk.InterstitialListener;
import com.supersonic.mediationsdk.sdk.OfferwallListener;
import com.supersonic.mediationsdk.sdk.RewardedVideoListener;
import com.supersonic.mediationsdk.sdk.Supersonic;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Wraps the Supersonic agent for one activity, covering rewarded video, offerwall and
 * interstitials. The listeners below update the state flags, and the show methods and getters read
 * them.
 */
public class PDSuperSonic {
	private final static String TAG = "#PDSuperSonic";
	
    private PDMainActivity mActivity;
    private String mUserId;
    private String mApplicationKey;
    private Supersonic mAgent;
    /**
     * Set by init and never cleared. This is separate from mIsInitialised, which follows the
     * rewarded video init and show callbacks.
     */
    private boolean initialized;
    
    /*
    Posible values for mIsAdReady
       ADREADY_FAILED = -1, 	ad failed to load or has expired
       ADREADY_PENDING = 0, 	ad is loading / initialising
       ADREADY_YES = 1 			ad has been successfully loaded.
    */
    public static final int ADREADY_FAILED = -1;
    public static final int ADREADY_PENDING = 0;
    public static final int ADREADY_YES = 1;
    
    private boolean mIsInitialised = false;
    
    
    /**
     * Starts true so callers see no ad in progress before any show call. The show methods set it
     * false and the close and show-failure callbacks set it back to true.
     */
    private boolean mAdIsFinished = true;
    private boolean mIsNoMoreOffers = false;
    /**
     * Holds one of the ADREADY_ values. It stays ADREADY_PENDING (0) until
     * onVideoAvailabilityChanged first fires, and never returns to pending after that.
     */
    private int mIsAdReady = ADREADY_PENDING;
    private boolean mOwIsInitialised = false;
    private boolean mOwIsOpen = false;
    private boolean mAdIsPlaying = false;
    
    /**
     * mInterstialsValid is set on init success. mInterstialReady is set on load and cleared on
     * close. mInstitialFailed is set on load failure and makes the next showInterstitial reload
     * instead of show.
     */
    private boolean mInterstialsValid = false;
    private boolean mInterstialReady = false;
    private boolean mInstitialFailed = false;
    
    /**
     * When true, isAdReady reports ADREADY_FAILED whatever the listener has set.
     */
    private boolean disableAds = false;
    
    
    public PDSuperSonic(String gameKey, PDMainActivity activity) {
    	
    	this.mIsInitialised = false;
        this.mAdIsFinished = true;    
        this.mAdIsPlaying = false;
        
        this.mActivity = activity;
        this.mApplicationKey = gameKey;
        
    	// On an exception only the message is logged and mAgent stays null. onPause and onResume
    	// skip the agent in that case.
    	try {
            mAgent = SupersonicFactory.getInstance();
        } catch (Exception e) {
        	Log.e("PDSuperSonic", e.getMessage());
        }
        
        // The integration check runs only in debug builds.
        if (PDMainActivity.DEBUG) {
        	IntegrationHelper.validateIntegration(activity);
        }
        
        if (PDMainActivity.DEBUG) {
        }
    	
    }
    
    public boolean adIsFinished() {
    	return mAdIsFinished;
    }
    
    public boolean adIsPlaying() {
    	return mAdIsPlaying;
    }
    
    public Supersonic agent() {
    	return this.mAgent;
    }
    
    /**
     * Supersonic Rewarded video listener
     * Register the listener as soon as possible to avoid missing any events
     */
    RewardedVideoListener mRewardedVideoListener = new RewardedVideoListener() {
 
        /**
         * Invoked when the RewardedVideo ad view has opened.
         * Your Activity will lose focus. Please avoid performing heavy
         * tasks till the video ad will be closed.
         */
        @Override
        public void onRewardedVideoAdOpened() {
        }
 
        @Override
        public void onVideoStart() {
        }
 
        /**
         * Invoked when the RewardedVideo ad view is about to be closed.
         * Your activity will now regain its focus.
         */
        @Override
        public void onRewardedVideoAdClosed() {
        	// Clears the in-progress state set by showVideo once the video view closes.
        	mAdIsFinished = true;
        	mActivity.resetPauseTime();
        	mAdIsPlaying = false;
        }
 
        /**
         * Invoked when there is a change in the ad availability status.
         *
         * @param - available - value will change to true when rewarded videos are available.
         *          You can then show the video by calling showRewardedVideo().
         *          Value will change to false when no videos are available.
         */
        @Override
        public void onVideoAvailabilityChanged(boolean available) {
            // Availability maps straight to YES or FAILED. A later true after a failure makes the
            // ad ready again.
            if (available) {
                mIsAdReady = ADREADY_YES;
            } else {
            	mIsAdReady = ADREADY_FAILED;
            }
        }
 
        /** 
         * Invoked when the video ad ends playing.
         */
        @Override
        public void onVideoEnd() {
        }
 
        /**
         * Invoked when the user completed the video and should be rewarded.
         *
         * @param - placement - the Placement the user completed a video from.
         */
        @Override
        public void onRewardedVideoAdRewarded(Placement placement) {
        	Log.d(TAG, "onRewardedVideoAdRewarded " + placement);
        }
 
        /**
         * Invoked when RewardedVideo call to show a rewarded video has failed
         * SupersonicError contains the reason for the failure.
         */
        @Override
        public void onRewardedVideoShowFail(SupersonicError error) {
        	// A show failure ends the show as a close does, and also marks rewarded video as
        	// uninitialised, so showVideo does nothing until onRewardedVideoInitSuccess fires again.
        	mAdIsFinished = true;
        	mAdIsPlaying = false;
        	mIsInitialised = false;
        	mIsAdReady = ADREADY_FAILED;
        	int err = error.getErrorCode();
        	String errMsg = error.getErrorMessage();
        }
        
        @Override
        public void onRewardedVideoInitFail(SupersonicError error) {
        	mIsInitialised = false;
        	mIsAdReady = ADREADY_FAILED;
        	int err = error.getErrorCode();
        	String errMsg = error.getErrorMessage();
        }
 
        @Override
        public void onRewardedVideoInitSuccess() {
            mIsInitialised = true;
        }
    };
 
    /**
     * Invoking the Offerwall Listener
     */
    OfferwallListener mOfferWallListener = new OfferwallListener() {
 
        /**
         * Invoked when the Offerwall ad view has opened.
         */
        @Override
        public void onOfferwallOpened() {
            Log.d(TAG, "onOfferwallOpened");
            mOwIsOpen = true;
        }
 
        /**
         * Invoked when the method initOfferwall has failed. SupersonicError contains the reason for the failure.
         *
         * @param supersonicError - will contain the error returned whenever possible, null otherwise.
         */
        @Override
        public void onOfferwallInitFail(SupersonicError supersonicError) {
            mOwIsInitialised = false;
            Log.d(TAG, "onOfferwallInitFail:" + supersonicError);
        }
 
        /**
         * Invoked when the user has been credited by the Offerwall.
         */
        @Override
        public boolean onOfferwallAdCredited(int creditsReceived, int credits, boolean totalCreditsFlag) {
        	Log.d(TAG, "onOfferwallAdCredited");
            return false;  
        }
        
 
        /**
         * Invoked when called to getOfferwallCredits fails.
         *
         * @param supersonicError - will contain the error returned whenever possible, null otherwise.
         */
        @Override
        public void onGetOfferwallCreditsFail(SupersonicError supersonicError) {
        	Log.d(TAG, "onGetOfferwallCreditsFail");
        }
 
        /**
         * Invoked when the Offerwall ad view has closed and the user
         * is about to return to your application.
         */
        @Override
        public void onOfferwallClosed() {
            Log.d(TAG, "onOfferwallClosed");
            mOwIsOpen = false;
            // Clears the same flags that showOfferwall set.
            mAdIsFinished = true;
        	mAdIsPlaying = false;
        }
 
 
        /**
         * Invoked when there some error during when trying to show the offerwall ad.
         *
         * @param supersonicError contains the reason for the failure.
         */
        @Override
        public void onOfferwallShowFail(SupersonicError supersonicError) {
        	Log.d(TAG, "onOfferwallShowFail");
        	mAdIsFinished = true;
        	mAdIsPlaying = false;
        }
 
    };
    
    /**
     * 
     * @param playerId the user id passed to the Supersonic SDK
     */
    public void init(String playerId){

    	if (this.initialized) {
        }
        
        this.initialized = true;
        
        Log.d(TAG, "init userID=" + playerId);
    	 mUserId = playerId;
    	 Map<String, String> extraParams = new HashMap<String,String>();
    	 
    	 // Each listener is replaced and registered before its init call, so init results are not
    	 // missed, as the listener comment asks.
    	 mAgent.removeRewardedVideoListener();
    	 mAgent.setRewardedVideoListener(mRewardedVideoListener);
    	 mAgent.initRewardedVideo(mActivity, mApplicationKey, mUserId); 

         mAgent.removeOfferwallListener();
         mAgent.setOfferwallListener(mOfferWallListener);
         mAgent.initOfferwall(mActivity, mApplicationKey, mUserId);
         
         mAgent.removeInterstitialListener();
         mAgent.setInterstitialListener(mInterstitialListener);
         mAgent.initInterstitial(mActivity, mApplicationKey, mUserId);
                          
         // The player id goes out as custom parameter "Pid" for rewarded video and the offerwall
         // only, and is set after the init calls.
         Map<String,String> sdkParams = new HashMap<String,String>();
         sdkParams.put("Pid", playerId);
         SupersonicConfig.getConfigObj().setRewardedVideoCustomParams(sdkParams);
         SupersonicConfig.getConfigObj().setOfferwallCustomParams(sdkParams);
         
         // SDK log messages are forwarded only in debug builds, and null messages are dropped.
         if (mActivity.DEBUG) {
         	mAgent.setLogListener(new LogListener() {
                 @Override
                 public void onLog(SupersonicLogger.SupersonicTag tag, String message, int level) {
                     //Log a message to your debugging tool
                	 if (message != null) {
                		 Log.d(TAG, "SupersonicLog: " + message);                 		 
                	 }
                 }
             });
        }
    	
    }
    
    public int isAdReady() {
    	
    	if (this.disableAds) {
    		return ADREADY_FAILED;
    	}
    	
    	else {
    		return this.mIsAdReady;
    	}
    }

    
    public boolean isInitialised() {
    	return this.mIsInitialised;

    }    
    
    
    /**
     * Reading this also marks the offerwall as closed.
     */
    public boolean isNoMoreOffers() {
    	mOwIsOpen = false;
    	return mIsNoMoreOffers;
    }

    
    public void onPause() {
    	if (mAgent != null) {
    		mAgent.onPause(mActivity);
    	}

    }

    public void onResume() {
    	if (mAgent != null) {
    		mAgent.onResume(mActivity); 		
    	}

    }    

    public void prepareAd() {

    }

    
    /**
     * After a load failure this only requests a new load and reports finished without showing. It
     * shows only when init and load have both succeeded. Otherwise it reports finished at once, so
     * callers do not wait for an ad.
     */
    public void showInterstitial() {
    	
    	if (mInstitialFailed) {
    		//started again
    		mInstitialFailed= false;
    		mAgent.loadInterstitial();
    		mAdIsFinished = true;
    	}
    	
    	else {
    	  	  	
	    	if (this.mInterstialsValid && mInterstialReady) {
	    		mAdIsFinished = false;
	    		mAdIsPlaying = true;
	    		mAgent.showInterstitial();
	    	
	    	}	
	    	
	    	else {
	    		mAdIsFinished = true;
	    	}
		}

    }

    /**
     * Marks an ad as playing with no readiness check. onOfferwallClosed or onOfferwallShowFail
     * clears the flags.
     */
    public void showOfferwall() {
    	mAdIsFinished = false;
    	mAdIsPlaying = true;
    	Log.d(TAG, "ShowOfferwall");
    	mAgent.showOfferwall();

    }    
    
    /**
     * Shows only when rewarded video init succeeded and availability is ADREADY_YES. Otherwise
     * nothing changes, including mAdIsFinished.
     */
    public void showVideo() {
    	if (isInitialised()) {
    		if (mIsAdReady == PDSuperSonic.ADREADY_YES) {
    			mAdIsFinished = false;
    			mAdIsPlaying = true;
    			mAgent.showRewardedVideo();
    		}
    	}
      
    }

    
    
    
    /**
     * Interstitial Listener
     */
     
     InterstitialListener mInterstitialListener = new InterstitialListener(){
     	
         /**
          * Invoked when the method 'initInterstitial' is called.
          * @param supersonicError - will contain the error returned whenever possible, null otherwise.
          */
         @Override
         public void onInterstitialInitFailed (SupersonicError supersonicError) {
         	// mInterstialsValid stays false after this, so showInterstitial never shows an ad.
         	mAdIsPlaying = false;
         	mInterstialsValid = false;
         	Log.d(TAG, "onInterstitialInitFailed err:" + supersonicError);
         }
         
     	
         /** 
         * Invoked when the initialization process has succeeded.
         */
         @Override
         public void onInterstitialInitSuccess () {
         	Log.d(TAG, "onInterstitialInitSuccess");
             //Calling the Load method attempts to retrieve ad information for a specific ad unit.
         	mAgent.loadInterstitial();
         	// Valid is set once the first load is requested, but showing still waits for
         	// onInterstitialReady.
         	mInterstialsValid = true;
         }
         
     	
         /**
          * Invoked when the ad fails to be loaded.
          * @param supersonicError - will contain the error returned whenever possible, null otherwise.
          */
         @Override
         public void onInterstitialLoadFailed (SupersonicError supersonicError) {
             Log.d(TAG, "onInterstitialLoadFailed err:" + supersonicError);
             // The next showInterstitial call reloads instead of showing.
             mInstitialFailed = true;
         }
         
     	
         /**
          * Invoked when the ad has loaded successfully.
          */
         @Override
         public void onInterstitialReady () {
         	// A successful load clears any earlier load failure.
         	mInstitialFailed = false;
         	mInterstialReady = true;
         	Log.d(TAG, "onInterstitialReady");
         }
         
     	
         /**
         * Invoked when the ad panel has opened.
         */
         @Override
         public void onInterstitialOpen () {
         	Log.d(TAG, "onInterstitialOpen");
         }
         
     	
         /** 
         * Invoked when user clicks on the ad.
         */
         @Override
         public void onInterstitialClick () {
         	Log.d(TAG, "onInterstitialClick");
         }
         
     	
         /**
         * Invoked when the ad closes.
         */
         @Override
         public void onInterstitialClose () {
         	mAdIsPlaying = false;
            mAdIsFinished = true;
            // Ready is cleared and a new load is requested, so the next show needs a fresh
            // onInterstitialReady.
            mInterstialReady = false;
             
         	mAgent.loadInterstitial();
         	  
    		Log.d(TAG, "onInterstitialClose");
         }
         
     	
         /**
          * Invoked when the ad failed to show.
          * @param supersonicError - will contain the error returned whenever possible, null otherwise.
          */
         @Override
         public void onInterstitialShowFailed (SupersonicError supersonicError) {
         	mAdIsPlaying = false;
         	mAdIsFinished = true;
         	Log.d(TAG, "onInterstitialShowFailed");
         }
         
     
         /**
          * Invoked when the ad successfully shows.
          * After calling this method the ad will open and 'onInterstitialOpen' will get called
          */
         @Override
         public void onInterstitialShowSuccess () {
         	Log.d(TAG, "onInterstitialShowSuccess");
         }

         //Invoked when the Interstitial availability changes
         public void onInterstitialAvailability (boolean available) {
         	Log.d(TAG, "onInterstitialAvailability is " + available);
         }
    };
    
}
