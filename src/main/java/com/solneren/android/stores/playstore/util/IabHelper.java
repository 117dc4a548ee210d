/*
 * startSetup binds the billing service and keeps its interface in mService; every later call first
 * passes cannotStart, which refuses while mService is null or mAsyncOperation names a purchase
 * still running. launchPurchaseFlow is the only method that sets mAsyncOperation, and
 * handleActivityResult, a failed launch, flagEndAsync or dispose clear it. Setup, inventory and
 * consume results reach their listeners through mMainHandler, while handleActivityResult calls the
 * purchase listener directly on the thread that delivers the activity result. Inventory queries
 * and consumes make their service calls on the caller's thread and only post the result.
 */
package com.solneren.android.stores.playstore.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Speaks to the Play Store's billing service (in-app billing API version 3) for in-app items.
 * Results of the async calls are reported on the main thread. A purchase flow holds the
 * one-at-a-time marker until its result comes back (or flagEndAsync), and no other call starts
 * meanwhile. Purchases and signatures are handed on as the store gave them: the game's server
 * validates them.
 */
public class IabHelper
{
    /**
     * Store response codes this class checks; 1, 3 and 6 also label failures it reports on its
     * own.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

    private static final String TAG = "IabHelper";
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String RESPONSE_CODE = "RESPONSE_CODE";

    public interface OnIabSetupFinishedListener
    {
        public void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener
    {
        public void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener
    {
        public void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener
    {
        public void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener
    {
        public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;
    /**
     * Set when the service connects and cleared on disconnect or dispose; while it is null
     * cannotStart refuses every call.
     */
    private IInAppBillingService mService;
    /**
     * Non-null from the bind call until a failed bind or dispose, which lets startSetup tell that
     * a bind is already under way.
     */
    private ServiceConnection mServiceConn;
    private OnIabSetupFinishedListener mSetupListener;
    /**
     * Holds "buy " plus the sku while a purchase flow runs, and null when none does.
     */
    private String mAsyncOperation;
    /**
     * Request code of the last launched purchase; handleActivityResult answers only results
     * carrying this code.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    /** The public key is not used here: receipts go to the game's server, which checks them. */
    public IabHelper(Context ctx, String base64PublicKey)
    {
        this.mContext = ctx;
    }

    public void enableDebugLogging(boolean enable)
    {
        this.mDebugLog = enable;
    }

