/*
 * Formats game log messages into one line carrying severity, error code and user id, then passes
 * them to mLogger. mLogger is built in the constructor from the app id that getLogEntriesAppId
 * returns. Native parameters decide whether each message is sent.
 */
package com.solneren.android.thirdparty;

import android.util.Log;

import com.a.a.a_2;
import com.solneren.android.core.PDMainActivity;

import java.io.IOException;

public class PDLogEntries {
    
	private static final String TAG = "#PDLogEntries";
	
    a_2 mLogger;
	
	PDMainActivity mActivity;
	
	public PDLogEntries(PDMainActivity activity) {	
		mActivity = activity;
		
		 String sLEtoken = mActivity.getNativeMethods().getLogEntriesAppId();

		 // An empty id is only logged, and the logger is still created with it.
		 if( sLEtoken.length() == 0 )
		 {
		     
			 Log.d(TAG,"LogEntriesAppId not setup for this GAMETARGET");
		 }
		 
	        try 
	        {
	            if ( false )
	            { 
	            	throw new IOException();
	            }
	            mLogger = a_2.a(mActivity,
	                    false,
	                    false,
	                    false,
	                    null, 0,
	                    sLEtoken, true);
	        } catch (IOException e) 
	        {
	            e.printStackTrace();
	        }
	}
	
	public void RecordLog(String sMessage, int severity, String sUserId, int errorCode)
	{        
	    // debug logs are only sent from non-final releases
	    if ( severity==1 ) {
		    if ( mActivity.getNativeMethods().getPARAMInt("OPTION_NOTFINALRELEASE")==0 )
		        return;   
	    }
	    // Nothing is sent unless the LELOGGER parameter is exactly 1.
	    if( mActivity.getNativeMethods().getPARAMInt("LELOGGER")!=1 )
	    	return;
	    
	    String sValue; 

	    int iMessageLength = sMessage.length();
	    String sSeverity = "DEBUG";
	    
	    if ( severity!=1 ) {   
	        sSeverity = "INFO";        
	    }
	
	    if (mActivity.getNativeMethods().getIsGoogle()==false)
	    {
	    	// For example severity 2, code 5 and user "u1" produce "[ca] Severity=INFO ErrorCode=5
	    	// UserId=u1 Message=...".
	    	sValue =  "[ca] Severity=" + sSeverity + " ErrorCode=" + errorCode + " UserId=" + sUserId + " Message=" + sMessage; 
	    }	    
	    else{
	    	sValue =  "[cg] Severity=" + sSeverity + " ErrorCode=" + errorCode + " UserId=" + sUserId + " Message=" + sMessage; 
	    }
	
	    mLogger.a(sValue);
        
	}
	
}
