/*
 * Parses one product's JSON text once in the constructor, then reads its product id, title, price
 * and description by key; toJSON returns the same parsed object, not a copy.
 */
package com.solneren.android.stores.playstore.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product as the store describes it (an entry of getSkuDetails' DETAILS_LIST).
 */
public class SkuDetails
{
    private final JSONObject mJson;

    SkuDetails(String json) throws JSONException
    {
        this.mJson = new JSONObject(json);
    }

    String getSku()
    {
        // optString yields an empty string, never null, for a missing key.
        return this.mJson.optString("productId");
    }

    public String getTitle()
    {
        return this.mJson.optString("title");
    }

    public String getPrice()
    {
        return this.mJson.optString("price");
    }

    public String getDescription()
    {
        return this.mJson.optString("description");
    }

    public JSONObject toJSON()
    {
        return this.mJson;
    }
}
