/*
 * Wraps the Facebook SDK for the native game layer behind PDMainActivity: login sessions, Graph
 * user and friend lookups, app request dialogs, profile pictures and interstitial ads. Results are
 * stored in fields that the native side polls through getters and 0/1 int methods, not returned
 * through callbacks. getSession lazily creates one SessionTracker, and every session method goes
 * through it. When the session opens, call stores the token and fetches the user's id and names
 * asynchronously; logout clears them. The interstitial listener callbacks set mAdIsReady and
 * mAdIsFinished, which FBADS_IsAdReady and FBADS_IsAdFinished report and FBADS_ShowAd checks.
 */
package com.solneren.android.thirdparty;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.internal.SessionTracker;
import com.facebook.internal.Utility;
import com.facebook.model.GraphMultiResult;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.solneren.android.core.PDMainActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PDFacebook implements Session.StatusCallback, InterstitialAdListener {
	// fields
	private PDMainActivity mActivity;
	private final String 	TAG = "#PDFacebook";
	private Context 		mContext;
	private SessionTracker	mSessionTracker;
	/**
	 * Set to true only by onInterstitialDismissed, and cleared again when an ad is shown or
	 * displayed.
	 */
	private boolean mAdIsFinished;
	private boolean mAdIsReady;
	private String mUserId;
	private String mUserName;
	private String mUserFirstName;
	private String mRefUrl;
	/**
	 * Holds "" while a request dialog is pending or none has been made, the returned request id on
	 * success, and "FAIL" on cancel or error.
	 */
	private String mCurrentRequestId = "";
	private String mToken;
	private String mAppId;
	/**
	 * Stays -1 until the last page of invitable friends has been parsed, then holds the list size;
	 * it remains -1 if any page returns an error.
	 */
	private int    mNumFriends=-1;
	private List<GraphUser> friends = null;
	/**
	 * Kept in a field so each follow-up page request can pass the same callback, and every page
	 * appends to friends.
	 */
	public Request.Callback callback = null;
	private InterstitialAd interstitialAd;
	
	// methods
	public PDFacebook(Context context,PDMainActivity activity) {
		mRefUrl         = "";
		mContext = context;
		mActivity = activity;
		mAppId = Utility.getMetadataApplicationId(context);
		mAppId = mActivity.getNativeMethods().getPARAMString("PARAM_AND_FB_APP_ID");
			
		// start with a fresh session when there is none or it is closed
		Session session = getSession();
 
		if (session==null || session.getState().isClosed()){
			mSessionTracker.setSession(null);			
			Session.setActiveSession(new Session.Builder(context).setApplicationId(mAppId).build());			
		}
		// Starts loading the first interstitial as soon as the wrapper exists.
		FBADS_Init("");		
	}
	private List<String> getRequiredPermissions() {
		return Arrays.asList("email", "user_friends");
	}	
	/**
	 * Returns null if the asset cannot be opened, and also when BitmapFactory cannot decode the
	 * stream.
	 */
	public static Bitmap getBitmapFromAsset(Context context, String strName) {
	    AssetManager assetManager = context.getAssets();
	    Bitmap bitmap = null;
        try {
            InputStream istr = assetManager.open(strName);
            bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
        } catch (IOException e) {
            return null;
        }
	    return bitmap;
	}	
	public String checkForNotifications () {
		String notificationId="";
		String uri = mActivity.getLaunchUri();
		if (uri.indexOf("action=stream")!=-1) {
			notificationId = getUrlParam("ut",uri);
            Log.e(TAG,"checkForNotifications WallPost: ut="+notificationId);
		}
		return notificationId;
	}
	public String getCurrentRequestId() {
		return mCurrentRequestId;
	}	
	/**
	 * EDataType 0 gives the id, 1 the name, 2 the last name and 3 the picture URL; any other value
	 * or a missing picture gives null, as does calling before the friend list exists; idx must be
	 * within the list.
	 */
	public String getFriendData (int idx , int EDataType) {
		String val = null;
		if (friends == null)
			return null;	
		GraphUser friend = friends.get(idx);	
		if (friend != null ) {	
			if (EDataType == 0)
				val = friend.getId();
			else if (EDataType == 1)
				val = friend.getName();
			else if (EDataType == 2)
				val = friend.getLastName();	
			else if (EDataType == 3) {					
				JSONObject json = friend.getInnerJSONObject();
				try {
					val = json.getJSONObject("picture").getJSONObject("data").getString("url");					
				}
				catch (JSONException e) {
				}						
			}
		}	
		return val;	
	}	
	public int getNumFriends() {
		return mNumFriends;
	}
	private List<GraphUser> getResults(Response response) {
		return response.getGraphObjectAs(GraphMultiResult.class).getData().castToListOf(GraphUser.class);
	}
	public String getRefUrl() {
		return mRefUrl;
	}
	/**
	 * Every caller shares the one tracker, which is created on first use with this object as the
	 * status callback.
	 */
	private Session getSession() {
		if (mSessionTracker == null) {
			mSessionTracker = new SessionTracker(mContext, this);
		}		
		return mSessionTracker.getSession();
	}
	public String getToken() {
		return mToken;
	}
	/**
	 * Tries "&key=" before "?key=" so the key matches whether or not it is the first parameter;
	 * for key "ut" and "a?b=1&ut=42&y=1" it keeps "ut=42&y=1", then takes the text from after "="
	 * up to the next "&", giving "42".
	 */
	private String getUrlParam(String key, String str) {
		int start = str.indexOf("&"+key+"=");
		if (start ==-1)
			start = str.indexOf("?"+key+"=");			
		if (start == -1)
			return "";		
		str = str.substring(start+1);
		start = str.indexOf("=")+1;
		int end = str.indexOf("&");
		if (end == -1)
			end = str.length();		
		str = str.substring(start,end);
		return str;
	}
	public String getUserFirstName() {
		return mUserFirstName;
	}
	public String getUserId() {
		return mUserId;
	}
	public String getUserName() {
		return mUserName;
	}
	
	/**
	 * A cached but unopened token (CREATED_TOKEN_LOADED) also counts as active here.
	 */
	public int isActive() {
		Session session = getSession();
		Boolean valid = false;		
		if (session != null) {
			SessionState state = session.getState();
			valid = state==SessionState.CREATED_TOKEN_LOADED || state.isOpened();
		}
		if (!valid)
			return 0;
		return 1;
	}	
	public boolean isPermissionGranted(String permission) {
		Session session = getSession();			
		return session.isPermissionGranted(permission);
	}	
	public void loadDetails () {
		getSession();
	}
	/**
	 * mContext is cast to Activity, so the wrapper must have been built with an Activity context;
	 * the open result arrives in call because this is set as callback.
	 */
	public void login() {
		Session session = getSession();
		if (session==null || session.getState().isClosed()){
			mSessionTracker.setSession(null);			
			session = new Session.Builder(mContext).setApplicationId(mAppId).build();
			Session.setActiveSession(session);			
		}
		Session.OpenRequest openRequest = new Session.OpenRequest((Activity) mContext);
		if (openRequest != null) {
			openRequest.setDefaultAudience(SessionDefaultAudience.FRIENDS);
			openRequest.setPermissions(getRequiredPermissions());
			openRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
			openRequest.setCallback(this);
            session.openForRead(openRequest);
		}			
	}	
	public void logout() {
		Session session = getSession();
		if (session != null && Session.getActiveSession().isOpened())
			session.closeAndClearTokenInformation();
		// User data is cleared even when no session was open.
		mToken = null;
		mUserId = null;
		mUserName = null;
		mUserFirstName = null;
	}	
	public void onDestroy() {
        if (interstitialAd!=null){
            interstitialAd.destroy();   
        }
	}
	public void makeRequest(String message,String to,String data) {
		Log.d(TAG,"makeRequest msg:"+message+" Data:"+data+" list:"+to);
		final Bundle params = new Bundle();
		params.putString("method",  "apprequests");
		params.putString("message", message);
		params.putString("to",      to);
		params.putString("data",    data);
		params.putString("frictionless","1");
		// Reset current id
		mCurrentRequestId = "";		
		// The request dialog is built and shown on the UI thread.
		mActivity.runOnUiThread(new RequestRunnable(params));
	}
	public void refreshPermissions() {
		mActivity.runOnUiThread(
			new Runnable() {
				public void run() {
					Session session = getSession();
					session.refreshPermissions();				
				}
			}
		);
	}
	/**
	 * executeAndWait blocks the calling thread until every page has been fetched, because each
	 * follow-up page runs inside the previous page's callback.
	 */
	public void requestInvitableFriends () {
		mNumFriends=-1;
		friends = null;		
		final Session session = getSession();	
		final String APP_FRIENDS = "/me/invitable_friends";			
        Bundle params = new Bundle();
        params.putString("fields", "id, name, picture.width(128).height(128), administrator");
        params.putString("picture", "128");				                
        callback = new Request.Callback() {
            public void onCompleted(Response response) {
                FacebookRequestError error = response.getError();
                if (error != null) {
                    Log.e(TAG, error.toString());
                }
                else {	                    	
                    // Responses that arrive after the active session has changed are ignored.
                    if (session == Session.getActiveSession()) {
                    	if (response != null) {
                    		if (friends == null) {
                    			// first request
                    			friends = getResults(response);
                    		}	                    		
                    		else {
                    			friends.addAll(getResults(response));
                    		}
                        	JSONObject json = response.getGraphObject().getInnerJSONObject();
                        	String nxt = "", cursor = "";                   	
                        	try {
                        		JSONObject paging = json.getJSONObject("paging");
                        		// When paging, cursors, after or next are missing, getJSONObject
                        		// or getString throws, and the catch below treats that as the last
                        		// page.
                        		JSONObject cursors = json.getJSONObject("paging").getJSONObject("cursors");                        		
                                cursor = cursors.getString("after");
                                // no further page when "next" is missing
                                nxt = paging.getString("next");
                                Bundle params = new Bundle();
                                params.putString("fields", "id, name, picture.width(128).height(128)");
                                params.putString("picture", "128");	                                
                                params.putString("after", cursor);
                                // Later pages request the same fields minus administrator,
                                // starting after the cursor of this page; this nests one more
                                // callback per page.
                                Request requestNew = new Request(session, APP_FRIENDS, params, HttpMethod.GET, callback);
                                requestNew.executeAndWait();
                            }
                            catch (Exception e) {
                                // Reached only on the last page, so mNumFriends is set once, after
                                // all pages have been appended.
                                mNumFriends = friends.size();
                            }
                        }
                    }
                }
            }
        };
        Request request = new Request(session, APP_FRIENDS, params, HttpMethod.GET, callback);
        request.executeAndWait();      		
	}	
    public void requestPermission(String permission) {    	
		Session session = getSession();		
        Session.NewPermissionsRequest req = new Session.NewPermissionsRequest(mActivity,permission);
        // The permission is always requested as a publish permission.
        session.requestNewPublishPermissions(req);
    }	
	/**
	 * A string starting with "https:" is used as the URL; anything else is treated as a user id
	 * and sent to the Graph picture endpoint at 100x100. The download runs synchronously on the
	 * caller's thread.
	 */
	public void requestProfilePic (String useridOrURL,final AssetCallback cbk) {
		URL url;
		if (useridOrURL.indexOf("https:")==0) {
			try {
				url = new URL(useridOrURL);
			} catch  (MalformedURLException e) {
				Log.e(TAG, e.getMessage());
				return;
			}			
		}
		else {
			try {
				url = new URL("https://graph.facebook.com/"+useridOrURL+"/picture?type=large&width=100&height=100");				        	
			} catch  (MalformedURLException e) {
				Log.e(TAG, e.getMessage());
				return;
			}
		}
		try {
			InputStream img;	
			img = url.openConnection().getInputStream();
			Bitmap bmp = BitmapFactory.decodeStream(img);
			img.close();
			if (bmp != null) {	
				// Only bitmaps with 4 bytes per pixel and no row padding are passed on; for
				// example 100x100 at 4 bytes gives 400 row bytes * 100 = 40000 = 4*100*100, while
				// a 2-byte-per-pixel bitmap is dropped.
				int size = 4 * bmp.getWidth()*bmp.getHeight();    	    		    	    		
				if (size != bmp.getRowBytes() * bmp.getHeight()) {
					bmp = null;
				}	
			}
			if (bmp != null) {
				int size = bmp.getRowBytes() * bmp.getHeight();   
				java.nio.ByteBuffer buffer = ByteBuffer.allocate(size);
				bmp.copyPixelsToBuffer(buffer);
				byte[] array = buffer.array();
				buffer = null;		
				if (bmp != null) {
					if (size == 4*bmp.getWidth()*bmp.getHeight()) {
						cbk.JNIStoreImageData(array, bmp.getWidth(), bmp.getHeight());
					}
					else {
						Log.e(TAG, "Bitmap size not 4*w*h");
					}
				}
			} 
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
		}				
	} 
	public int FBADS_IsAdFinished () {
		if (mAdIsFinished)
			return 1;
		return 0;
	}	
	public int FBADS_IsAdReady () {	
		if (mAdIsReady)
			return 1;
		return 0;
	}		
	public void FBADS_Init(String sMode){
		mAdIsReady=false;
        loadInterstitialAd();
	}
	public void FBADS_PrepareAd() {
		mAdIsReady = false;
        loadInterstitialAd();
	}	
	/**
	 * The ready flag is cleared once the ad is shown, so the same ad cannot be shown twice; the
	 * next ad loads on dismissal.
	 */
	public void FBADS_ShowAd(int AdType) {
        if (!mAdIsReady){
            Log.d(TAG,"Ad is not ready");
            return;
        }		
        mAdIsFinished = false;
        interstitialAd.show();
        mAdIsReady=false;
	}		
	public void FBADS_ShowOfferWall() {
	}		
	public void FBADS_StopAd(int AdType) {
	}
    @Override
    public void call(Session session, SessionState state, Exception e) {
        if (state.isOpened()) {
        	mToken = session.getAccessToken();
        	Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
        		@Override
        		public void onCompleted(GraphUser user, Response response) {
        			if (user != null) {
        				mUserName = user.getName();
        				mUserFirstName = user.getFirstName();
        				mUserId = user.getId();
        			}
         		}
        	});
			Bundle params = new Bundle();
			params.putString("fields", "id,name,first_name");
			request.setParameters(params);
			request.executeAsync();

        } else if (state.isClosed() || state ==SessionState.CREATED || state ==SessionState.CREATED_TOKEN_LOADED){
        	session.closeAndClearTokenInformation();
        	logout();
        }
    }	
    /**
     * Load the interstitial Ad
     */

    private void loadInterstitialAd(){       
        // The previous ad is destroyed first, so only one interstitial is held at a time.
        if (interstitialAd!=null) {
            interstitialAd.destroy();
        }
        mAdIsReady=false;
        interstitialAd = new InterstitialAd(mActivity, mActivity.getNativeMethods().getPARAMString("ANDROID_FB_PLACEMENT_ID"));
        interstitialAd.setAdListener(this);
        
        // In debug builds the listed devices are registered as test devices.
        if (PDMainActivity.DEBUG) {
            AdSettings.addTestDevice("3a1bf9dae6d13b3fa332c1134cfa8543");   
            AdSettings.addTestDevice("0e2d9bf9e187b193032a3822024dd456");  
        }            
        
        interstitialAd.loadAd();
    }
        
    
    @Override
	public void onError (Ad ad, AdError error) {
        // A load error leaves mAdIsReady false, so FBADS_ShowAd refuses until FBADS_PrepareAd
        // loads again.
        if (error.getErrorCode()==AdError.NO_FILL_ERROR_CODE)
            Log.e(TAG,"FB Interstitial failed (1001) no ad to show");
	}     
    @Override
    public void onAdClicked(Ad ad){
    }
	@Override
	public void onAdLoaded (Ad ad) {
		mAdIsReady = true;		
	}
    @Override
    public void onInterstitialDismissed(Ad ad){
        mAdIsFinished=true;
        mAdIsReady=false;	  
        // The next ad starts loading as soon as the current one is dismissed.
        loadInterstitialAd();
    }	
    @Override
    public void onInterstitialDisplayed(Ad ad){
        mAdIsFinished=false;
    }	    

    public interface AssetCallback {
    	public void JNIStoreImageData(final byte[] array,int w,int h);
    }	
	private class RequestRunnable implements Runnable {
		public RequestRunnable(final Bundle params) {
			this.params = params;
		}
		private final Bundle params;
		public void run() {
			new WebDialog.RequestsDialogBuilder(mContext,Session.getActiveSession(),params).setOnCompleteListener(
			new WebDialog.OnCompleteListener() {
				@Override
				public void onComplete(Bundle values, FacebookException error) {
                    // Have to return to immersive mode
                    mActivity.goImmersive();
					if (error == null) {
						// A null request id means the dialog closed without sending, which is
						// recorded as "FAIL".
						String requestId = values.getString("request");
						mCurrentRequestId = requestId;
						if ( requestId != null )
							Toast.makeText(mContext, "Request sent", Toast.LENGTH_SHORT).show();
						else {
							Toast.makeText(mContext, "Request cancelled",Toast.LENGTH_SHORT).show();
							mCurrentRequestId = "FAIL";
                        }
					}
					else {
						if (error instanceof  FacebookOperationCanceledException)
							Toast.makeText(mContext, "Request Cancelled",Toast.LENGTH_SHORT).show();
						else
							Log.d(TAG, "#Facebook Request Network Error");
						mCurrentRequestId = "FAIL";
					}
				}
			}).build().show();
		}
	}	
	public void setRefUrl(String url) {
		// A null is stored as "", so getRefUrl never returns null.
		if (url==null)
			url="";
		mRefUrl = url;
	}
}
