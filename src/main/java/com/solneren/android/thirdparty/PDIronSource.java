package com.solneren.android.thirdparty;

import android.util.Log;

import com.ironsource.b.d.b_2;
import com.ironsource.b.d.c_2;
import com.ironsource.b.d.e_2;
import com.ironsource.b.d_2;
import com.ironsource.b.e.i;
import com.ironsource.b.f.n;
import com.ironsource.b.f.q;
import com.solneren.android.core.PDMainActivity;

import java.util.HashMap;

public class PDIronSource {
	private static final String TAG = "#PDIronSource" ;
	private boolean mIsInitialised = true;
    private boolean mAdIsFinished = true;
    private boolean mIsNoMoreOffers = false;
    public final static int ADREADY_FAILED = -1;
    public final static int ADREADY_PENDING = 0;
    public final static int ADREADY_YES = 1;
    /**
     * Starts pending; the availability callback moves it to YES or FAILED, and a show failure
     * forces FAILED.
     */
    private int mIsAdReady = ADREADY_PENDING;
	private String mApplicationKey;
	private String mUserId;
	private boolean mOwIsInitialised = false;
	private boolean mOwIsOpen = false;
	private boolean mAdIsPlaying = false;
 	private PDMainActivity mActivity;
	private boolean mInterstialsValid = true;
	private boolean mInterstialReady = false;
	private boolean mInstitialFailed = false;
	private boolean disableAds = false;
    
    n mOfferWallListener = new n() {
		
		@Override
		public void onOfferwallShowFailed(b_2 arg0) {
			mAdIsFinished = true;
			mAdIsPlaying = false;
		}
		
		@Override
		public void onOfferwallOpened() {
			Log.d(TAG, "onOfferwallOpened");
            mOwIsOpen = true;
		}
		
		@Override
		public void onOfferwallClosed() {
			Log.d(TAG, "onOfferwallClosed");
			mOwIsOpen = false;
			mAdIsFinished = true;
			mAdIsPlaying = false;
		}
		
		@Override
		public boolean onOfferwallAdCredited(int arg0, int arg1, boolean arg2) {
			Log.d(TAG, "onOfferwallAdCredited");
			return false;
		}
		
		@Override
		public void onOfferwallAvailable(boolean arg0) {
		}
		
		@Override
		public void onGetOfferwallCreditsFailed(b_2 arg0) {
			Log.d(TAG, "onGetOfferwallCreditsFailed");
		}
};
     
     
    q mRewardedVideoListener = new q() {
    	@Override
    	/**
    	 * Invoked when the RewardedVideo ad view has opened.
    	 */
    	public void onRewardedVideoAdOpened() {    		
    	}

		
		/** Invoked when the RewardedVideo ad view is about to be closed.
		 */		 
		public void onRewardedVideoAdClosed() {
			
			mAdIsFinished = true;        	
			mActivity.resetPauseTime();
			mAdIsPlaying = false;
		}

		/**
		 * Called when the value of AvailableAds has changed.
		 * @param hasVideos - true if at least one ad is available,
		 * false if none is available at the moment.
		 */
		@Override
		public void onRewardedVideoAvailabilityChanged(boolean hasVideos) {
			// An availability change to false also overwrites an earlier YES.
			if(hasVideos)
			{
				mIsAdReady = ADREADY_YES;
			}
			else
			{
				mIsAdReady = ADREADY_FAILED;
			}
		}

		
		/**
		 * This method indicates that 
		 * 	the user has completed watching a video, and should get the reward. 
		 */
		@Override
		public void onRewardedVideoAdRewarded(i arg0) {
			
		}

		@Override
		public void onRewardedVideoAdShowFailed(b_2 arg0) {
			// The failed show ends as a close does. Nothing else sets mIsInitialised back to
			// true, so once a rewarded video fails to show, showVideo never plays another for
			// this object.
			mAdIsFinished = true;
			mAdIsPlaying = false;
			mIsInitialised = false;
			mIsAdReady = ADREADY_FAILED;
			Log.d(TAG, "onRewardedVideoAdShowFailed :" + arg0.b());
		}

		@Override
		public void onRewardedVideoAdEnded() {
 		}

		@Override
		public void onRewardedVideoAdStarted() {
			
		}
		};	 

    
	/*
	 * Tells the adnetwork to prepare an ad for display; currently does nothing
	 */
	public void prepareAd() {		
	}
    
	/**
	 * Check if we are finished displaying the ad
	 * @return true if the ad is finished
	 */

	public boolean adIsFinished() {
		// Starts true and is false only while a show call is waiting for its close or failure
		// callback.
		return mAdIsFinished;
	}
	
    public boolean adIsPlaying() {
    	return mAdIsPlaying;
    }
 
    /* Check if the ad is ready to be displayed.
     * @return -1 if there has been some error or ads are disabled
     * 0 if not ok yet
     * 1 if ok
     *
     */

    public int isAdReady() {
    	// disableAds takes precedence over whatever the listener last reported.
    	if(disableAds)
    		return ADREADY_FAILED;
    	
    	return mIsAdReady;
    }
    
