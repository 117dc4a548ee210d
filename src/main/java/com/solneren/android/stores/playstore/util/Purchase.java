/*
 * The constructor parses the JSON once to pull out the sku, order id and token, while the raw
 * string and signature are kept unchanged. Equality and hashing use only the raw JSON text, so two
 * purchases built from the same string are equal whatever their signatures.
 */
package com.solneren.android.stores.playstore.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reported it. The JSON and its signature are kept exactly as given: they
 * are the receipt the game's server validates.
 */
public class Purchase
{
    private final String mOriginalJson;
    private final String mSignature;
    private final String mSku;
    private final String mOrderId;
    private final String mToken;

    Purchase(String json, String signature) throws JSONException
    {
        JSONObject o = new JSONObject(json);
        this.mOriginalJson = json;
        this.mSignature = signature;
        // optString gives an empty string for a missing field instead of throwing, so only text
        // that does not parse as a JSON object raises JSONException.
        this.mSku = o.optString("productId");
        this.mOrderId = o.optString("orderId");
        this.mToken = o.optString("purchaseToken");
    }

    public String getSku()
    {
        return this.mSku;
    }

    public String getOrderId()
    {
        return this.mOrderId;
    }

    String getToken()
    {
        return this.mToken;
    }

    public String getOriginalJson()
    {
        return this.mOriginalJson;
    }

    public String getSignature()
    {
        return this.mSignature;
    }

    @Override
    public boolean equals(Object other)
    {
        return other instanceof Purchase && this.mOriginalJson.equals(((Purchase) other).mOriginalJson);
    }

    @Override
    public int hashCode()
    {
        return this.mOriginalJson.hashCode();
    }

    @Override
    public String toString()
    {
        return "Purchase " + this.mOriginalJson;
    }
}
