/*
 * Shows up to ten web views over the activity, each kept in a numbered slot of a static array that
 * every controller instance shares. Each public call wraps its arguments in a Runnable and posts
 * it to the UI thread, so open, move, flag and close requests run there in the order they were
 * posted. The first open creates a full-screen container, and each open then adds the web view, an
 * optional centred spinner image and a hidden close image. Each web view stores its rectangle, so
 * moves and onLayout can place the view, its close image and its spinner together.
 */
package com.solneren.android.core;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.ImageView;

public class PDWebViewController
{
	private PDMainActivity mActivity;
	private HubViewGroup hubView;
	/**
	 * Flags are separate bits and are combined with OR; for example 8|32 = 40 shows the close
	 * image and turns off zoom controls.
	 */
	public static final int eWEBVIEWFLAG_SCALEFIT = 1;
	public static final int eWEBVIEWFLAG_NOSCROLLING = 2;
	public static final int eWEBVIEWFLAG_NOUSERINPUT = 4;
	public static final int eWEBVIEWFLAG_CANCELBUTTON  = 8;
	public static final int eWEBVIEWFLAG_NOZOOM  = 32;
	public static final int eWEBVIEWFLAG_SILENCE = 0x10;
	/**
	 * These give the close image's offset and size relative to the web view's top-left corner. A
	 * view at (100,200) gets a button spanning (105,205) to (155,255).
	 */
	private int webviewCancelX = 5;
	private int webviewCancelY = 5;
	private int webviewCancelWidth = 50;
	private int webviewCancelHeight = 50;
	public static final int MAXWEBVIEWS = 10;
	/**
	 * The slot index passed to every public method indexes this array. An index outside 0..9
	 * throws inside the posted Runnable on the UI thread, not in the caller.
	 */
	public static HubWebView webView[] = new HubWebView[MAXWEBVIEWS];

	public PDWebViewController(PDMainActivity mainActivity)
	{
		mActivity = mainActivity;
	}