    /** Binds the billing service, then asks whether it bills in-app items with API version 3. */
    public void startSetup(OnIabSetupFinishedListener listener)
    {
        // The listener is replaced even while a bind is pending, so with two startSetup calls
        // before the connection only the later listener hears the result.
        this.mSetupListener = listener;
        if (this.mService != null)
        {
            checkBillingSupported();
            return;
        }
        if (this.mServiceConn != null)
        {
            // A bind is under way: its connection reports to the listener set above.
            return;
        }
        this.mServiceConn = new ServiceConnection()
        {
            public void onServiceConnected(ComponentName name, IBinder service)
            {
                // If the service connects again after a disconnect, this runs again and the
                // current setup listener receives a second result.
                mService = IInAppBillingService.Stub.asInterface(service);
                checkBillingSupported();
            }

            public void onServiceDisconnected(ComponentName name)
            {
                mService = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // When bindService returns false, the connection is dropped and checkBillingSupported
        // reports 3 because mService is still null.
        if (!this.mContext.bindService(intent, this.mServiceConn, Context.BIND_AUTO_CREATE))
        {
            this.mServiceConn = null;
            checkBillingSupported();
        }
    }

    private void checkBillingSupported()
    {
        // Starts at 3 so a missing service reports unavailable; a RemoteException gives 6, and any
        // nonzero code from the store is passed through under the same message.
        int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
        try
        {
            if (this.mService != null)
            {
                response = this.mService.isBillingSupported(API_VERSION, this.mContext.getPackageName(), ITEM_TYPE_INAPP);
            }
        }
        catch (RemoteException e)
        {
            response = BILLING_RESPONSE_RESULT_ERROR;
        }
        final IabResult result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful" : "Billing unavailable");
        // Copied into a final local, so the posted runnable calls the listener current at this
        // moment even if startSetup replaces it before the post runs.
        final OnIabSetupFinishedListener listener = this.mSetupListener;
        logDebug("Setup: " + result.getMessage());
        this.mMainHandler.post(new Runnable()
        {
            public void run()
            {
                listener.onIabSetupFinished(result);
            }
        });
    }

    /**
     * After dispose cannotStart refuses every call until startSetup binds again, and a purchase
     * still on screen is dropped: handleActivityResult returns false once mPurchaseListener is
     * null.
     */
    public void dispose()
    {
        if (this.mServiceConn != null)
        {
            this.mContext.unbindService(this.mServiceConn);
        }
        this.mServiceConn = null;
        this.mService = null;
        this.mPurchaseListener = null;
        this.mAsyncOperation = null;
    }

    /**
     * Clears only the marker; mPurchaseListener stays, so a later result with the same request
     * code is still delivered.
     */
    public void flagEndAsync()
    {
        this.mAsyncOperation = null;
    }

    /** Null when a call may start now, else why not. */
    private IabResult cannotStart(String operation)
    {
        if (this.mService == null)
        {
            return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing is not set up, can't " + operation);
        }
        if (this.mAsyncOperation != null)
        {
            return new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Can't " + operation + " while " + this.mAsyncOperation + " is in progress");
        }
        return null;
    }

    /**
     * Asks the store for a buy intent and starts it for a result; handleActivityResult reads the
     * result back and reports it to the listener.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, final OnIabPurchaseFinishedListener listener, String extraData)
    {
        // Only a started buy screen returns early; every refusal or failure falls through to the
        // post below, which reports a null purchase.
        IabResult failure = cannotStart("buy " + sku);
        if (failure == null)
        {
            try
            {
                Bundle buyIntentBundle = this.mService.getBuyIntent(API_VERSION, this.mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
                int response = buyIntentBundle.getInt(RESPONSE_CODE);
                if (response == BILLING_RESPONSE_RESULT_OK)
                {
                    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                    // Marker, request code and listener are set before the buy screen starts; if
                    // starting it throws, the catch clears the marker and listener again.
                    this.mAsyncOperation = "buy " + sku;
                    this.mRequestCode = requestCode;
                    this.mPurchaseListener = listener;
                    act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                    return;
                }
                // A non-OK code from getBuyIntent is reported as is; the marker was never set on
                // this path.
                failure = new IabResult(response, "No buy intent for " + sku);
            }
            catch (RemoteException | IntentSender.SendIntentException e)
            {
                flagEndAsync();
                this.mPurchaseListener = null;
                failure = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Buy flow of " + sku + " failed: " + e);
            }
        }
        final IabResult result = failure;
        this.mMainHandler.post(new Runnable()
        {
            public void run()
            {
                listener.onIabPurchaseFinished(result, null);
            }
        });
    }

    /** Reads the buy screen's result: RESPONSE_CODE, INAPP_PURCHASE_DATA and INAPP_DATA_SIGNATURE. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A result with another request code, or arriving when no purchase listener is waiting, is
        // left alone and returns false.
        if (requestCode != this.mRequestCode || this.mPurchaseListener == null)
        {
            return false;
        }
        OnIabPurchaseFinishedListener listener = this.mPurchaseListener;
        this.mPurchaseListener = null;
        flagEndAsync();

        // A null data intent counts as user cancel (1), and a data intent without RESPONSE_CODE
        // counts as error (6).
        int response = data == null ? BILLING_RESPONSE_RESULT_USER_CANCELED : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_ERROR);
        String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        Purchase purchase = null;
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK && purchaseData != null)
        {
            try
            {
                purchase = new Purchase(purchaseData, data.getStringExtra("INAPP_DATA_SIGNATURE"));
            }
            catch (JSONException e)
            {
                Log.e(TAG, "Unreadable purchase data: " + purchaseData);
            }
        }
        if (purchase == null)
        {
            // A non-OK response is reported as is; with response 0, RESULT_CANCELED gives 1 and
            // anything else, such as RESULT_OK with missing or unreadable purchase data, gives 6.
            int code = response != BILLING_RESPONSE_RESULT_OK ? response
                    : resultCode == Activity.RESULT_CANCELED ? BILLING_RESPONSE_RESULT_USER_CANCELED : BILLING_RESPONSE_RESULT_ERROR;
            listener.onIabPurchaseFinished(new IabResult(code, "Purchase not completed"), null);
        }
        else
        {
            logDebug("Purchased " + purchase.getSku());
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful"), purchase);
        }
        return true;
    }

    /** Owned purchases, and with querySkuDetails the details of moreSkus and of the owned items. */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, final QueryInventoryFinishedListener listener)
    {
        IabResult result = cannotStart("query the inventory");
        Inventory inv = null;
        if (result == null)
        {
            inv = new Inventory();
            try
            {
                // Owned purchases are read first and details are asked for only when that
                // succeeded and querySkuDetails is set, so a failed purchase query reports its own
                // code.
                int response = queryPurchases(inv);
                if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails)
                {
                    response = querySkuDetails(inv, moreSkus);
                }
                result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Inventory refreshed" : "Inventory query failed");
            }
            catch (RemoteException | JSONException e)
            {
                result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Inventory query failed: " + e);
            }
        }
        final IabResult r = result;
        // The listener gets the inventory only on success; any refusal or failure hands it null.
        final Inventory i = result.isSuccess() ? inv : null;
        logDebug("Inventory: " + r.getMessage());
        this.mMainHandler.post(new Runnable()
        {
            public void run()
            {
                listener.onQueryInventoryFinished(r, i);
            }
        });
    }

