package com.solneren.android.core;

import android.content.Context;
import android.support.multidex.MultiDexApplication;
import android.support.multidex.MultiDex;

public class PDApplication extends MultiDexApplication {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super so the base context is attached before MultiDex.install receives this.
        MultiDex.install(this);
    }
	
	protected void initSingletons() {
	}

	public void customAppMethod() {
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
}
