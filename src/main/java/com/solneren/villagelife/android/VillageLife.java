/*
 * Game activity that turns on the shared DEBUG flag for debug builds, then registers its own
 * class.
 */
package com.solneren.villagelife.android;

import android.os.Bundle;

import com.solneren.android.core.PDMainActivity;

public class VillageLife extends PDMainActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		
		// Debug builds enable DEBUG
		if (getResources().getString(R.string.app_build_type).equals("debug")) { 
			PDMainActivity.DEBUG = true;			
		} 

		// DEBUG is set first, so it is already true while super.onCreate runs.
		super.onCreate(savedInstanceState);
		
        SetGameActivityClass(getClass());
	}
}
