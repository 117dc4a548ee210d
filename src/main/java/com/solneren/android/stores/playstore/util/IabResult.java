package com.solneren.android.stores.playstore.util;

/**
 * The outcome of a billing call: the store's response code and a message for the log.
 */
public class IabResult
{
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message)
    {
        this.mResponse = response;
        this.mMessage = message + " (response: " + response + ")";
    }

    public boolean isSuccess()
    {
        return this.mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public String getMessage()
    {
        return this.mMessage;
    }
}
