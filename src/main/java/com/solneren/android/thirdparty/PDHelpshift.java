/*
 * Installs the Helpshift support SDK with the given credentials and opens its conversation or FAQ
 * screens for a user. Both screens accept an optional semicolon-separated tag string, which is
 * passed as custom metadata.
 */
package com.solneren.android.thirdparty;

import android.util.Log;

import com.helpshift.All;
import com.helpshift.Core;
import com.helpshift.exceptions.InstallException;
import com.helpshift.support.Support;
import com.solneren.android.core.PDMainActivity;

import java.util.HashMap;

public class PDHelpshift {

    private static final String TAG = "#PDHelpshift";

    private PDMainActivity mActivity;

    public PDHelpshift( PDMainActivity activity , String ApiKey , String DomainName , String AppID ) {
        mActivity = activity;
        // Core.init runs before install; invalid credentials are only logged, not rethrown.
        Core.init(All.getInstance());
        try {
            Core.install(mActivity.getApplication(), ApiKey, DomainName, AppID);
        } catch (InstallException e) {
            Log.e(TAG, "invalid install credentials : ", e);
        }
    }

    public void showConv(String userIdentifier,String sEvent,String sDeapMetaData) {
        Log.e(TAG, "JAVA_showConv");
        
        Support.setUserIdentifier(userIdentifier);
        // A non-empty string is split into tags, so "vip;android" becomes ["vip","android"] under
        // hs-custom-metadata/hs-tags; a null or empty string opens the plain conversation.
        if (sDeapMetaData!=null&&sDeapMetaData.length()>0) {            
            String[] tags = sDeapMetaData.split(";");              
            HashMap<String, Object> meta = new HashMap<String, Object>();
            meta.put("hs-tags", tags);
            HashMap<String, Object> config = new HashMap<String, Object>();
            config.put("hs-custom-metadata", meta);
            Support.showConversation(mActivity, config);            
        }
        else {
            Support.showConversation(mActivity);
        }
    }

    public void showFAQ(String userIdentifier,String sEvent,String sDeapMetaData) {
        Log.e(TAG, "JAVA_showFAQ");        
        
        Support.setUserIdentifier(userIdentifier);
        
        // Builds tags the same way as showConv; for example "faq;ios" becomes two hs-tags.
        if (sDeapMetaData!=null&&sDeapMetaData.length()>0) {
            String[] tags = sDeapMetaData.split(";");              
            HashMap<String, Object> meta = new HashMap<String, Object>();
            meta.put("hs-tags", tags);
            HashMap<String, Object> config = new HashMap<String, Object>();
            config.put("hs-custom-metadata", meta);
            Support.showFAQs(mActivity,config);
        }
        else {
            Support.showFAQs(mActivity);
        }
    }    
}
