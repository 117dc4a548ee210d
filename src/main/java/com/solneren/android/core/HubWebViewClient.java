/*
 * Filters the URLs the hub web view may load and turns zoom-trigger URLs into zoom calls on the
 * main activity's surface view instead of page loads. shouldOverrideUrlLoading and onPageStarted
 * both ask allowURL, so a refused URL is cancelled and not passed on as started. onPageFinished
 * hides the spinner of the matching slot in PDWebViewController's web view array and then shows
 * the view.
 */
package com.solneren.android.core;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class HubWebViewClient extends WebViewClient {
    private boolean allowURL(HubWebView webView, String url){
        boolean allow = true;
        if(!url.contains("www.blocked-site.example")){
            Log.d("#allowURL", "_|" + url + "|_");

            if(!url.contains("SocialHubZoomTrigger")) {
                if(url.contains("HelpShift")) {
                    allow = false;
                }
			}
			else {
				// Matched as substrings in this order, so "SocialHubZoomTrigger3" gives level 3,
				// while a bare "SocialHubZoomTrigger" or an unlisted digit falls through to level
				// 1.
				if(url.contains("SocialHubZoomTrigger2")) {
					((PDMainActivity)webView.getContext()).getSurfaceView().WebViewZoomTrigger(webView.Id, 2);
				} else if(url.contains("SocialHubZoomTrigger3")) {
					((PDMainActivity)webView.getContext()).getSurfaceView().WebViewZoomTrigger(webView.Id, 3);
				} else if(url.contains("SocialHubZoomTrigger4")) {
					((PDMainActivity)webView.getContext()).getSurfaceView().WebViewZoomTrigger(webView.Id, 4);
				} else if(url.contains("SocialHubZoomTrigger5")) {
					((PDMainActivity)webView.getContext()).getSurfaceView().WebViewZoomTrigger(webView.Id, 5);
				} else {
					((PDMainActivity)webView.getContext()).getSurfaceView().WebViewZoomTrigger(webView.Id, 1);
				}
				allow = false;
			}
        } else {
            allow = false;
        }
        return allow;
    }

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true cancels the load, so this is the inverse of allowURL.
		return !allowURL((HubWebView)view, url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if(allowURL((HubWebView)view, url)) {
			super.onPageStarted(view, url, favicon);
		}
   }

	@Override
	public void onPageFinished(WebView view, String url) {
		for(int i=0 ; i < PDWebViewController.MAXWEBVIEWS ; i++) {
		if(view.equals(PDWebViewController.webView[i])) {
		if(PDWebViewController.webView[i].networkSpinner != null) {
			PDWebViewController.webView[i].networkSpinner.setVisibility(View.INVISIBLE);
		}
		}
		}
		
		super.onPageFinished(view, url);
		((HubWebView)view).setVisibility(View.VISIBLE);
	}
}
