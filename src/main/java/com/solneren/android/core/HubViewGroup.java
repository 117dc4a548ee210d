package com.solneren.android.core;

import android.view.ViewGroup;

/**
 * Overlay holding the hub web views; its children are placed by PDWebViewController from their
 * stored rectangles.
 */
public class HubViewGroup extends ViewGroup {

    private PDMainActivity mActivity;

    public HubViewGroup(PDMainActivity activity) {
        super(activity);
        mActivity = activity;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mActivity.getWebViewController().onLayout();
    }
}
