/*
 * Bridges the game's billing interface to Play Store in-app billing through an IabHelper. Product
 * ids are registered in lowercase into a map. sendProductsQuery splits them into batches in
 * mQueryQueue, and sendNextBatch runs those batches one after another on the UI thread, filling
 * each id's SkuDetails and collecting owned purchases after the last batch. makePurchase launches
 * a purchase flow whose result is put at the front of mOutstandingPurchases. The caller then polls
 * the transaction state, takes the receipt with getReceipt and getSignature, and calls
 * transactionIsValidated to consume it.
 */
package com.solneren.android.stores.playstore;

import android.content.Intent;
import android.util.Log;

import com.solneren.android.core.PDBillingApi;
import com.solneren.android.core.PDMainActivity;
import com.solneren.android.stores.playstore.util.IabHelper;
import com.solneren.android.stores.playstore.util.IabResult;
import com.solneren.android.stores.playstore.util.Inventory;
import com.solneren.android.stores.playstore.util.Purchase;
import com.solneren.android.stores.playstore.util.SkuDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class GShellIAB implements PDBillingApi {
    private static final String TAG = "GShellIAB";
    private IabHelper mHelper;
    private PDMainActivity mActivity;
    private boolean mInitialised = false;
    /**
     * Keys are lowercased product ids; a null value means the id is registered but no store query
     * has returned details for it yet.
     */
    private Map<String, SkuDetails> mRegister = new HashMap<String, SkuDetails>();
    /**
     * Batches of ids still to be queried; isInventoryReady treats an empty queue as ready.
     */
    private List<List<String>> mQueryQueue = new ArrayList<List<String>>();
    /**
     * Id of the purchase in flight; set by makePurchase and cleared on success or after
     * consumption.
     */
    private String mCurrentTransaction;
    /**
     * Store message from a failed purchase flow; while non-null the transaction reads as
     * cancelled.
     */
    private String mTransactionError;
    /**
     * Purchases whose receipts have not been collected yet; new purchases go to the front and
     * owned ones found by a query go to the back.
     */
    private List<Purchase> mOutstandingPurchases = new ArrayList<Purchase>();
    /**
     * Purchase whose receipt was last handed out by getReceipt and is awaiting
     * transactionIsValidated.
     */
    private Purchase mReceipt;
    private String mCurrencyCode;
    private String mPendingTransactionId;
    /**
     * Static, so a query requested before setup finishes on any instance sets it, and the setup
     * listener then runs the query.
     */
    private static Boolean Call_sendProductsQuery_OnInitialise = false;

    /**
     * Setup starts from the constructor, so the helper exists before any other method runs; the
     * public key comes from the native side.
     */
    public GShellIAB(PDMainActivity inActivity)
    {
        this.mActivity = inActivity;
        String k = this.mActivity.getNativeMethods().getIabPublicKey();
        k = new String("") + k;
        this.mHelper = new IabHelper(inActivity, k);
        this.initialise();
    }

    /**
     * Turns the micros string into units by inserting a point, e.g. "1990000" becomes "1.990000",
     * which parses to 1.99; null details give -1.
     */
    private Double getNumericPriceDouble(SkuDetails skuDetails)
    {
        double result = -1;
        JSONObject skuJSON = skuDetails != null ? skuDetails.toJSON() : null;
        String price = skuJSON != null ? skuJSON.optString("price_amount_micros") : null;

        if(price != null)
        {
            // micros -> units: place the decimal point six digits from the right
            StringBuilder priceText = new StringBuilder(price);
            priceText.insert(price.length()-6, ".");
            result = Double.parseDouble(priceText.toString());
        }

        return result;
    }

    /**
     * Float twin of getNumericPriceDouble with the same -1 result when there are no details.
     */
    private Float getNumericPriceFloat(SkuDetails skuDetails)
    {
        float result = -1;
        JSONObject skuJSON = skuDetails != null ? skuDetails.toJSON() : null;
        String price = skuJSON != null ? skuJSON.optString("price_amount_micros") : null;


        if(price != null)
        {
            StringBuilder priceText = new StringBuilder(price);
            priceText.insert(price.length()-6, ".");
            result = Float.parseFloat(priceText.toString());
        }
        else
        {
            result = Float.parseFloat("-1");
        }

        return result;
    }

    /**
     * Reports a consumed purchase to the tracker from the activity, with the float price of its
     * registered details. Skus without fetched details are skipped, and a null receipt becomes an
     * Error that is caught and logged, so nothing escapes to the consume listener.
     */
    private void thirdParty(Purchase receipt)
    {
        try
        {
            if(receipt != null)
            {
                String key = receipt.getSku();

                SkuDetails sku =  key!=null ? this.mRegister.get(key) : null;
                if(sku!=null)
                {
                    Double priceNum = this.getNumericPriceDouble(sku);
                    Float priceFloat = this.getNumericPriceFloat(sku);

                    this.mActivity.getNanigans().trackPurchase(this.mActivity.getIdentity().pId(), "purchase", receipt.getSku(), priceFloat);
                    Log.d("IAB", "Third parties notified of purchase");
                }
            }
            else
            {
                throw new Error("The purchase info is null!");
            }
        }
        catch(Error e)
        {
            Log.e("IAB", e.getMessage());
        }
    }

    /**
     * Consumes every outstanding purchase in one helper call on the UI thread, and does nothing
     * until setup has succeeded.
     */
    public void consumeOutstandingPurchases()
    {
        if(this.mInitialised)
        {

            // The field's list is passed as is, so the runnable works on the same list object that
            // other callbacks add to.
            final List<Purchase> purchases = this.mOutstandingPurchases;
            this.mActivity.runOnUiThread(
                    new ConsumePurchasesRunnable(purchases, this.mHelper, new IConsumePurchasesRunnableResult() {

                        @Override
                        public void callback(List<Purchase> theseConsumedPurchases, List<IabResult> results)
                        {
                            for (Purchase purchase : theseConsumedPurchases) {
                                Log.d("GShellIAB","purchased and consumed " + purchase.getSku());
                            }
                            // Empties the outstanding list and resets transaction state, so
                            // isTransactionComplete becomes true afterwards.
                            GShellIAB.this.mOutstandingPurchases.removeAll(mOutstandingPurchases);
                            GShellIAB.this.mCurrentTransaction = null;
                            GShellIAB.this.mTransactionError = null;

                        }

                    })
            );
        }
    }

    /**
     * Nulling the field makes a second call do nothing.
     */
    public void ensureDestroyed()
    {
        if (this.mHelper != null)
        {
            this.mHelper.dispose();
            this.mHelper = null;
        }
    }

    /**
     * Lowercases the id to match registerProductId; returns "error" when the id is unknown or its
     * details are not fetched yet.
     */
    public String getProductDescription(String key)
    {
        key = key.toLowerCase(Locale.US);

        SkuDetails sku = this.mRegister.get(key);
        String result = "error";
        if(sku!=null)
        {
            result = sku.getDescription();
        }
        return result;
    }

    /**
     * Returns null in the same cases where the text getters return "error".
     */
    public SkuDetails getProductInfo(String key)
    {
        key = key.toLowerCase(Locale.US);

        return this.mRegister.get(key);
    }

    /**
     * Price string as the store formats it, or "error" when details are missing.
     */
    public String getProductPrice(String key)
    {
        key = key.toLowerCase(Locale.US);

        SkuDetails sku = this.mRegister.get(key);
        String result = "error";
        if(sku!=null)
        {
            result = sku.getPrice();
        }
        return result;
    }

    /**
     * Same lookup rule as getProductDescription.
     */
    public String getProductTitle(String key)
    {
        key = key.toLowerCase(Locale.US);

        SkuDetails sku = this.mRegister.get(key);
        String result = "error";
        if(sku!=null)
        {
            result = sku.getTitle();
        }
        return result;
    }

    /**
     * Moves the next outstanding purchase into mReceipt and returns its JSON, so getSignature and
     * transactionIsValidated work on it; returns null when the list is empty.
     */
    public String getReceipt()
    {
        String result = null;
        if(this.mReceipt != null)
        {
            // Dropping the held receipt first means a receipt that was never validated is replaced
            // by the next one.
            this.mReceipt = null;
        }

        if(this.mOutstandingPurchases.size()>0 && this.mReceipt==null)
        {
            this.mReceipt = this.mOutstandingPurchases.remove(0);
            Log.d("IAB", "Collecting receipt : " + this.mReceipt.toString());
            result = this.mReceipt.getOriginalJson();
        }
        else if (this.mReceipt != null)
        {
            Log.d("IAB", "Already waiting to validate receipt : " + this.mReceipt.toString());
            // We shouldn't be here, still waiting for the last receipt to be processed!
            result = this.mReceipt.getOriginalJson();
        }

        return result;
    }

    /**
     * Signature of the receipt last returned by getReceipt; null before a receipt is taken and
     * after it is validated.
     */
    public String getSignature()
    {
        String result = null;
        if(this.mReceipt != null)
        {
            result = this.mReceipt.getSignature();
        }
        return result;
    }

    /**
     * Passes the result to the helper and reports false whatever the helper did with it.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        this.mHelper.handleActivityResult(requestCode, resultCode, data);
        return false;
    }


    public boolean hasPendingTestTransaction()
    {
        return this.mPendingTransactionId != null;
    }

    public IabHelper helper() {
        return this.mHelper;
    }

    /**
     * Starts async setup once. The listener sets mInitialised and runs any products query that was
     * deferred. The currency code is read right after setup starts, without waiting for it.
     */
    public void initialise()
    {
        if(this.mInitialised == false)
        {
            this.mHelper.enableDebugLogging(PDMainActivity.DEBUG);
            this.mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    if (!result.isSuccess()) {
                        // Oh noes, there was a problem.
                        Log.e(TAG, result.getMessage());
                    } else {
                        // Hooray, IAB is fully set up.
                        mInitialised = true;
                        if (GShellIAB.Call_sendProductsQuery_OnInitialise) {
                            sendProductsQuery();
                        }
                    }
                }
            });
            this.mCurrencyCode = this.mActivity.getNativeMethods().JAVA_GetCurrencyCode();
        }
    }

    public boolean isInitialised()
    {
        return this.mInitialised;
    }

    /**
     * Also true before any query has been sent, because the queue starts empty.
     */
    public boolean isInventoryReady()
    {
        return this.mQueryQueue.size()==0;
    }

    public boolean isTransactionCancelled()
    {
        return this.mTransactionError != null;
    }

    /**
     * True before any purchase and after a success, false while a purchase runs or after one has
     * failed.
     */
    public boolean isTransactionComplete()
    {
        return this.mCurrentTransaction == null && this.mTransactionError == null;
    }

    /**
     * Resets the receipt and error, marks the lowercased id as in flight, and launches the flow on
     * the UI thread. On failure mCurrentTransaction stays set, so the state reads as cancelled and
     * not complete.
     */
    public void makePurchase(String key)
    {
        key = key.toLowerCase(Locale.US);

        this.mReceipt = null;
        this.mTransactionError = null;
        this.mCurrentTransaction = key;

        if(PDMainActivity.DEBUG)
        {
        }

        PurchaseSkuRunnable puchaseSKURunnable = new PurchaseSkuRunnable(this.mCurrentTransaction, this.mHelper, new IPurchaseSkuRunnableResult() {
            public void callback(IabResult result, Purchase info)
            {
                if (result.isSuccess() && info != null)
                {
                    // Putting the purchase at the front makes getReceipt hand it out before older
                    // purchases.
                    GShellIAB.this.mOutstandingPurchases.add(0, info);
                    GShellIAB.this.mCurrentTransaction = null;
                }
                else
                {
                    // Handle error
                    mTransactionError  = result.getMessage();
                }
            }
        });

        this.mActivity.runOnUiThread(puchaseSKURunnable);
    }


    public void onDestroy() {

    }

    public void onResume()
    {

    }

    /**
     * Registering with null details makes the next sendProductsQuery include the id; registering
     * an id twice overwrites fetched details with null.
     */
    public void registerProductId(String key)
    {
        Log.d("PRODUCT", key);
        key = key.toLowerCase(Locale.US);
        this.mRegister.put(key, null);
    }

    public void restoreTransactions()
    {
        Log.d("IAB", "restoreTransactions TODO");
    }

    /**
     * Pops the first batch and queries it on the UI thread, and the callback chains to the next
     * batch. A null inventory skips straight to the next batch. If the last batch yields a null
     * inventory, owned purchases are not collected.
     */
    public void sendNextBatch()
    {
        if(this.mQueryQueue.size() >= 1 )
        {
            List<String> q = this.mQueryQueue.remove(0);

            BatchQueryRunnable r = new BatchQueryRunnable(q, this.mHelper, new IBatchQueryRunnableResult() {

                public void callback(Inventory inv) {
                    if(inv==null)
                    {
                        GShellIAB.this.sendNextBatch();
                        Log.e("GShellIAB", "A store query returned a null inventory, this could be because this is a debug build and not signed correctly");
                    }
                    else
                    {
                        // Every registered id is checked against this batch's inventory, but only
                        // ids the inventory knows are updated; the loop iterates over a copy of
                        // the keys while it writes to the map.
                        List<String> queryKeys = new ArrayList<String>(GShellIAB.this.mRegister.keySet());
                        for (String key : queryKeys)
                        {
                            SkuDetails sku = inv.getSkuDetails(key);
                            if(sku!=null)
                            {
                                GShellIAB.this.mRegister.put(key, sku);
                            }
                        }

                        if(GShellIAB.this.mQueryQueue.size()>0)
                        {
                            GShellIAB.this.sendNextBatch();
                        }
                        else
                        {
                            // Only after the last batch are the owned purchases from its inventory
                            // appended, skipping any that indexOf already finds in the list.
                            List<String> purchaseKeys = inv.getPurchaseKeys();
                            for (String purchaseKey : purchaseKeys) {
                                Purchase p = inv.getPurchase(purchaseKey);
                                if(p!=null && GShellIAB.this.mOutstandingPurchases.indexOf(p) == -1)
                                {
                                    GShellIAB.this.mOutstandingPurchases.add(p);
                                }
                            }
                            if(PDMainActivity.DEBUG)
                            {
                                // In debug builds, owned purchases are consumed at once.
                                GShellIAB.this.consumeOutstandingPurchases();
                            }

                            if(PDMainActivity.DEBUG)
                            {
                                // Debug check: lists registered ids still lacking details, e.g.
                                // two missing ids a and b show "Missing 2 Skus" with text ", a,
                                // b".
                                String productList = "";
                                int missingCount = 0;
                                Iterator<String> i = GShellIAB.this.mRegister.keySet().iterator();
                                while (i.hasNext()) {
                                    String productId = i.next();
                                    SkuDetails sku = GShellIAB.this.mRegister.get(productId);
                                    if (sku == null) {
                                        Log.d(TAG,"SKU Missing2 " + productId);
                                        productList+=", "+productId;
                                        missingCount++;
                                    }
                                }
                                if(missingCount > 0)
                                {
                                    GShellIAB.this.mActivity.getNativeMethods().JAVA_MessageBox("Missing " + missingCount + " Skus", productList, "OK", null);
                                }
                            }
                        }
                    }
                }

            });
            this.mActivity.runOnUiThread(r);
        }
    }

    /**
     * Before setup succeeds this only sets the static flag, so the query runs from the setup
     * listener. After setup it resets the helper's async flag, builds the list of unique non-null
     * registered ids, replaces the queue and starts the batch chain.
     */
    public void sendProductsQuery()
    {

        if(this.mInitialised == false)
        {
            Log.d(TAG, "mInitialised not initialised yet");
            GShellIAB.Call_sendProductsQuery_OnInitialise = true;
        }
        else
        {
            if(this.mHelper!=null)
            {
                this.mHelper.flagEndAsync();
            }
            List<String> queryKeys = new ArrayList<String>();
            Iterator<String> i = this.mRegister.keySet().iterator();
            while (i.hasNext()) {
                String key = i.next();

                if(queryKeys!=null && key!=null && queryKeys.contains(key)==false)
                {
                    queryKeys.add(key);
                }
                else if(queryKeys==null)
                {
                    Log.e("IAB", "queryKeys null");
                }
                else if(key==null)
                {
                    Log.e("IAB", "key null");
                }
                else
                {
                    Log.e("IAB", queryKeys.contains(key) ? "present" : "not present");
                }
            }

            this.mQueryQueue = new ArrayList<List<String>>();

            // split the product ids into query batches of at most 18
            List<String> q = new ArrayList<String>();
            // For example 40 ids give batches of 18, 18 and 4.
            ListIterator<String> it = queryKeys.listIterator();
            while (it.hasNext())
            {
                q.add(it.next());

                if(q.size()>=18)
                {
                    this.mQueryQueue.add(q);
                    q = new ArrayList<String>();
                }
            }
            if(q.size()>0)
            {
                this.mQueryQueue.add(q);
            }

            // With no registered ids the queue is empty and nothing is queried.
            this.sendNextBatch();
        }
    }

    /**
     * Consumes the held receipt only when its sku matches the given id, ignoring case, so the id
     * here is a product id. On a mismatch the receipt stays held and the mismatch is logged.
     */
    public void transactionIsValidated(String transactionId)
    {
        if(this.mReceipt==null)
        {
            Log.e("IAB","No receipt available at validation of " + transactionId);
            return;
        }

        if(PDMainActivity.DEBUG)
        {
        }
        Log.d("GShellIAB","transactionIsValidated for sku=" + this.mReceipt.getSku() + " and id=" + transactionId);

        if(this.mReceipt.getSku().equalsIgnoreCase(transactionId))
        {
            // On successful consumption the tracker is notified through thirdParty.
            this.mHelper.consumeAsync(mReceipt, new IabHelper.OnConsumeFinishedListener()
            {
                public void onConsumeFinished(Purchase purchase, IabResult result)
                {
                    GShellIAB.this.mReceipt = null;
                    if (result.isSuccess())
                    {
                        Log.d("IAB", "consumed " + purchase.getOrderId());
                        GShellIAB.this.thirdParty(purchase);
                    }
                    else
                    {
                        Log.e("IAB", "failed to consumed" + purchase.getOrderId());
                    }
                }
            });

            // Cleared as soon as consumption starts, before the listener runs, so getReceipt can
            // hand out the next purchase meanwhile.
            this.mReceipt = null;

        }
        else
        {
            Log.e("IAB","unmatched receipt sku found during validation : " + transactionId + " vs. " + mReceipt);
        }

    }

    /**
     * Clears the pending id before validating, so each pending id is validated once.
     */
    public void validatePendingTestTransaction()
    {
        if(this.mPendingTransactionId != null)
        {
            final String transactionId = this.mPendingTransactionId;
            this.mPendingTransactionId = null;

            this.transactionIsValidated(transactionId);
        }
    }


    //#region Callback interfaces
    private interface IPurchaseSkuRunnableResult {

        public void callback(IabResult result, Purchase info);

    }

    /**
     * Launches the purchase flow for one sku on the helper it was given and forwards the store
     * result unchanged.
     */
    private class PurchaseSkuRunnable implements Runnable
    {

        private IabHelper mHelper;
        private String mId;
        private IPurchaseSkuRunnableResult cbi;

        public PurchaseSkuRunnable(String id, IabHelper helper, IPurchaseSkuRunnableResult cbi)
        {
            this.mId = id;
            this.mHelper = helper;
            this.cbi = cbi;
        }

        public void run()
        {
            String skuToBuy = this.mId;

            if(PDMainActivity.DEBUG)
            {
            }

            // The payload is the uppercased sku, e.g. "gold_pack" becomes "GOLD_PACK".
            String devPayload = skuToBuy.toUpperCase();

            this.mHelper.launchPurchaseFlow(
                    GShellIAB.this.mActivity, skuToBuy, 1001,
                    new IabHelper.OnIabPurchaseFinishedListener() {

                        public void onIabPurchaseFinished(IabResult result, Purchase info) {
                            cbi.callback(result, info);

                        }
                    }, devPayload);
        }

    }

    private interface IConsumePurchasesRunnableResult
    {
        public void callback(List<Purchase> purchases, List<IabResult> results);

    }

    /**
     * Consumes the whole list in one multi-consume call and forwards the purchases and per-item
     * results.
     */
    private class ConsumePurchasesRunnable implements Runnable
    {

        private IabHelper mHelper;
        private List<Purchase> mPurchases;
        private IConsumePurchasesRunnableResult cbi;

        public ConsumePurchasesRunnable(List<Purchase> purchases, IabHelper helper, IConsumePurchasesRunnableResult cbi)
        {
            this.mPurchases = purchases;
            this.mHelper = helper;
            this.cbi = cbi;
        }

        public void run() {
            this.mHelper.consumeAsync(this.mPurchases, new IabHelper.OnConsumeMultiFinishedListener() {


                @Override
                public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
                    cbi.callback(purchases, results);
                }
            });
        }

    }

    private interface IBatchQueryRunnableResult {

        public void callback(Inventory inv);

    }

    /**
     * Queries inventory with details for the ids of one batch; the IabResult is dropped, so
     * callers only see the inventory, which can be null.
     */
    private class BatchQueryRunnable implements Runnable
    {
        private List<String> mBatch;
        private IabHelper mHelper;
        private IBatchQueryRunnableResult cbi;

        public BatchQueryRunnable(List<String> batch, IabHelper helper, IBatchQueryRunnableResult cbi)
        {
            this.mBatch = batch;
            this.cbi = cbi;
            this.mHelper = helper;
        }

        public void run() {
            this.mHelper.queryInventoryAsync(true, this.mBatch, new IabHelper.QueryInventoryFinishedListener()
            {

                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inv)
                {
                    cbi.callback(inv);
                }
            });
        }

    }
    //#endregion
}
