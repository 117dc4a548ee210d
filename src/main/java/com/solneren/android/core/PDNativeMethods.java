/*
 * Bridges the native game runtime and the Android side of the app. The static block loads the
 * native library, and the constructor calls nativePreInit before it builds the keyboard, message
 * box, sound and file-system helpers. The many JAVA_ methods are plain Java entry points that
 * native code calls to reach billing, game services, adverts, chat, web views, sound, storage and
 * device queries. Results go back either as return values, mostly ints used as 0/1 flags, or
 * through the native callbacks declared here, which the helpers reach because this object is
 * handed to them as their callback. Some values are worked out once and cached in fields: the
 * build flavor, game-service availability and the timer origin. Most methods also expect the
 * activity's service objects, and the Facebook wrapper passed to setFacebook, to exist already.
 */
package com.solneren.android.core;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.adjust.sdk.e;
import com.adjust.sdk.h;
import com.adjust.sdk.plugin.a_2;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.solneren.android.thirdparty.PDFacebook;

import java.io.File;
import java.io.FileDescriptor;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * JAVA < > JNI methods and bridging
 * <p/>
 * Handles JNI java < > c methods bridging to runtime
 *
 */
public class PDNativeMethods implements
		PDFileSystem.AssetCallback,
		PDFileSystem.SaveCallback,
		PDMessageBox.Callback,
		PDSoftKeyboard.Callback,
		PDFacebook.AssetCallback
{

	//
	// Private data
	// ************

	private static final String TAG = "#PDNativeMethods";




	// ************
	// Constructor / initialization
	// ****************************
	
	
	//
	// Constructor
	//

	static {

		// Load the native library

		System.loadLibrary("pdandroid");

	}


	/**
	 * Stores the activity first because every helper built below takes it. It then runs
	 * nativePreInit before building those helpers, so the native side is prepared before the
	 * keyboard and message box, which get this object as their callback, can post anything to it.
	 */
	public PDNativeMethods(PDMainActivity mainActivity) {

		// Save reference to main activity

		mActivity = mainActivity;

		// Initialise Native Components (from C++ pov).
		// **********************************
		nativePreInit();

		// SoftKeyboard receives input and posts to native layer through
		// PDNativeMethods class callback
		mSoftKeyboard = new PDSoftKeyboard(mActivity, this);

		// MessageBox receives input and posts to native layer through
		// PDNativeMethods class callback
		mMessageBox = new PDMessageBox(mActivity, this);

		// Sound
		mSound = new PDSound(mActivity);

		// Filesystem
		mFileSystem = new PDFileSystem();

	}	

	// ************
	// Java->JNI Methods
	// *****************

	public native void nativePreInit();

	/**
	 * Lifecycle, resize and render calls into the native library. They resolve against the library
	 * loaded in the static initializer, which runs before any instance of this class can exist.
	 */
	public native void nativeInit();
	
	public native void nativeReInit();
	
	public native void nativeDone();

    public native void nativeOnCreate();
    
    public native void nativeOnDestroy( int nCode);
    
    public native void nativeOnResume();
    
    public native void nativeOnPause();
    
    public native void nativeOnStart();
    
    public native void nativeOnStop(); 
      
    public native void nativeOnRestart();

	public native void nativeResize(int width, int height);
		
	public native void nativeWait();
	
	public native void nativeRender();
	
	public native void SetPushID(String strId);
	
	public native void ANDSetMTouched();
	
	public native void SavePlayStoreId(String strStoreId);
	
	public native void WebViewZoomTrigger(int active, int fontSize);
	
	public native void ANDSetDownloaded(int nBytes);
	
	
	// ******************************
	// Java->JNI Keyboard Methods	
	// **************************
	
	@Override
	public void keyboardReadout(String string)
	{
		// PDSoftKeyboard calls this because the constructor passes this object to it as its
		// callback; the text goes unchanged to the native keyboardResult.
		keyboardResult(string);
	}
	
	private native void keyboardResult(String string);

	public native int getKeyboardExitOnReturn();

	public native int getKeyboardTextColour();

	public native float getKeyboardTextSize();

	public native void keyboardReturn();
	

	// ****************************
	// Java->JNI Message Box
	// *********************

	@Override
	public void messageResult(int button)
	{
		// The button index chosen in the dialog opened by JAVA_MessageBox comes back here and goes
		// unchanged to the native messageBoxResult.
		messageBoxResult(button);
	}
	
	private native void messageBoxResult(int button);

	

	// ********************
	// ChatJNI()
	// ****************


	public native void ChatLoggedIn();

	/**
	 * Chat notifications delivered into the native layer; no method in this class calls them.
	 */
	public native void ChatNotLoggedIn();

	public native void ChatJoinedRoom(String room);

	public native void ChatLeftRoom(String room);

	public native void ChatFailedJoinRoom(String room);

	public native void ChatReceivedMessage(String id, String message, String room, int timestamp);

	public native void ChatReceivedAllowedUserList(String userlist, int nCount, String room);

	public native void ChatReceivedNumAuthorised(String userlist, int nCount);


	// ******************************
	// Java->JNI Methods
	// ********************
	

	public native int GetAndroidPlatform();

	public native int USEOGL2();

	public native String getIabPublicKey();

	public native int getMinFrameRate();

	public native String getPARAMString(String name);

	public native int getPARAMInt(String name);

	public native int getPARAMLONGPAUSE();

	public native int JNIGetBackButtonGameCount();

	public native float JNIGetPersistent(int nIndex);

	public native void JNISetPersistent(int nIndex, float fValue);
	
	public native String getLogEntriesAppId();

	/**
	 * Static origin for JAVA_GetMSTimer, shared by every instance. 0 means no reading has been
	 * taken yet.
	 */
	static long nTimeFirst = 0;
	

	// ********************
	// GooglePlay steering
	// *******************
	
	public int GameCentreAvailable = -1;
		
	private int mCount = 0;
		
	/**
	 * The owning activity. Most bridge methods fetch their service object (billing, chat, web
	 * view, game client) through its getters on each call instead of keeping their own reference.
	 */
	private PDMainActivity mActivity;
	private PDFileSystem mFileSystem;
	private PDSound mSound;
	private PDSoftKeyboard mSoftKeyboard;
	private PDMessageBox mMessageBox;
	/**
	 * Stays null until setFacebook runs. Every JAVA_Facebook method except JAVA_FacebookisActive
	 * dereferences it directly, so setFacebook must be called before native code uses them.
	 */
	private PDFacebook mFacebook;

	public static native void JNISTKAvailable(int nActivate);
	public static native void JNISTKSubscribed(int nActivate);

	public void setFacebook(PDFacebook facebook){
		mFacebook = facebook;
	}

	public PDSoftKeyboard getSoftKeyboard(){
		return mSoftKeyboard;
	}

	/**
	 * This class's own static flag, set by JAVA_Reboot; Reboot writes the activity's RebootFlag
	 * instead.
	 */
	public static boolean RebootFlag = false;
	/**
	 * Only logs and raises the static flag. Nothing here finishes the activity, so whatever reads
	 * RebootFlag has to act on it.
	 */
	public void JAVA_Reboot()
	{
		Log.d(TAG,"#REBOOT");
		RebootFlag = true;
	}

	/**
	 * These natives implement the callback interfaces directly in native code. The file system and
	 * Facebook helpers therefore hand image bytes, asset descriptors and saved file names to the
	 * native layer without a Java forwarding step.
	 */
	@Override
	public native void JNIStoreImageData(byte[] data, int nWidth, int nHeight);
	@Override
	public native void JNIFileOpenAssetCallback(FileDescriptor fd, int nOffset,int nLength);
	public native void JNISaveDirs(int nAppVersion,String strDir, String sPrivateDir,String strPackageName);
	@Override
	public native void JNISaveFileName(String filename);

	// ********************
	// AND Specific Branch FUNCTIONS - custom extensions
	// *******************


	// Game Client 
	// ***********
	
	public boolean getIsGoogle(){
		// True only when the flavor resolved to 0. The values 1 and -1 (unresolved) both count as
		// not Google, and so turn off game services, video adverts and offerwalls below.
		if(JAVA_GetAndroidPlatform() == 0){
			return true;
		}else{
			return false;
		}
	}

	private int GooglePlatform = -1;
	public int JAVA_GetAndroidPlatform()
	{
		// -1 means not yet resolved. A flavor string other than "google" or "amazon" leaves it at
		// -1, so the resource lookup is repeated on every call. The app_build_flavor string
		// resource must exist, because getIdentifier returns 0 for a missing name and getString(0)
		// then throws Resources.NotFoundException.
		if(GooglePlatform == -1){
			String platform = mActivity.getString(mActivity.getResources().getIdentifier("app_build_flavor", "string", mActivity.getPackageName()));

			if(platform != null){
				if(platform.equals("google")){
					GooglePlatform = 0;
				}
				if(platform.equals("amazon")){
					GooglePlatform = 1;
				}
			}
		}
		return GooglePlatform;
	}


	//
	// System Interface
	//

	public void JAVA_GetDirs()
	{
		// The shared directory is the external storage root and the private directory is the app's
		// internal files directory; both go to native as absolute paths.
		String sharedDir = Environment.getExternalStorageDirectory().getAbsolutePath();
		String privateDir = mActivity.getFilesDir().getAbsolutePath();
		String packageName = mActivity.getPackageName();

		// If the package lookup throws, the version code stays 0, and native code receives 0
		// rather than an error.
		int nVersionCode = 0;
		try {
			nVersionCode = mActivity.getPackageManager().getPackageInfo(
					mActivity.getPackageName(), 0).versionCode;

		} catch (Exception e) {
		}
		
		JNISaveDirs(nVersionCode, sharedDir, privateDir, packageName);
	}


	public void JAVA_ANDROID_Quit()
	{
		mActivity.finish();
	}

	public void JAVA_ExitRequested()
	{
	mActivity.finish();
	}

	// Adjust
	// ******

	public void JAVA_Adjust_TrackEvent(String sEvent)
	{
		// Builds an h from the event name and passes it to e.a. The JAVA_Criteo methods below do
		// the same, but first pass the h object, their extra data and mPid to a_2.a.
		e.a(new h(sEvent));
	}

	public void JAVA_Criteo_GemCount(String sEvent, int nGems)
	{
		h adjustEvent = new h(sEvent);
		// The gem count is passed as a decimal string, for example 25 as "25", together with 0L
		// and mPid. mPid is still null if JAVA_HASOFFER_Init has not run yet.
		a_2.a(adjustEvent, "" + nGems, 0L, mPid);
		e.a(adjustEvent);
	}

	public void JAVA_Criteo_UserLevel(String sEvent, int nLevel)
	{
		h adjustEvent = new h(sEvent);
		a_2.a(adjustEvent, nLevel, mPid);
		e.a(adjustEvent);
	}

	public void JAVA_Criteo_ViewListing(String sEvent, String sProduct1, String sProduct2, String sProduct3)
	{
		h adjustEvent = new h(sEvent);
		// The three product strings are wrapped in a fixed-size list in argument order; null
		// entries are passed on as they are.
		a_2.a(adjustEvent, Arrays.asList(new String[]{sProduct1, sProduct2, sProduct3}), mPid);
		e.a(adjustEvent);
	}

	public void JAVA_Criteo_ViewProduct(String sEvent, String sProduct)
	{
		h adjustEvent = new h(sEvent);
		a_2.a(adjustEvent, sProduct, mPid);
		e.a(adjustEvent);
	}

	/**
	 * Null until JAVA_HASOFFER_Init runs, "" if it was given a null id, and otherwise the id
	 * followed by a two-digit suffix.
	 */
	private String mPid = null;
	public void JAVA_HASOFFER_Init(String sId, String sIdFa)
	{
		if (sId == null)
		{
			Log.d(TAG,"JAVA_HASOFFER_Init error :" + sId);
			mPid = "";
			return;
		}
		String sMid = sId;
		// Only the last five characters seed the suffix; ids of five characters or fewer are used
		// whole.
		if(sId.length() > 5){
			sMid =sId.substring(sId.length() - 5);
		}

		long nId = 0;
		Log.d(TAG,"parstInt error :" + sId);
		try {
			// A seed that is not a number leaves nId at 0, which gives the suffix "00".
			nId = Long.parseLong(sMid);
		} catch (NumberFormatException e) {
			Log.d(TAG,"parstInt error :" + sId);
		}

		// Appends nId modulo 32, padded to two digits. For "123456789" the seed "56789" gives
		// 56789 % 32 = 21, so mPid becomes "12345678921"; for "42" the result is 42 % 32 = 10 and
		// "4210".
		mPid = String.format(Locale.US, "%s%02d", sId, (int) (nId % 32));
	}
	
	public void JAVA_HASOFFER_LogOn()
	{
		// Sends nothing until JAVA_HASOFFER_Init has run. After a null id, mPid is "" and is still
		// sent. The event name comes from the native parameter PARAM_AND_ADJUSTLOGIN, and the key
		// "user_id" with mPid is passed to the event's a method.
		if(mPid != null){

			String strEvent = getPARAMString("PARAM_AND_ADJUSTLOGIN");
			h adjustEvent = new h(strEvent);
			adjustEvent.a( "user_id", mPid);
			Log.d(TAG, "HASOFFER_LogOn :" +  mPid);
			e.a(adjustEvent);
		}
	}

	public void JAVA_ConvertToLocalCurrency(String sCurrency, float fVal)
	{
		//TODO
		Log.e("PDNativeMethods", "Implement : JAVA_ConvertToLocalCurrency");

	}

	public void JAVA_KeyboardInit(String sName, int nX, int nY, int nW, int nH, int nMaxChar)
	{
		
	// The keyboard's open takes its arguments as name, maximum characters, y, width, height and
	// then x, so x moves from first to last.
	mSoftKeyboard.open(sName, nMaxChar, nY, nW, nH, nX);
	}
	
	public int JAVA_KeyboardRead()
	{
		return mSoftKeyboard.read();
	}
	
	public void JAVA_KeyboardSetText(String sStr)
	{
		mSoftKeyboard.setText(sStr);
	}
	
	public void JAVA_KeyboardClose()
	{
		mSoftKeyboard.close();
	}
	
	public void JAVA_KeyboardSetEditTextPosition(float fX, float fY, float fW, float fH)
	{
		mSoftKeyboard.SetEditTextPosition(fX, fY, fW, fH);
	}

	public void JAVA_KeyboardReadHeight()
	{
		Rect r = new Rect();
		View contentView = mActivity.getWindow().getDecorView();
		// The visible display frame ends above the soft keyboard, so its bottom edge marks the
		// keyboard top.
		contentView.getRootView().getWindowVisibleDisplayFrame(r);

		int screenHeight = contentView.getHeight();
		int screenWidth = contentView.getWidth();
		// The keyboard height is the full decor view height minus the visible frame bottom. For
		// example, 1920 - 1100 = 820 pixels, and with the keyboard closed the result is about 0.
		int keyboardHeight = screenHeight - r.bottom;
		mActivity.getNativeMethods().JNIkeyboardHeight(keyboardHeight);
	}

	public native void JNIPressBackButton();
		
	public native void JNIInputEvent(int  nMove, float fX, float fY);

	public native void JNISetPointer(int  nPntID, int nMove, float fX, float fY);
	
	public native void JNIConfigurationChanged(int nOrientWidth, int nOrientHeight, int nDPIX);

	public native void JNIkeyboardHeight(int closingHeight);

	public void onPause()
	{
		// The sound helper is created in the constructor, so the null check only matters if that
		// construction failed.
		if (mSound != null)
		{
			mSound.onPause();
		}
	}
 
	public void onResume()
	{
		if (mSound != null)
		{
			mSound.onResume();
		}
	}


	public void JAVA_NotifySessionIsActive()
	{
	}


	public void JAVA_Log(String sLog)
	{
		Log.d("#GShell", sLog);
	}
	
		
	public void JAVA_LongString(String str)
	{
		
		// Runs only in DEBUG builds; release builds drop the string without logging it.
		if (PDMainActivity.DEBUG)
		{
			// Strings containing ValidateTransaction are logged whole once, and then again in
			// chunks below.
			if (str.indexOf("ValidateTransaction")!=-1)
				Log.d(TAG,str);
			int maxLogSize = 1000;
		    // Logs in 1000-character pieces tagged with the start offset and total length. A
		    // 2500-character string logs [0,1000), [1000,2000) and [2000,2500) under tags such as
		    // "#PDNativeMethods:2000(2500)".
		    for(int i = 0; i * maxLogSize < str.length(); i++) {
		        int start = i * maxLogSize;
		        int end = (i+1) * maxLogSize;
		        end = end > str.length() ? str.length() : end;
		        Log.d(TAG + ":"+ start + "(" + str.length() + ")",  str.substring(start, end));
		    }
		}
		
	}

	public void JAVA_MessageBox(final String sMessage, final String sTitle, final String sOption1, final String sOption2)
	{

		// Returns at once; the chosen button comes back later through messageResult.
		mMessageBox.show(sMessage, sTitle, sOption1, sOption2);

	}
	
	public int JAVA_GetRemoteNotifAction()
	{
		// The notification action, job id and source are read from static state in
		// PDPushMessageReceivingService; nothing is stored here.
		return PDPushMessageReceivingService.GetRemoteNotifAction();

	}
	public int JAVA_GetRemoteNotifJobId()
	{
		return PDPushMessageReceivingService.GetRemoteNotifJobId();
	}
	
	public String JAVA_GetRemoteNotifSource()
	{
		return PDPushMessageReceivingService.GetRemoteNotifSource();
	}

	// Chat
	// ****

	public void JAVA_ChatJoinRoom(String sRoom, int nFlags)
	{
		// Each chat method does nothing when the activity has no chat object, so native code can
		// call them before chat is set up.
		if (mActivity.getChat() != null)
		{
			mActivity.getChat().joinRoom(sRoom, nFlags);
		}
	}

	public void JAVA_ChatLeaveRoom(String sRoom)
	{
		if (mActivity.getChat() != null)
		{
			mActivity.getChat().leaveRoom(sRoom);
		}
	}

	public void JAVA_ChatLogin(String sUser, String sPassword)
	{
		if (mActivity.getChat() != null)
		{
			mActivity.getChat().logIn(sUser, sPassword);
		}
	}

	public void JAVA_ChatLogout()
	{
		if (mActivity.getChat() != null)
		{
			mActivity.getChat().LogOut();
		}
	}

	public void JAVA_ChatRequestUsers(String sRoom)
	{
		if (mActivity.getChat() != null)
		{
			mActivity.getChat().requestUsers(sRoom);
		}
	}

	public void JAVA_ChatReset()
	{
		if (mActivity.getChat() != null)
		{
			mActivity.getChat().reset();
		}
	}

	public void JAVA_ChatSendMessage(String sRoom, String sMessage, int nType)
	{
		if (mActivity.getChat() != null)
		{
			mActivity.getChat().sendMessage(sRoom, sMessage);
		}
	}

	public void JAVA_ChatSetIds(int nAppId, String sAuthKey, String sAuthSecret, String sAccountKey)
	{
		// The numeric app id is passed as a decimal string, for example 42 as "42", along with the
		// auth key and secret. Unlike the other chat calls, this one has no null guard.
		mActivity.setQuickblox(Integer.toString(nAppId), sAuthKey, sAuthSecret);
	}

	public void JAVA_ChatUpdate()
	{
		if (mActivity.getChat() != null)
		{
			mActivity.getChat().sendPresence();
		}
	}

	// Facebook Ads
	// ************

	public void JAVA_FBADS_Init(String sId)
	{
		// The advert methods go through the activity's getFacebook(), not through the mFacebook
		// field used by the other Facebook calls.
		mActivity.getFacebook().FBADS_Init(sId);
	}

	public int JAVA_FBADS_IsAdFinished()
	{
		return mActivity.getFacebook().FBADS_IsAdFinished();
	}

	public int JAVA_FBADS_IsAdReady()
	{
		return mActivity.getFacebook().FBADS_IsAdReady();
	}

	public void JAVA_FBADS_PrepareAd()
	{
		mActivity.getFacebook().FBADS_PrepareAd();
	}

	public void JAVA_FBADS_ShowAd(final int nIndex)
	{
		mActivity.getFacebook().FBADS_ShowAd(nIndex);
	}

	public void JAVA_FBADS_ShowOfferWall()
	{
		mActivity.getFacebook().FBADS_ShowOfferWall();
	}

	public void JAVA_FBADS_StopAd(final int nIndex)
	{
		mActivity.getFacebook().FBADS_StopAd(nIndex);
	}
	
	public void JAVA_FacebookAskForInvitableFriends()
	{
		mFacebook.requestInvitableFriends();
	}

	// Get the number of friends using the same app
	public int JAVA_FacebookGetNumFriends()
	{
		return mFacebook.getNumFriends();
	}

	// Get the data for a friend
	public String JAVA_FacebookGetFriendData(final int nEntry, final int nData)
	{
		return mFacebook.getFriendData(nEntry, nData);
	}

	public void JAVA_FacebookGetPermission(final String permission)
	{
		mFacebook.requestPermission(permission);
	}

	public void JAVA_FacebookRefreshPermissions()
	{
		mFacebook.refreshPermissions();
	}

	public int JAVA_FacebookCheckPermission(final String permission)
	{
		// Turns the boolean into 1 for granted and 0 otherwise, because native code reads int
		// flags.
		if (mFacebook.isPermissionGranted(permission))
		{
			return 1;
		}

		return 0;
	}
	
	public String JAVA_FacebookGetPlayerID()
	{
		return mFacebook.getUserId();
	}
	
	public String JAVA_FacebookGetPlayerName()
	{
		return mFacebook.getUserName();
	}

	public String JAVA_FacebookGetPlayerFirstName()
	{
		return mFacebook.getUserFirstName();
	}

	public void JAVA_FacebookShowMFS()
	{
	}

	//
	// Ref URLs longer than 512 characters are cut to 512
	//
	public String JAVA_FacebookGetRefURL()
	{
		// getRefUrl must not return null. A 600-character URL comes back as its first 512
		// characters, and both the full and the cut text are logged.
		String str = mFacebook.getRefUrl();
		if (str.length() > 512)
		{
			Log.d(TAG,"JAVA_FacebookGetRefURL :" + str);
			str = str.substring(0,512);
			Log.d(TAG,"JAVA_FacebookGetRefURL cut to:" + str);
		}
		return str;
	}

	public String JAVA_FacebookGetRequestId()
	{
		return mFacebook.getCurrentRequestId();
	}

	public String JAVA_FacebookGetPlayerToken()
	{
		return mFacebook.getToken();
	}

	public void JAVA_FacebookMakeRequest(final String message, final String destIds, final String requestId)
	{
		mFacebook.makeRequest(message, destIds, requestId);
	}
	
	public String JAVA_FacebookCheckForNotifications()
	{
		return mFacebook.checkForNotifications();
	}

	// Billing
	// *******

	public void JAVA_RequestProductData(final int nType)
	{
		Log.d("PDNativeMethods","JAVA_RequestProductData " + nType);
		// The type argument is only logged; the same product query is sent whatever its value.
		// Native code then polls JAVA_RequestProductDataResponce until it returns 1.
		mActivity.getBilling().sendProductsQuery();
	}

	public int JAVA_RequestProductDataResponce(final int nInvalid)
	{
		Log.d("PDNativeMethods","JAVA_RequestProductDataResponce");
		// Returns 1 only once the billing inventory reports ready, and 0 while the query is still
		// running.
		if (mActivity.getBilling().isInventoryReady() != true)
			return 0;
		return 1;
	}

	public String JAVA_GetTitleForID(final String productID)
	{
		Log.d("PDNativeMethods", "JAVA_GetTitleForID");

		return mActivity.getBilling().getProductTitle(productID);
	}


	public String JAVA_GetDescriptionForID(final String productID)
	{
		return mActivity.getBilling().getProductDescription(productID);
	}


	public String JAVA_GetPriceForID(final String productID)
	{
		Log.d("PDNativeMethods", "JAVA_GetPriceForID");
		return mActivity.getBilling().getProductPrice( productID );
	}

	public void JAVA_MakePaymentForID(final String productID)
	{
		mActivity.getBilling().makePurchase(productID);
	}

	public void JAVA_RegisterProductID(final String productID)
	{
		Log.d("PDNativeMethods", "JAVA_RegisterProductID : " + productID);
		mActivity.getBilling().registerProductId(productID);
	}

	public void JAVA_RestoreTransactions()
	{
		mActivity.getBilling().restoreTransactions();
	}

	public int JAVA_MarketBillingSupported()
	{
		// The only billing method that checks for a missing billing object; the others assume one
		// exists.
		if (mActivity.getBilling() != null && mActivity.getBilling().isInitialised())
			return 1;
		return 0;
	}

	public int JAVA_TransactionCancelled()
	{
		// Both transaction state checks map their boolean to 1 or 0 for native code.
		return mActivity.getBilling().isTransactionCancelled() ? 1 : 0;
	}

	public int JAVA_TransactionComplete()
	{
		return mActivity.getBilling().isTransactionComplete() ? 1 : 0;
	}

	public void JAVA_TransactionIsValidated(String sTransaction)
	{
		mActivity.getBilling().transactionIsValidated(sTransaction);
	}

	public String JAVA_TransactionReceipt()
	{
		return mActivity.getBilling().getReceipt();
	}

	public String JAVA_TransactionSignature()
	{
		return mActivity.getBilling().getSignature();
	}

	public void JAVA_PlayStoreInit()
	{
		// Initialises billing only when a billing object exists, and does nothing otherwise.
		if( mActivity.getBilling() != null )
			mActivity.getBilling().initialise();
	}
	
	public void JAVA_MarketRequestPurchase(final int nIndex)
	{
		// Kept so that the native call has a target; it only logs.
		Log.d("PDNativMEthods", "JAVA_MarketRequestPurchase (an iOS call) " + nIndex);
		// (not used in Android)
	}
	

	public void JAVA_MarketRestoreTransactions()
	{
		// dont need to restore any transactions
		Log.d("PDNativeMethods", "Implement : JAVA_MarketBillingRestoreTransactions (no Android implementation)");
	}

	public void JAVA_MarketLaunchAppStore(String sURL)
	{
		Log.d("#MarketLaunchAppStore+","id=" + sURL);

		// The store URL is handed to the web view handler, with one log line before and one after
		// the launch.
		mActivity.getWebViewHandler().launchAppStore(sURL);
		Log.d("#MarketLaunchAppStore+","id=" + sURL);
	}

	public void JAVA_RecordLog(String sLog, int nLevel, String sTag, int nFlags)
	{
		mActivity.getLogEntries().RecordLog(sLog, nLevel, sTag, nFlags);
	}

	public void JAVA_SendLocalNotification(String sName, float fAfter, int nID)
	{
		// Scheduling goes through the static PDPush helper, with the delay and id passed
		// unchanged.
		PDPush.sendLocalNotification(sName, fAfter, nID);
	}
	
	public void JAVA_GameCenterStartupLogin()
	{
		if (getIsGoogle())
		{
			// Starts the game client only if a connection is not already in progress, so repeated
			// startup calls do not start a second attempt.
			if (mActivity.GetGameClientManagerGoogle().GetGoogleApiClient().isConnecting() == false)
			{
				mActivity.GetGameClientManagerGoogle().onStartGameClient();
			}
		}
	}

	public void JAVA_GameCenterSubmitAchievement(String sAchievement, float fPercent)
	{
		
			// Does nothing unless the game client is connected.
			if (JAVA_GameCenterIsLoggedIn() == 1)
			{
				if (getIsGoogle())
				{
					Log.d(TAG, "JAVA_GameCenterSubmitAchievement " + sAchievement + " is " + sAchievement);
					// An id missing from the loaded achievements map is only reported: by a
					// message box in DEBUG builds, and always in the log.
					if (mActivity.GetGameClientManagerGoogle().GetAchievements().get(sAchievement) != null)
					{
						boolean unLocked = mActivity.GetGameClientManagerGoogle().GetAchievements().get(sAchievement).getState() == Achievement.STATE_UNLOCKED;
						// Only a value of 100 or more unlocks; partial percentages are not sent.
						// An achievement that is already unlocked is skipped, so repeated calls
						// send nothing more.
						if (fPercent >= 100.0f)
						{
							if (unLocked == false)
							{
								Games.Achievements.unlock(mActivity.GetGameClientManagerGoogle().GetGoogleApiClient(), sAchievement);
							}
						}
					}
					else
					{
						if (PDMainActivity.DEBUG)
						{
							mActivity.getNativeMethods().JAVA_MessageBox("Error", "JAVA_GameCenterSubmitAchievement not found " + sAchievement, "ok", null);
						}
						Log.d(TAG, "JAVA_GameCenterSubmitAchievement Not found " + sAchievement);
					}
				}
			}
	}


	/**
	 * Static counters shared by every instance. AchievementCountFound counts every test call, and
	 * AchievementCount counts the ids that were found in the loaded map.
	 */
	static int AchievementCount = 0;
	static int AchievementCountFound = 0;
	public void JAVA_GameCenterTestAchievement(String sAchievement)
	{
		AchievementCountFound++;
		if (getIsGoogle())
		{
			if (mActivity.GetGameClientManagerGoogle().GetAchievements().get(sAchievement) != null)
			{
				Log.d(TAG, "JAVA_GameCenterSubmitAchievement [" + AchievementCount +"]=" + sAchievement + "total " + AchievementCountFound );
				AchievementCount++;
			} else
			{
				Log.d(TAG, "JAVA_GameCenterSubmitAchievement MISSING " + sAchievement + " total " + AchievementCountFound);
			}
		}
	}
	


	public int JAVA_GameCenterIsLoggedIn()
	{
		// Returns 1 only when the flavor is Google, the manager and its API client both exist, and
		// the client is connected. In every other case it returns 0.
		if (getIsGoogle())
		{
			if (mActivity.GetGameClientManagerGoogle() != null)
			{
				if (mActivity.GetGameClientManagerGoogle().GetGoogleApiClient() != null)
				{
					if (mActivity.GetGameClientManagerGoogle().GetGoogleApiClient().isConnected() == true)
					{
						return 1;
					}
				}
			}
		}
		return 0;
	}
	
	
	public void JAVA_GameCenterLogin()
	{
		if (getIsGoogle())
		{
			// Sets both manager flags to true before connect(), so they are already set when the
			// connection callbacks run.
			mActivity.GetGameClientManagerGoogle().mAllowAccountChooserPopup = true;
			mActivity.GetGameClientManagerGoogle().mPlayerClickedToConnect = true;
			mActivity.GetGameClientManagerGoogle().GetGoogleApiClient().connect();
		}
	}

	
	public int JAVA_GameCenterIsAvailable()
	{
		// The first call decides and caches the answer, and later calls return the cached value.
		// -1 means not yet decided.
		if (GameCentreAvailable != -1)
		{
			return GameCentreAvailable;
		}

		// getPARAMString must not return null here. A value of "NO", in any letter case, turns
		// game services off before the flavor is checked.
		if (mActivity.getNativeMethods().getPARAMString("PARAM_AND_GAMECENTRE").equalsIgnoreCase("NO") == true){
			GameCentreAvailable = 0;
			return GameCentreAvailable;
		}

		if (getIsGoogle())
		{
			int nResId = mActivity.getResources().getIdentifier(
					"app_id", "string", mActivity.getPackageName());
			// On the Google flavor, availability depends only on whether an app_id string resource
			// is present.
			if (nResId != 0)
			{
				GameCentreAvailable = 1;
			} else
			{
				GameCentreAvailable = 0;
			}
		} else
		{
			Log.d(TAG, "FORCINGE amazon game circle not supported");
			GameCentreAvailable = 0;
		}

		return GameCentreAvailable;
	}
	
	public String JAVA_GameCenterGetId()
	{
		// Non-Google flavors return "" rather than null.
		String sStr = "";
		if (getIsGoogle())
		{
			sStr = mActivity.GetGameClientManagerGoogle().GetGooglePlayAccount();
		}
		return sStr;
	}
	
	public void JAVA_GameCenterShowLeaderboard(String  sLeaderboard)
	{
		if (getIsGoogle())
		{
			// Both the leaderboard and the achievements screens are started with request code 0.
			mActivity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mActivity.GetGameClientManagerGoogle().GetGoogleApiClient()
					, sLeaderboard), 0);
		}
	}


	public void JAVA_GameCenterShowAchievements()
	{
		if (getIsGoogle())
		{
			mActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(mActivity.GetGameClientManagerGoogle().GetGoogleApiClient()), 0);
		}
	}

	public void JAVA_GameCenterReportScore(int uScore, String sLeaderboardID)
	{
		// The login state is read before the flavor check, and scores are submitted only when both
		// pass.
		int nLoggedIn = JAVA_GameCenterIsLoggedIn();
		if (getIsGoogle())
		{
			if (nLoggedIn == 1)
			{
				Games.Leaderboards.submitScore(mActivity.GetGameClientManagerGoogle().GetGoogleApiClient(), sLeaderboardID, uScore);
			}
		}
	}

	
	
	//
	// End of 1st AND Specific Branch FUNCTIONS 
	// *******************

	public void Reboot(Context context)
	{
		Log.d(TAG,"REBOOT SLEEP START");
		try {
			// Blocks the calling thread for 2 seconds before finishing the activity. An interrupt
			// cuts the wait short and restores the thread's interrupt flag.
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		Log.d(TAG,"REBOOT SLEEP END");
		Log.d(TAG,"** REBOOT **"); 
		mActivity.RebootFlag = true;
		mActivity.finish();
	}

	// **************

	//	Method:		JAVA_FileGetFiles
	//	Description: Returns the number of files
	public int JAVA_FileGetFiles()
	{
		// This object is passed as the callback, so results from the file count go back through
		// the native overrides above.
		return mFileSystem.getNumFiles(mActivity, this);	
	}

	public List<File> JAVA_FileGetFilesFromDirectory(final File folder)
	{
		return mFileSystem.getFiles(folder);
	}

	public void JAVA_FileOpenAsset(String sFile)
	{
		PDFileSystem.fileOpenAsset(mActivity, sFile, this);
	}
	
	
	//
	// Webview
	//
	
	
	
	public void JAVA_WebViewController_SetCancelSize(final int nX, final int nY, final int nW, final int nH)
	{
		// The cancel rectangle is passed on to the controller's setSocialHub.
		mActivity.getWebViewController().setSocialHub(nX, nY, nW, nH);
	}
	
	public void JAVA_WebViewController_SetURL_Flags(final int nIndex, final int nFlags)
	{
		mActivity.getWebViewController().SetURL_Flags(nIndex, nFlags);
	}
	
	public void JAVA_WebViewController_MoveURL_Sized(final int nNum, final int nX, final int nY, final int nW, final int nH) 
	{
		mActivity.getWebViewController().MoveURL_Sized(nNum, nX, nY, nW, nH);
	}
	
	public void JAVA_WebViewController_OpenURL_Sized(String sURL, final int nNum, final int nX, final int nY, final int nW, final int nH)
	{
		mActivity.getWebViewController().OpenURL_Sized(sURL, nNum, nX, nY, nW, nH);
	}
	
	public void JAVA_WebViewController_CloseURL(final int nNum)
	{
		mActivity.getWebViewController().CloseURL(nNum);
	}
	
	
	// Tapjoy
	//***************

	public int JAVA_Tapjoy_IsAdFinished()
	{
		// Reads the SuperSonic state: 0 only while that object exists, is initialised and still
		// has offers; otherwise 1.
		if (mActivity.getSuperSonic() != null && mActivity.getSuperSonic().isInitialised()
				&& !mActivity.getSuperSonic().isNoMoreOffers())
			return 0;
		return 1;
	}
	
	public int JAVA_Tapjoy_IsAdReady(){
		//TODO
    Log.e("PDNativeMethods", "Implement : JAVA_Tapjoy_IsAdReady");
		// -1 marks this as not answered, which is different from the 0 and 1 that other checks
		// return.
		return -1;
	}
	
	public void JAVA_Tapjoy_Init(String Gid){
		//TODO
    Log.e("PDNativeMethods", "Implement : JAVA_Tapjoy_Init");
	}
	
	public void JAVA_Tapjoy_ShowAd(final int nIndex){
		//TODO
    Log.e("PDNativeMethods", "Implement : JAVA_Tapjoy_ShowAd");
	}
	
	public void JAVA_Tapjoy_PrepareAd(){
		//TODO
    Log.e("PDNativeMethods", "Implement : JAVA_Tapjoy_PrepareAd");
	}
	
	public void JAVA_Tapjoy_ShowOfferWall(){
		//TODO
    Log.e("PDNativeMethods", "Implement : JAVA_Tapjoy_ShowOfferWall");
	}
	
	public void JAVA_Tapjoy_StopAd(final int nIndex){
		//TODO
    Log.e("PDNativeMethods", "Implement : JAVA_Tapjoy_StopAd");
	}
	

	public int JAVA_VideoAdvertsSupported()
	{
		// Video adverts are supported exactly when the flavor is Google. The SuperSonic methods
		// below use this as their gate.
		if (getIsGoogle())
		{
			return 1;
		} else
		{
			return 0;
		}
	}


	// SuperSonic Adverts
	// ****************
	

	public void JAVA_SUPERSONIC_Init(String Gid)
	{
		if (JAVA_VideoAdvertsSupported() != 0)
		{
			mActivity.getSuperSonic().init(Gid);
		}
	}
	
	public int JAVA_SUPERSONIC_IsAdFinished()
	{
		// Starts at 1, so when adverts are unsupported native code sees the advert as already
		// finished and does not wait.
		int bRet = 1;
		if (JAVA_VideoAdvertsSupported() != 0)
		{
			if (mActivity.getSuperSonic().adIsFinished() != true)
				bRet = 0;
		}
		return bRet;
	}
	
	public int JAVA_SUPERSONIC_IsAdReady()
	{
		if (JAVA_VideoAdvertsSupported() == 0)
		{
			return 0;
		} else
		{
			// Passes through whatever isAdReady returns; unsupported platforms get 0.
			return mActivity.getSuperSonic().isAdReady();
		}
	}
	
	public void JAVA_SUPERSONIC_ShowAd(final int nAdType) // Value ignored as only using video
	{
		if (JAVA_VideoAdvertsSupported() != 0)
		{
			mActivity.getSuperSonic().showVideo();
		}
	}
		
	public void JAVA_SUPERSONIC_PrepareAd()
	{
		if (JAVA_VideoAdvertsSupported() != 0)
		{
			mActivity.getSuperSonic().prepareAd();
		}
	}
	
	public void JAVA_SUPERSONIC_ShowOfferWall() 
	{
		if (JAVA_VideoAdvertsSupported() != 0)
		{
			mActivity.getSuperSonic().showOfferwall();
		}
	}

	public void JAVA_SUPERSONIC_StopAd(final int nAdType)
	{
		Log.d("PDNativeMethods", "Called (not implemented) : JAVA_SUPERSONIC_StopAd");
	}



	public void JAVA_SUPERSONIC_INTER_PlayAd()
	{
		if (JAVA_VideoAdvertsSupported() != 0)
		{
			mActivity.getSuperSonic().showInterstitial();
		}
	}
	public int JAVA_SUPERSONIC_INTER_IsAdFinished()
	{
		int bRet = 0;
		// Unlike the other SuperSonic calls, this one has no platform gate, so the activity must
		// have a SuperSonic object.
		if (mActivity.getSuperSonic().adIsFinished() == true)
		{
			bRet = 1;
		}
		return bRet;
	}

//*******************************************************	
// Screen Capture


	public int JAVA_ScreenCapture_IsAvailable()
	{
			// Screen capture reports as unavailable, and the calls below it do nothing.
			return 0;
	}

	public int JAVA_ScreenCapture_HasRecording()
	{
		return 0;
	}

	public int JAVA_ScreenCapture_IsRecording()
	{
			return 0;
	}

	public int JAVA_ScreenCapture_IsRecordingWithAudio()
	{
			return 0;
	}

	public void JAVA_ScreenCapture_ShowWatchView()
	{
	}

	public void JAVA_ScreenCapture_ShowView()
	{
	}

	public void JAVA_ScreenCapture_StartRecording()
	{
	}

	public void JAVA_ScreenCapture_StartRecordingWithAudio()
	{
	}

	public void JAVA_ScreenCapture_StopRecording()
	{
	}
	

	//******************************************************
	// Nanigans
	

	public void JAVA_NanigansTrackEvent(String description, String value, String productdetail)
	{
		if (PDMainActivity.DEBUG)
		{
			// In DEBUG builds the fixed "222" replaces the caller's description; value and
			// productdetail pass through unchanged.
			mActivity.getNanigans().track("222", value, productdetail);
		} else
		{
			mActivity.getNanigans().track(description, value, productdetail);
		}
	}

	//******************************************************
	//HelpShift
	//**********************
	public void  JAVA_showConv(String sHelpShiftID, String sApiKey, String sDomain)
	{
		// Both support screens forward their id, key and domain unchanged.
		mActivity.getHelpshift().showConv(sHelpShiftID, sApiKey, sDomain);
	}
	
	public void  JAVA_showFAQ(String sPID,String sApiKey,String sDomain)
	{
		mActivity.getHelpshift().showFAQ(sPID, sApiKey, sDomain);
	}
	
	public void JAVA_SetHelpShiftPushID(String sID)
	{
	}
	


public void JAVA_MusicPrepare(String sName, final int nLoop)
	{
		// Any non-zero nLoop value means the music loops.
		mSound.prepareMusic(sName, nLoop != 0);
	}
	
	public void JAVA_MusicStart()
	{
		mSound.startMusic();
	}
	
	public void JAVA_MusicPause()
	{
		mSound.pauseMusic();
	}
	
	public void JAVA_MusicStop()
	{
		mSound.stopMusic();
	}
	
	public void JAVA_MusicVolume(final float nVol)
	{
		mSound.setVolume(nVol);
	}
	
	// Sound Effects
	//***********************
	
	public int JAVA_SamplePlay(final int nNum, final int uReps, final float nVol, final float nLR, final float nSpeed)
	{
		
	// The last two arguments go to the sound helper as nSpeed then nLR, the reverse of this
	// method's own parameter order.
	return 	mSound.playSample(nNum, uReps, nVol, nSpeed, nLR);
		
	}
	
	public void JAVA_SampleVolume(final int nSample, final float nVol)
	{
		mSound.volumeSample(nSample, nVol);
	}
	
	public void JAVA_SamplePause(final int nNum)
	{
		mSound.pauseSample(nNum);
	}
	
	public void JAVA_SampleUnPause(final int nNum)
	{
		mSound.resumeSample(nNum);
	}
	
	public void JAVA_SampleStop(final int nNum)
	{
		mSound.stopSample(nNum);
	}
	
	public int JAVA_SampleLoad(String sSample)
	{
		return mSound.load(sSample);
	}
	
	public void JAVA_SampleDelete(final int nAmount)
	{
		mSound.delete(nAmount);
	}
	
	public int JAVA_SampleIsPlaying(final int nSample)
	{
		return mSound.isPlayingSample(nSample);
	}

	// Returns 1 as soon as a connected WIFI network is found
	public int JAVA_NetworkIsWifi()
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		int nWifi = 0;
		// API 21 and newer enumerate Network objects; older releases use getAllNetworkInfo
		// instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			Network[] networks = connectivityManager.getAllNetworks();
			for(Network network :networks)
			{
				final NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
				final String networkName = networkInfo.getTypeName();
				final boolean state = networkInfo.isConnected();
				if (networkName.equalsIgnoreCase("WIFI"))
				{
					if( state == true)
					{
						nWifi = 1;
						// Stops at the first WIFI network that is connected, so 1 means at least
						// one connected WIFI network exists.
						break;
					}
				}
			}
	
		} else
		{
			NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
			for (NetworkInfo thisNetInfo : info)
			{
				String sTypeName = thisNetInfo.getTypeName();
				boolean State = thisNetInfo.isConnected();
				if (sTypeName.equalsIgnoreCase("WIFI"))
				{
					if( State == true)
					{
						nWifi = 1;
						break;
					}
				}
			}
		}
		return nWifi;
	}
	
	public int JAVA_CanOpenURL(String str)
	{	
		int bRet = 1;
	    if( str.contains("whatsapp://" )){
	    	boolean installed = false;
	    	PackageManager pm = mActivity.getPackageManager();
	    	try {
	    	    // A NameNotFoundException from the package lookup means the package is not
	    	    // installed, and the result is 0.
	    	    pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
	    	    installed = true;
	    	} catch (PackageManager.NameNotFoundException e) {
	    	    installed = false;
	    	}
	    	if( installed == false )
	    		bRet = 0;
	    }
		return bRet;	
	}
	
	public int JAVA_GetNetworkReachable()
	{
		boolean bConnected = false;
        ConnectivityManager connectivityManager =
            (ConnectivityManager)mActivity.getSystemService(mActivity.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Any active network counts as reachable; 0 is returned only when there is no active
        // network.
        if(activeNetworkInfo == null)
        {
        	bConnected = false;
        }
        else
        {
        	bConnected = true;
        }

		return bConnected==true?1:0;
	}
	
	public void JAVA_FacebookloadDetails()
	{
		 mFacebook.loadDetails();
	}
	
	public void JAVA_SetDeviceId(String sDeviceID)
	{
		// Stored under the "DEVICE_ID" key in the same preferences file that JAVA_StoreValue and
		// JAVA_GetValue use.
		JAVA_StoreValue("DEVICE_ID", sDeviceID);
	}
	
	
	// Returns device model, brand, OS version or locale depending on nType
	public String JAVA_GetSysString(final int nType)
	{
		String sStr = null;
		// 0 gives the model, 1 the brand, 2 the OS release, and 3 the language and country, such
		// as "en-GB". Any other value returns null.
		if (nType == 0)
		{
			sStr = Build.MODEL;
		} else if (nType == 1)
		{
			sStr = Build.BRAND;
		} else if (nType == 2)
		{
			sStr = Build.VERSION.RELEASE;
		} else if (nType == 3)
		{	
			String sLang = mActivity.getResources().getConfiguration().locale.getLanguage();
			String sCon = mActivity.getResources().getConfiguration().locale.getCountry();
			sLang = sLang + "-" + sCon;
			// A locale with no country still gets the hyphen, for example "en-".
			sStr = String.format(Locale.US, "%s", sLang);
		}
		return sStr;
	}
	
	public String JAVA_GetCountryCode()
	{
		return mActivity.getResources().getConfiguration().locale.getCountry();
	}
	
	public float JAVA_GooglePlayGetPlayerStat(String sStat)
	{
		// Reads the stat from the Google game client manager and logs the value before returning
		// it.
		float fStat = mActivity.GetGameClientManagerGoogle().getPlayerStat(sStat);
		Log.d(TAG, "GetPlayerStat " + sStat + "=" + fStat);
		return 	fStat;
	}
	
	public void JAVA_GooglePlayEvent(String sEvent, int nVal)
	{
		mActivity.GetGameClientManagerGoogle().Event(sEvent, nVal);
	}
	
	public void JAVA_DeleteFile(String sFile)
	{
		mFileSystem.delete(sFile);
	}
	
	public void JAVA_CreateDirectory(String sDir)
	{
		mFileSystem.mkdir(mActivity, sDir);
	}

	public void JAVA_Dir(String sDir)
	{
		mFileSystem.dir(sDir);
	}
	
	public String JAVA_GetCurrencyCode()
	{
		// Tries the configured locale first, then the default locale, and falls back to "USD". A
		// locale without a country, which Currency rejects with IllegalArgumentException, moves on
		// to the next step. Only the final fallback is recorded through the log service.
		Locale locale = mActivity.getResources().getConfiguration().locale;
		Currency cur=null;
		String currencyCode;
		// fall back to the default locale, then to USD
		try {
				cur = Currency.getInstance( locale);
		} catch( IllegalArgumentException e){
			locale = Locale.getDefault();
			try {
				cur = Currency.getInstance( locale);
			} catch( IllegalArgumentException e2){
			}
		}
		if( cur != null ) {
			currencyCode = cur.getCurrencyCode();
		}else{
			mActivity.getLogEntries().RecordLog("JAVA_GetCurrencyCode "+ locale.getCountry(), 0, "", 1);
			currencyCode = "USD";
		}
		
		return currencyCode;

	}
	
	public String JAVA_GetLaunchUri()
	{
		return mActivity.getLaunchUri();
	}

	// Local store / retrieve
	
	public String JAVA_GetValue(String sKey)
	{
		String value = null;
		SharedPreferences settings;
		// Values live in a private preferences file named after the package. A missing key reads
		// back as "", never null.
		String appName = mActivity.getApplicationContext().getPackageName();
		settings = mActivity.getSharedPreferences(appName, Context.MODE_PRIVATE);
		value = settings.getString(sKey, "");
		
		return value;
	}
	
	public void JAVA_StoreValue(String sKey, String sValue)
	{
		SharedPreferences settings = null;
		String appName = mActivity.getApplicationContext().getPackageName();
		settings = mActivity.getSharedPreferences(appName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(sKey, sValue);
		// commit writes the value synchronously, so a JAVA_GetValue call made straight afterwards
		// sees it.
		editor.commit();
	}
	
	public int JAVA_GetTimeZone()
	{
		TimeZone tz = TimeZone.getDefault();
		long mGMTOffset = tz.getOffset(1);
		// Returns the zone's standard offset in seconds, without daylight saving; for example
		// UTC+05:30 gives 19800.
		return tz.getRawOffset() / 1000;
	}
	
	public int JAVA_GetUnixTime()
	{
		// Seconds since the Unix epoch, cut down to int.
		return  (int) (System.currentTimeMillis() / 1000);
	}
	
	public int JAVA_GetMSTimer()
	{
		long mSystemTime = System.nanoTime();
		// The first call sets the origin and returns 0. Later calls return the nanoTime difference
		// divided by 1000, which is microseconds. The int cast wraps after 2147483647 of those
		// units, which is about 35.8 minutes.
		if (nTimeFirst == 0)
		{
			nTimeFirst = mSystemTime;
		}
		return (int) ((mSystemTime-nTimeFirst)/1000);
	}
	
	public String JAVA_GetDeviceIdFv()
	{
		// Every device id method asks the activity's identity object; this one and
		// JAVA_GetDeviceId both return its pId.
		return mActivity.getIdentity().pId();

	}

	public String JAVA_GetDeviceIdFa()
	{
		// Calls aIdfa and then returns the same pId value as JAVA_GetDeviceIdFv.
		mActivity.getIdentity().aIdfa();
		return mActivity.getIdentity().pId();
	}

	public String JAVA_GetDeviceAndroidId()
	{
		return mActivity.getIdentity().deviceId();
	}

	public String JAVA_GetDeviceId()
	{
		return mActivity.getIdentity().pId();
}

	public int JAVA_FacebookisActive()
	{
		// The only Facebook method that handles a missing wrapper; it returns 0 in that case.
		if (mFacebook == null)
			return 0;
		return mFacebook.isActive();
	}

	public void JAVA_Facebooklogin()
	{
		mFacebook.login();
	}

	public void JAVA_Facebooklogout()
	{
		mFacebook.logout();
	}

	public void JAVA_GetFriendPic(String str)
	{
		// This object is the callback, so the picture arrives through one of the native callback
		// overrides.
		mFacebook.requestProfilePic(str, this);

	}

	public void JAVA_SendEmail(String sTo,String sSubject,String sBody)
	{
		PDEmail.send(mActivity, sTo, sSubject, sBody);
	}
	

	public void JAVA_WhatsAppLaunch(String sURL)
	{
		Log.d("#WhatsApp", "url="+sURL);
        Intent sendInt = new Intent();
        sendInt.setType("text/plain");
        sendInt.setAction(Intent.ACTION_SEND);
		int nStart = sURL.indexOf("text=");
		String sRet = sURL.substring(nStart +5);
		int nEnd = sRet.indexOf("&");

		if( nStart == -1 )
		{
			sRet = "";
		}
		else if( nEnd == -1 )
		{
			sRet = sURL.substring(nStart +5);
		}
		else
			{
			sRet = sURL.substring(nStart +5, nStart +5 + nEnd);
			}

		try {
			// If decoding fails, the text is sent still encoded and the URL is logged.
			sRet = URLDecoder.decode(sRet, "UTF-8");
		}catch (Exception e){
			Log.e("#WhatsApp", "Decode Exception: "+sURL);
		}

		sendInt.putExtra(Intent.EXTRA_TEXT, sRet);
        sendInt.setPackage("com.whatsapp");
		try {
			// If the target package cannot handle the send intent, nothing happens and no error
			// reaches native code.
			mActivity.startActivity(sendInt);
		}catch (ActivityNotFoundException e){}
		
	}


	public int JAVA_GetPhysMem()
	{
		return PDFileSystem.getPhysMem();
	}
	
	public int JAVA_GetFreeSpaceMb()
	{
		return PDFileSystem.getFreeSpaceMb();
	}

	public void  JAVA_OpenShareSheet(String sText,String sLink,float fX,float fY)
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, sText);
		
		intent.setType("text/plain");
		
		Log.d(TAG,"share txt="+sText);
	
		// Wraps the send intent in a system chooser titled "share"; only sText goes into the
		// intent.
		mActivity.startActivity( Intent.createChooser(intent, "share") );
	}

	public void JAVA_ShareSheetText(int nType, String sText)
	{
		// Only logs the type and text.
		Log.d(TAG,"JAVA_ShareSheetText type="+nType+" txt="+sText);
	}
	public void  JAVA_OpenURL(String sURL)
	{
        if( sURL.contains("whatsapp://") )
        {
        	// WhatsApp links are shared through a send intent
        	JAVA_WhatsAppLaunch(sURL);
        }else if( sURL.contains("market://")||sURL.contains("amzn://"))
        {
        	JAVA_MarketLaunchAppStore(sURL);
        }
        else
        {

			//Open a web page on the device's platform

			mActivity.getWebViewHandler().open(sURL);

		}
	}

	public int JAVA_OfferwallSupported()
	{
		// Offerwall support follows the build flavor, the same as video adverts.
		if (getIsGoogle())
		{
			return 1;
		} else
		{
			return 0;
		}
	}


	public String JAVA_GetDeviceManufacturer()
	{
		return Build.MANUFACTURER;
	}

	public void JAVA_TRIALPAY_Init(String str)
	{
		Log.e("PDNativeMethods", "Implement : JAVA_TRIALPAY_Init");
	}
	
	public int JAVA_TRIALPAY_IsAdFinished()
	{
		int bRet = 0;
		// Uses the SuperSonic offer state: 1 once it reports no more offers, else 0.
		if( mActivity.getSuperSonic().isNoMoreOffers() == true )
			bRet = 1;
		return bRet;
	}
	
	public void JAVA_TRIALPAY_ShowOfferWall() 
	{
	}
}
