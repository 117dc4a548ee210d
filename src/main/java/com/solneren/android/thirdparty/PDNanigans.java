/*
 * Sets up the Nanigans tracker and sends its events, always adding the device's advertising id as
 * a parameter. mNanigans is static and is set in the constructor, so getEventParam, track and
 * trackPurchase all need an instance to have been built first.
 */
package com.solneren.android.thirdparty;

import android.util.Log;

import com.b.a.a.d;
import com.solneren.android.core.PDMainActivity;

public class PDNanigans implements PDPurchasingReceiver {
	private PDMainActivity mActivity = null;
	
	static Nanigans mNanigans;
	
	String mPId;
	
	public PDNanigans( PDMainActivity activity , String cAppName, String sAppName) {
        mActivity = activity;
        
        mNanigans = Nanigans.Instance();
        mNanigans.Initialize(cAppName, mActivity);
        
        if( PDMainActivity.DEBUG ) d.a().a("222");
        
        // sAppName must be a decimal integer, since Integer.valueOf throws NumberFormatException
        // otherwise.
        d.a().a(mActivity, null, Integer.valueOf(sAppName));  
	}
	
	static Nanigans.NanigansEventParameter  getEventParam( String key, String value  ) 
	{
		// Parameters are inner objects of mNanigans, so this fails until the constructor has set
		// it.
		return mNanigans.new NanigansEventParameter(key, value);
	}
	
	public void track( String type, String name, String value, Nanigans.NanigansEventParameter... eventParam ) 
	{
		Nanigans.NanigansEventParameter advertisingIdParam = getEventParam("advertising_id", mActivity.getIdentity().aIdfa() );
		// Adds one slot for the advertising id at the end; two given parameters become an array of
		// three with the id at index 2.
		Nanigans.NanigansEventParameter[] params = java.util.Arrays.copyOf( eventParam, eventParam.length + 1 );
		params[eventParam.length] = advertisingIdParam;
		mNanigans.trackNanigansEvent( type, name, value, params );
	}
	
	public void trackPurchase( String type,String name, String value, Float price   ) 
	{
		// A null price throws; 1.99f is sent as "1.99".
		Nanigans.NanigansEventParameter priceParam = getEventParam("price", price.toString() ); 
		Nanigans.NanigansEventParameter advertisingIdParam = getEventParam("advertising_id", mActivity.getIdentity().aIdfa() );
		mNanigans.trackNanigansEvent( type, name, value, advertisingIdParam, priceParam );
	}

	@Override
	public void notifyPurchase(Float price, String value,
			String itemName, String purchaseId, String currencyCode) {

		Log.e("PDNanigans", "Implement : notifyPurchase");
		
	}

}