    private int queryPurchases(Inventory inv) throws RemoteException, JSONException
    {
        // Pages through owned items: each reply may carry a continuation token, which is sent back
        // with the next request until a reply comes without one.
        String continueToken = null;
        do
        {
            Bundle owned = this.mService.getPurchases(API_VERSION, this.mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
            int response = owned.getInt(RESPONSE_CODE);
            if (response != BILLING_RESPONSE_RESULT_OK)
            {
                return response;
            }
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // Entry n of the data list pairs with entry n of the signature list; a purchase whose
            // sku is already in the inventory replaces the earlier one.
            for (int n = 0; n < data.size(); n++)
            {
                inv.addPurchase(new Purchase(data.get(n), signatures.get(n)));
            }
            continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        }
        while (continueToken != null);
        return BILLING_RESPONSE_RESULT_OK;
    }

    private int querySkuDetails(Inventory inv, List<String> moreSkus) throws RemoteException, JSONException
    {
        // Owned skus come first, then each of moreSkus not yet listed; owned [a] with moreSkus [a,
        // b] asks for [a, b] in one request.
        ArrayList<String> skus = new ArrayList<String>(inv.getPurchaseKeys());
        if (moreSkus != null)
        {
            for (String sku : moreSkus)
            {
                if (!skus.contains(sku))
                {
                    skus.add(sku);
                }
            }
        }
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", skus);
        Bundle details = this.mService.getSkuDetails(API_VERSION, this.mContext.getPackageName(), ITEM_TYPE_INAPP, query);
        int response = details.getInt(RESPONSE_CODE);
        if (response == BILLING_RESPONSE_RESULT_OK)
        {
            // The details list is read only on an OK response; other codes are returned without
            // touching the inventory.
            for (String json : details.getStringArrayList("DETAILS_LIST"))
            {
                inv.addSkuDetails(new SkuDetails(json));
            }
        }
        return response;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
    {
        // The consume runs right away on the caller's thread; only the listener call is posted.
        final IabResult result = consume(purchase);
        this.mMainHandler.post(new Runnable()
        {
            public void run()
            {
                listener.onConsumeFinished(purchase, result);
            }
        });
    }

    public void consumeAsync(List<Purchase> purchases, final OnConsumeMultiFinishedListener listener)
    {
        // The input is copied so the posted purchase list lines up with the results index by
        // index; each purchase is consumed in turn, and one failure does not stop the rest.
        final List<Purchase> consumed = new ArrayList<Purchase>(purchases);
        final List<IabResult> results = new ArrayList<IabResult>();
        for (Purchase purchase : consumed)
        {
            results.add(consume(purchase));
        }
        this.mMainHandler.post(new Runnable()
        {
            public void run()
            {
                listener.onConsumeMultiFinished(consumed, results);
            }
        });
    }

    private IabResult consume(Purchase purchase)
    {
        // Refused before setup, and while a purchase flow holds the marker.
        IabResult failure = cannotStart("consume " + purchase.getSku());
        if (failure != null)
        {
            return failure;
        }
        try
        {
            // The purchase token names the item to consume, and the store's response code is
            // passed through in the result.
            int response = this.mService.consumePurchase(API_VERSION, this.mContext.getPackageName(), purchase.getToken());
            return new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK ? "Consumed " : "Could not consume ") + purchase.getSku());
        }
        catch (RemoteException e)
        {
            return new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Could not consume " + purchase.getSku() + ": " + e);
        }
    }

    private void logDebug(String msg)
    {
        if (this.mDebugLog)
        {
            Log.d(TAG, msg);
        }
    }
}