	/**
	 * Called only from an open when no container exists yet. Turning off child clipping lets
	 * children draw outside their bounds. The container is added on top of the activity's existing
	 * content.
	 */
	private void WebViewRunnableInit()
	{
		hubView = new HubViewGroup(mActivity);
		hubView.setClipChildren(false);
		mActivity.addContentView(hubView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	//
	// Close WebView
	//
	public void CloseURL(int currentId)
	{
		// Views may only be changed on the UI thread, so this returns before the close has
		// happened.
		mActivity.runOnUiThread(new WebViewRunnableClose(mActivity, currentId));
	}

	private class WebViewRunnableClose implements Runnable
	{
		private int mIndex;
		public WebViewRunnableClose(Activity activity, int id)
		{
			mIndex = id;
		}

		@Override
		public void run()
		{
			// The cancel button and spinner are detached first, then the page is blanked and the
			// web view removed and destroyed. The slot is cleared even when it was already empty.
			if (webView[mIndex] != null)
			{
				if (webView[mIndex].cancelButton != null)
				{
					((ViewGroup) webView[mIndex].cancelButton.getParent()).removeView(webView[mIndex].cancelButton);
				}
				webView[mIndex].cancelButton = null;

				if (webView[mIndex].networkSpinner != null)
				{
					((ViewGroup) webView[mIndex].networkSpinner.getParent()).removeView(webView[mIndex].networkSpinner);								
				}
				
				webView[mIndex].networkSpinner = null;
				webView[mIndex].loadUrl("about:blank");
				((ViewGroup) webView[mIndex].getParent()).removeView(webView[mIndex]);
				webView[mIndex].destroy();
			}
			webView[mIndex] = null;
		}
	}

	//
	// Move WebView
	//
	public void MoveURL_Sized(int currentId, int x1, int y1, int x2, int y2)
	{
		mActivity.runOnUiThread(new WebViewRunnableMove(mActivity, currentId, x1, y1, x2, y2));
	}
	
	private class WebViewRunnableMove implements Runnable
	{
		private int mIndex;
		private int mx1;
		private int my1;
		private int mx2;
		private int my2;
		
		public WebViewRunnableMove(Activity activity, int id, int x1, int y1, int x2, int y2)
		{
			mIndex = id;
			mx1 = x1;
			my1 = y1;
			mx2 = x2;
			my2 = y2;
		}

		@Override
		public void run()
		{
			// A move on an empty slot does nothing. The rectangle is stored so that onLayout can
			// apply it again later.
			if (webView[mIndex] != null)
			{
				webView[mIndex].mx1 = mx1;
				webView[mIndex].my1 = my1;
				webView[mIndex].mx2 = mx2;
				webView[mIndex].my2 = my2;
				webView[mIndex].layout(mx1, my1, mx2, my2);

				if (webView[mIndex].cancelButton != null)
				{
					webView[mIndex].cancelButton.layout(mx1+webviewCancelX, my1+webviewCancelY, mx1+webviewCancelX+webviewCancelWidth, my1+webviewCancelY+webviewCancelHeight);
				}

				if (webView[mIndex].networkSpinner != null)
				{
					setSpinner(webView[mIndex].networkSpinner, webView[mIndex]);
				}
			}
		}
	}

	//
	//  Open WebView
	//
	public void OpenURL_Sized(String url, int index, int x1, int y1, int x2, int y2)
	{
		mActivity.runOnUiThread( new WebViewRunnableOpen(mActivity, url, index, x1, y1, x2, y2) );
	}


	private class WebViewRunnableOpen implements Runnable
	{
		private String mId;
		private int mIndex;
		private int mx1;
		private int my1;
		private int mx2;
		private int my2;
		
		public WebViewRunnableOpen(Activity activity, String url, int webIndex, int x1, int y1, int x2, int y2)
		{
			mId = url;
			mIndex = webIndex;
			mx1 = x1;
			my1 = y1;
			mx2 = x2;
			my2 = y2;
		}

		@Override
		public void run()
		{
			// Opening a slot that is already in use first removes and destroys the old view with
			// its images. The page is not blanked first, unlike in a close.
			if (webView[mIndex] != null)
			{
				if (webView[mIndex].cancelButton != null)
				{
					((ViewGroup) webView[mIndex].cancelButton.getParent()).removeView(webView[mIndex].cancelButton);
					webView[mIndex].cancelButton = null;
				}
				if (webView[mIndex].networkSpinner != null)
				{
					((ViewGroup) webView[mIndex].networkSpinner.getParent()).removeView(webView[mIndex].networkSpinner);					
					webView[mIndex].networkSpinner = null;
				}
				((ViewGroup) webView[mIndex].getParent()).removeView(webView[mIndex]);
				webView[mIndex].destroy();
				webView[mIndex] = null;
			}

			if (hubView == null)
			{
				WebViewRunnableInit();
			}

			webView[mIndex] = new HubWebView(mActivity);
			hubView.addView(webView[mIndex]);

			webView[mIndex].setWebViewClient(new HubWebViewClient());

			// Only URLs without ".jpg" get a spinner, so a ".png" URL still shows one.
			if (mId.contains(".jpg") == false)
			{
				webView[mIndex].networkSpinner = new ImageView(mActivity);
				Uri url = Uri.parse("android.resource://" + mActivity.getPackageName() + "/drawable/network_spinner");
				webView[mIndex].networkSpinner.setImageURI(url);
				hubView.addView(webView[mIndex].networkSpinner);
				setSpinner(webView[mIndex].networkSpinner, webView[mIndex]);
				webView[mIndex].networkSpinner.setVisibility(View.VISIBLE);
			}

			webView[mIndex].mx1 = mx1;
			webView[mIndex].my1 = my1;
			webView[mIndex].mx2 = mx2;
			webView[mIndex].my2 = my2;
			// The close image starts hidden and becomes visible only when SetURL_Flags passes the
			// cancel-button bit.
			webView[mIndex].cancelButton = new ImageView(mActivity);
			Uri url = Uri.parse("android.resource://" + mActivity.getPackageName() + "/drawable/webviewclose");				
			webView[mIndex].cancelButton.setImageURI(url);
			hubView.addView(webView[mIndex].cancelButton);
			webView[mIndex].cancelButton.layout(mx1+webviewCancelX, my1+webviewCancelY, mx1+webviewCancelX+webviewCancelWidth, my1+webviewCancelY+webviewCancelHeight);
			webView[mIndex].cancelButton.setVisibility(View.INVISIBLE);
			webView[mIndex].cancelButton.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v)
				{
					// The click runs on the UI thread already, so the close runs directly instead
					// of being posted. The surface view is told about the slot with the value 1
					// before the slot is emptied.
					if (v == webView[mIndex].cancelButton)
					{
						Log.e("WebView", "cancelbuttonb clicked #"+mIndex);
						mActivity.getSurfaceView().WebViewZoomTrigger(mIndex, 1);
						new WebViewRunnableClose(mActivity, mIndex).run();
					}
				}
			});

			// An alpha of 1 out of 255 makes the background almost fully transparent.
			webView[mIndex].setBackgroundColor(Color.argb(1, 1, 1, 1));

			webView[mIndex].setDrawingCacheBackgroundColor(Color.BLACK);
			webView[mIndex].Id = mIndex;

			webView[mIndex].getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

			webView[mIndex].setLayerType(View.LAYER_TYPE_SOFTWARE, null);

			webView[mIndex].getSettings().setUseWideViewPort(true);
			webView[mIndex].getSettings().setLoadWithOverviewMode(true);
			webView[mIndex].getSettings().setJavaScriptEnabled(true);
			webView[mIndex].setOnTouchListener(null);

			webView[mIndex].getSettings().setAllowFileAccess(true);
			webView[mIndex].getSettings().setAppCacheEnabled(true);

			webView[mIndex].layout(mx1, my1, mx2, my2);

			// An image URL with no query is not loaded directly. It goes into a small HTML page
			// that stretches the image to the view's full width and turns off user scaling, and
			// ImageFlag records which path was taken.
			if ( (mId.contains(".jpg") || mId.contains(".png")) && !mId.contains("?"))
			{
				String data = "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"user-scalable=no\"></head>"+
						"<body style=\"width:100%; margin: 0; padding: 0\">"+
						"<img src=\""+mId+"\" style=\"width:100%;margin:0;padding:0\" /></body></html>";
				webView[mIndex].loadData(data, "text/html; charset=UTF-8", null);
				webView[mIndex].ImageFlag = true;
			}
			else
			{
				// The view height is sent as a query parameter. For example, my1=100 and my2=500
				// give "?height=400", or "&height=400" after an existing query.
				int height = my2-my1;
				String sizedUrl = mId + (mId.contains("?") ? "&" : "?") + "height=" + height;
				webView[mIndex].loadUrl( sizedUrl );
				webView[mIndex].ImageFlag = false;
			}
		}
	}
	
	//
	// SetWebView Flags
	//
	public void SetURL_Flags(int currentId, int flags)
	{
		mActivity.runOnUiThread(new WebViewRunnableSetFlags(mActivity, currentId, flags));
	}
	
	private class WebViewRunnableSetFlags implements Runnable
	{
		private int mIndex;
		private int mFlags;
		
		public WebViewRunnableSetFlags(Activity activity, int id, int flags)
		{
			mIndex = id;
			mFlags = flags;
		}
		
		@Override
		public void run()
		{
			if (webView[mIndex] != null)
			{
				//	mFlags  eWEBVIEWFLAG_CANCELBUTTON      8
				//      eWEBVIEWFLAG_NOUSERINPUT          4
				//         eWEBVIEWFLAG_NOZOOM            32

				if (webView[mIndex].networkSpinner != null)
				{
					// The rotation comes from the clock at one degree per 3 ms. For example, 1000
					// ms gives 333 % 360 = 333 degrees, so each flag call turns the spinner a
					// little further.
					webView[mIndex].networkSpinnerTheta = System.currentTimeMillis()/3 % 360;
					webView[mIndex].networkSpinner.setRotation(webView[mIndex].networkSpinnerTheta);
				}

				// Every flag call sets all three settings. A bit that is missing hides the close
				// image, restores touch input or turns zoom controls back on.
				if ((mFlags & PDWebViewController.eWEBVIEWFLAG_CANCELBUTTON)==PDWebViewController.eWEBVIEWFLAG_CANCELBUTTON)
				{
					webView[mIndex].cancelButton.setVisibility(View.VISIBLE);
				}
				else
				{
					webView[mIndex].cancelButton.setVisibility(View.INVISIBLE);
				}
				if ((mFlags & PDWebViewController.eWEBVIEWFLAG_NOUSERINPUT)==PDWebViewController.eWEBVIEWFLAG_NOUSERINPUT)
				{
					// A listener that returns true consumes every touch, so the web view never
					// gets it. The listener in the else branch returns false, which lets touches
					// through.
					webView[mIndex].setOnTouchListener(new View.OnTouchListener()
					{	
						@Override
						public boolean onTouch(View v, MotionEvent event)
						{
							return true;
						}
					});
				}
				else
				{
					webView[mIndex].setOnTouchListener(new View.OnTouchListener()
					{	
						@Override
						public boolean onTouch(View v, MotionEvent event)
						{
							return false;
						}
					});
				}
				if ((mFlags & PDWebViewController.eWEBVIEWFLAG_NOZOOM)==PDWebViewController.eWEBVIEWFLAG_NOZOOM)
				{
					webView[mIndex].getSettings().setBuiltInZoomControls(false);

				}
				else
				{
					webView[mIndex].getSettings().setBuiltInZoomControls(true);
				}
			}
		}
	}
	
	/**
	 * Centres a 64-pixel square on the web view's stored rectangle using integer division. For x
	 * 0..400 and y 100..500 the centre is (200,300), so the spinner spans (168,268) to (232,332).
	 */
	public static void setSpinner(ImageView spinner, HubWebView spinner_webView) 
	{
		int size = 64;
		int centerX;
		int centerY;
		centerX = (spinner_webView.mx1+spinner_webView.mx2)/2;
		centerY = (spinner_webView.my1+spinner_webView.my2)/2;
		spinner.layout(centerX-size/2, centerY-size/2, centerX + size/2, centerY + size/2);
	}
	
	
	/**
	 * Lays out the web view, close image and spinner of each occupied slot again from the stored
	 * rectangle, because these children are positioned by hand rather than by the container.
	 */
	public void onLayout() 
	{
		for (int i=0; i<MAXWEBVIEWS; i++)
		{
			if (webView[i] != null)
			{
				webView[i].layout(webView[i].mx1, webView[i].my1, webView[i].mx2, webView[i].my2);
	
				if (webView[i].cancelButton != null)
				{
					webView[i].cancelButton.layout(webView[i].mx1+webviewCancelX, webView[i].my1+webviewCancelY, webView[i].mx1+webviewCancelX+webviewCancelWidth, webView[i].my1+webviewCancelY+webviewCancelHeight);
				}
	
				if (webView[i].networkSpinner != null)
				{
	
					setSpinner(webView[i].networkSpinner, webView[i]);
				}
			}
		}
	}

	/**
	 * Only the stored close-button geometry changes here. Buttons that already exist move to the
	 * new place at the next open, move or onLayout call.
	 */
	public void setSocialHub(int x, int y, int width, int height)
	{
		webviewCancelX = x;
		webviewCancelY = y;
		webviewCancelWidth = width;
		webviewCancelHeight = height;

	}
}
