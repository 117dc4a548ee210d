// Stand-in for the Play Store's in-app billing service (API version 3): serves catalogue.json, takes no payment.
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Play Store's billing service: a bind gets its binder, the Store.
 */
public class BillingService extends Service
{
    @Override
    public IBinder onBind(Intent intent)
    {
        return new Store();
    }

    /**
     * The binder the Play Store hands to a bind of its billing service. Nothing is ever paid here: a
     * buy answers that the buyer did not pay, and no purchase is owned.
     */
    public static class Store extends IInAppBillingService.Stub
    {
        protected static final int RESULT_OK = 0;
        protected static final int RESULT_USER_CANCELED = 1;
        protected static final int RESULT_BILLING_UNAVAILABLE = 3;
        protected static final int RESULT_ITEM_UNAVAILABLE = 4;
        protected static final int RESULT_DEVELOPER_ERROR = 5;
        protected static final int RESULT_ITEM_NOT_OWNED = 8;

        /** The items on sale, by product id. */
        protected final Map<String, JSONObject> mCatalogue = new LinkedHashMap<String, JSONObject>();
        /** Owned purchases by purchase token: {sku, purchase JSON, signature}. */
        protected final Map<String, String[]> mOwned = new LinkedHashMap<String, String[]>();

        public Store()
        {
            try (InputStream in = BillingService.class.getResourceAsStream("catalogue.json"))
            {
                JSONArray items = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                for (int i = 0; i < items.length(); i++)
                {
                    JSONObject item = items.getJSONObject(i).put("type", "inapp");
                    mCatalogue.put(item.getString("productId"), item);
                }
            }
            catch (IOException | JSONException e)
            {
                throw new IllegalStateException("catalogue.json unreadable", e);
            }
        }

        public int isBillingSupported(int apiVersion, String packageName, String type)
        {
            return apiVersion == 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
        }

        /** Details of the known ids among ITEM_ID_LIST (at most 20 a call); unknown ids are left out. */
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
        {
            ArrayList<String> ids = skusBundle.getStringArrayList("ITEM_ID_LIST");
            Bundle reply = new Bundle();
            if (ids == null || ids.size() > 20)
            {
                reply.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
                return reply;
            }
            ArrayList<String> details = new ArrayList<String>();
            for (String id : ids)
            {
                if (mCatalogue.containsKey(id))
                    details.add(mCatalogue.get(id).toString());
            }
            reply.putInt("RESPONSE_CODE", RESULT_OK);
            reply.putStringArrayList("DETAILS_LIST", details);
            return reply;
        }

        /** Takes no payment: for an item on sale the buyer did not pay, so no buy screen and no purchase. */
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
        {
            Bundle reply = new Bundle();
            reply.putInt("RESPONSE_CODE", mCatalogue.containsKey(sku) ? RESULT_USER_CANCELED : RESULT_ITEM_UNAVAILABLE);
            return reply;
        }

        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
        {
            ArrayList<String> skus = new ArrayList<String>();
            ArrayList<String> data = new ArrayList<String>();
            ArrayList<String> signatures = new ArrayList<String>();
            for (String[] owned : mOwned.values())
            {
                skus.add(owned[0]);
                data.add(owned[1]);
                signatures.add(owned[2]);
            }
            Bundle reply = new Bundle();
            reply.putInt("RESPONSE_CODE", RESULT_OK);
            reply.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return reply;
        }

        public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
        {
            return mOwned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
        }
    }
}