    /**
     * Query that certain advertising companies are
     * initialised
     * @return true if advertising was initialised ok
     */
    
    public boolean isInitialised() {
    	return mIsInitialised;
    }
     
    
	/**
	 * Ad Providers don't tell you when there are no more offers
	 * @return always false
	 */
	public boolean isNoMoreOffers() {
		// Besides returning false, this clears mOwIsOpen.
		mOwIsOpen = false;
		return false;
	}
	
    
	
	public PDIronSource(String applicationKey, PDMainActivity mainActivity) {

	    mAdIsFinished = true;
		mAdIsPlaying = false;
		
		mActivity = mainActivity;
		mApplicationKey = applicationKey;

		if(mActivity.DEBUG)
		{
			com.ironsource.b.c.b_2.a(mainActivity);
		}

		if(mainActivity.DEBUG)
		{
		}

	}

	@SuppressWarnings("deprecation")
	public void init(String userID)
    {	
		if(initialized) return;

		initialized = true;
		Log.d(TAG, "init userID="+userID);
		mUserId = userID;
		
		new HashMap<String, String>();
		
		//Initialize the SDK with the application key
        d_2.a(mActivity, mApplicationKey);        
        
        d_2.a();
        
        //RewardedVideo
		d_2.a(mRewardedVideoListener);
		d_2.c();

		//Offerwall
		d_2.a(mOfferWallListener);
		d_2.b();
		
		//Interstitial
		d_2.a(mInterstitialListener);
		d_2.a(userID);
		
		d_2.e();
		// SDK log lines are forwarded only in DEBUG builds, and null messages are dropped.
		if(mActivity.DEBUG)
		d_2.a(new e_2() {
			
			@Override
			public void onLog(com.ironsource.b.d.c_2.a_2 level, String message, int log) {
					if(message!=null)
					{
						Log.d(TAG, "IronSource Log: "+message);
					}
			}
		});
		
    }
    
    public void onPause()
    {
    	d_2.b(mActivity);
    }
    
    public void onResume()
    {
    	d_2.a(mActivity);
    }
    
    
	public void showVideo()
	{
		// Both gates are needed: readiness comes from the availability callback, and
		// mIsInitialised is cleared for good by a show failure.
		if(isInitialised() && mIsAdReady==ADREADY_YES)
		{
			mAdIsFinished = false;
			mAdIsPlaying = true;
			d_2.d();
		}
	}
	
 
	// Shows a full screen interstitial ad if one is ready.
	public void showInterstitial()
	{
		// A pending load failure is consumed here: the flag is cleared, d_2.e() is called again
		// and the ad is reported finished at once, so the caller does not wait on an ad that never
		// appears.
		if(mInstitialFailed)
		{
			mInstitialFailed = false;
	        d_2.e();
 			mAdIsFinished = true;
		}
		else if(mInterstialsValid && mInterstialReady)
		{
		  	mAdIsFinished = false;
		  	mAdIsPlaying = true;
		  	d_2.f();
		}
		else
			mAdIsFinished = true; //if we don't have a valid interstetial to display
	}

	public void showOfferwall()
	{
		// No readiness check is made; onOfferwallClosed or onOfferwallShowFailed resets these
		// flags.
		mAdIsFinished = false;
		mAdIsPlaying = true;
		Log.d(TAG, "ShowOfferwall");
		d_2.g();
	}

	
			
	com.ironsource.b.f.i mInterstitialListener = new com.ironsource.b.f.i() {
		 
		//Invoked when loading the interstitial ad failed
		@Override
		public void onInterstitialAdLoadFailed(b_2 arg0) {
			Log.d(TAG, "onInterstitialLoadFailed err:"+arg0.toString());

			//flag the failure so showInterstitial skips this ad
			mInstitialFailed = true;
			d_2.e();
		}		 
			
		//Invoked when the interstitial ad is opened
		@Override
		public void onInterstitialAdOpened() {
		}
		 
		//Invoked when the interstitial ad closed
		@Override
		public void onInterstitialAdClosed() {
		    mAdIsPlaying = false;

			// init new interstetial and wait 
			mAdIsFinished = true;
			// Clearing ready makes the next showInterstitial fall through to finished until
			// onInterstitialAdReady fires again.
			mInterstialReady = false;
			d_2.e();
            Log.d(TAG, "onInterstitialClose");
		}
		 
		//Invoked when the interstitial ad is ready
		@Override
		public void onInterstitialAdReady() {
		    // A later ready callback overrides an earlier load failure, so showInterstitial takes
		    // the show branch instead of the retry branch.
		    mInstitialFailed = false;		    
			mInterstialReady = true;
			Log.d(TAG, "onInterstitialReady");
		}
		 
		@Override
		public void onInterstitialAdShowSucceeded() {
		}
		 
		@Override
		public void onInterstitialAdShowFailed(b_2 arg0) {
		    mAdIsPlaying = false;
		    mAdIsFinished = true;
		}

		@Override
		public void onInterstitialAdClicked() {
		}
	}; // end interstetial listener
     
    
	private boolean initialized;

}
