/*
 * Holds two maps keyed by sku, filled during one query through the package-private add methods and
 * read by sku afterwards; an unknown sku returns null, and a second entry with the same sku
 * replaces the first.
 */
package com.solneren.android.stores.playstore.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What one inventory query found: product details and owned purchases, each by sku.
 */
public class Inventory
{
    private final Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
    private final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    public SkuDetails getSkuDetails(String sku)
    {
        return this.mSkuMap.get(sku);
    }

    public Purchase getPurchase(String sku)
    {
        return this.mPurchaseMap.get(sku);
    }

    public List<String> getPurchaseKeys()
    {
        // Returns a copy of the keys, so the caller may change the list without touching the map.
        return new ArrayList<String>(this.mPurchaseMap.keySet());
    }

    void addSkuDetails(SkuDetails details)
    {
        this.mSkuMap.put(details.getSku(), details);
    }

    void addPurchase(Purchase purchase)
    {
        this.mPurchaseMap.put(purchase.getSku(), purchase);
    }
}
