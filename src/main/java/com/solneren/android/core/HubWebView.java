package com.solneren.android.core;

import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ImageView;

/**
 * A web view of the hub overlay. PDWebViewController keeps its rectangle, extras and slot index
 * in these fields.
 */
public class HubWebView extends WebView {

    public ImageView cancelButton;
    public ImageView networkSpinner;
    public float networkSpinnerTheta;
    public int mx1;
    public int my1;
    public int mx2;
    public int my2;
    public int Id;
    public boolean ImageFlag;
    private PDMainActivity mActivity;

    public HubWebView(PDMainActivity activity) {
        super(activity);
        mActivity = activity;
    }

    // Every touch the view receives is reported to the game before the page handles it.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mActivity.getSurfaceView().onTouchWebView();
        return super.onTouchEvent(event);
    }
}
