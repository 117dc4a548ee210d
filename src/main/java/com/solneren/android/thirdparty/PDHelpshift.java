package com.solneren.android.thirdparty;

import android.util.Log;

import com.helpshift.a_2;
import com.helpshift.b_2;
import com.helpshift.support.w;
import com.solneren.android.core.PDMainActivity;

import java.util.HashMap;

/**
 * Starts the Helpshift support library with install credentials and opens conversation or FAQ
 * screens.
 */
public class PDHelpshift {

    private static final String TAG = "#PDHelpshift";

    private PDMainActivity mActivity;

    public PDHelpshift( PDMainActivity activity , String ApiKey , String DomainName , String AppID ) {
        mActivity = activity;
        b_2.a(a_2.a());
        try {
            b_2.a(mActivity.getApplication(), ApiKey, DomainName, AppID);
        } catch (com.helpshift.e.b_2 e) {
            Log.e(TAG, "invalid install credentials : ", e);
        }
    }

    public void showConv(String params,String sEvent,String sDeapMetaData) {
        Log.e(TAG, "JAVA_showConv");
        
        w.a(params);
        // Metadata is split on ";" into tags and sent under "hs-custom-metadata". For example,
        // "vip;new" gives two tags. A null or empty string uses the call without metadata.
        if (sDeapMetaData!=null&&sDeapMetaData.length()>0) {            
            String[] tags = sDeapMetaData.split(";");              
            HashMap<String, Object> meta = new HashMap<String, Object>();
            meta.put("hs-tags", tags);
            HashMap<String, Object> mymap = new HashMap<String, Object>();
            mymap.put("hs-custom-metadata", meta);
            w.a(mActivity, mymap);            
        }
        else {
            w.a(mActivity);
        }
    }

    public void showFAQ(String params,String sEvent,String sDeapMetaData) {
        Log.e(TAG, "JAVA_showFAQ");        
        
        w.a(params);
        
        if (sDeapMetaData!=null&&sDeapMetaData.length()>0) {
            String[] tags = sDeapMetaData.split(";");              
            HashMap<String, Object> meta = new HashMap<String, Object>();
            meta.put("hs-tags", tags);
            HashMap<String, Object> mymap = new HashMap<String, Object>();
            mymap.put("hs-custom-metadata", meta);
            w.b(mActivity,mymap);
        }
        else {
            w.b(mActivity);
        }
    }    
}
