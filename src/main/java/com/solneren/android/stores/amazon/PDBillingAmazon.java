/*
 * Adapts the Amazon in-app purchasing service to the PDBillingApi interface. Calls such as
 * initialise, registerProductId, sendProductsQuery and makePurchase only start asynchronous
 * PurchasingService requests. The PDPurchasingListener registered in the constructor later pushes
 * the results back through setAmazonUserId, enablePurchaseForSkus, disablePurchaseForSkus,
 * handleReceipt and purchaseFailed. The isInitialised, isInventoryReady, isTransactionCancelled
 * and isTransactionComplete getters read the fields those callbacks set. A purchase goes from
 * makePurchase, which clears the previous outcome, to handleReceipt, which stores the receipt and
 * a JSON packet, to transactionIsValidated, which reports fulfilment and drops the receipt.
 */
package com.solneren.android.stores.amazon;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.solneren.android.core.PDBillingApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class PDBillingAmazon implements  PDBillingApi {
	private final String TAG = "#PDBillingAmazon";
	
	private final boolean usePurchaseUpdate = false;

	private PurchasingListener mPurchasingListener;
	private Context mContext;
    /**
     * Product details keyed by SKU, taken from successful product-data responses; null means the
     * inventory is unavailable, as isInventoryReady reports.
     */
    private Map<String, Product> mSkus = new HashMap<String, Product>();
	
    /**
     * SKUs waiting to be sent in a product-data request; null until the first registerProductId
     * and again after sendProductsQuery.
     */
    private Set<String> mRegister;
    
    private boolean mTransactionCancelled = false;
    
    /**
     * Receipt of the purchase in progress; non-null from handleReceipt until
     * transactionIsValidated reports its fulfilment.
     */
    private Receipt mReceipt;
    /**
     * JSON form of the latest receipt, returned as text by getReceipt; it outlives fulfilment and
     * is cleared only by makePurchase.
     */
    private JSONObject mPacket;
    
    // user id...
    private String mUserId;
    private String mMarket;
    
    private boolean mInitialised = false;
    
    /**
     * Number of pending SKUs at which registerProductId sends a batch before adding the next one.
     */
    private int mQueryBatchSize = 20;
    
    // list of past purchases
    private List<JSONObject> mOutstandingPurchases = new ArrayList<JSONObject>();
    
	public PDBillingAmazon(Context context) {
		super();
		mContext = context;
        mPurchasingListener = new PDPurchasingListener(this);
		// Routes responses to the requests made by this object to PDPurchasingListener, which
		// calls back into this object.
		PurchasingService.registerListener(mContext, mPurchasingListener);
		Log.d("PDBillingAmazon", "IS_SANDBOX_MODE:" + PurchasingService.IS_SANDBOX_MODE);
	}
	
	/**
	 * Fills the given packet with receipt and user fields and queues it in mOutstandingPurchases.
	 * It then fulfils whatever receipt is currently stored; any exception sets the cancel flag
	 * instead.
	 */
	public void ReceiptToPackage(Receipt receipt, JSONObject packet, UserData userData) {

        try {
        	 // make a java timestamp
        	 long timestamp = Math.round(receipt.getPurchaseDate().getTime()/1000);
        	
        	 // package up all the details
        	 packet.put("productType", receipt.getProductType().toString());
        	 packet.put("receiptId", receipt.getReceiptId());
        	 packet.put("sku", receipt.getSku());
        	 // Seconds are whole: the long division truncates before Math.round runs, so 1999 ms
        	 // becomes 1.
        	 packet.put("purchaseDate", timestamp);
        	 packet.put("userId", userData.getUserId());
        	 packet.put("marketplace", userData.getMarketplace());
        	 
        	mOutstandingPurchases.add(packet);
     		 transactionIsValidated(receipt.getSku());
        	 
        } catch(Exception e) {
        	Log.e("PDBillingAmazon", e.getMessage());
        	mTransactionCancelled = true;
        }
	}
	
    public void disableAllPurchases() {
    	// Null marks the inventory as unavailable for isInventoryReady.
    	mSkus = null;
    }

    public void disablePurchaseForSkus(Set<String> skus) {
    	for(Iterator<String> iSkus = skus.iterator(); iSkus.hasNext(); ) {
	    		String sku = iSkus.next();
	    		mSkus.remove(sku);
        		// The caller's set is emptied as each SKU is removed from the inventory.
        		iSkus.remove();
        	}
    }

    public void enablePurchaseForSkus(Map<String, Product> productData) {
    	for(Iterator<Map.Entry<String, Product>> iProducts = productData.entrySet().iterator(); iProducts.hasNext(); ){
    		Map.Entry<String, Product> entry = iProducts.next();
    		mSkus.put(entry.getKey(), entry.getValue());
    		// Entries are moved rather than copied, leaving productData empty afterwards.
    		iProducts.remove();
    	}
    }
	
	public void ensureDestroyed() { 
		Log.d("PDBillingAmazon", "Implement : ensureDestroyed");
		// nothing to do here...
	}

	@Override
	public String getProductDescription(String product) { 
		// Null for any SKU that never came back in a successful product-data response or was later
		// disabled.
		Product p = mSkus.get(product);
		if (p != null)
			return p.getDescription();
		else
			return null;
	}

	@Override
	public String getProductPrice(String product) { 
		Product p = mSkus.get(product);
		if (p != null)
			return p.getPrice();
		else
			return null;
	}

	@Override
	public String getProductTitle(String product) { 
		Product p = mSkus.get(product);
		if (p != null)
			return p.getTitle();
		else
			return null; 
	}

	@Override
	public String getReceipt() { 
		// Null until handleReceipt has built a packet for the current purchase.
		if (mPacket != null){
			return mPacket.toString();
		} else {
			return null;
		}
	}

	@Override
	public String getSignature() { 
		// can't get a signature back from amazon
		Log.d("PDBillingAmazon", "Signature not available for amazon purchase");
		return "";
	}

	@Override
	public boolean handleActivityResult(int requestCode, int resultCode,
			Intent data) { 
		Log.d("PDBillingAmazon", "received a handleActivityResult call");	
		return false;
	}

	@Override
	public void initialise() { 
		// Only starts the request; mInitialised becomes true later, when the listener passes user
		// data to setAmazonUserId.
		PurchasingService.getUserData();
	}

	@Override
	public boolean isInitialised() {  
		return mInitialised;
	} 

	@Override
	public boolean isInventoryReady() { 
		if (mSkus != null)
			return true;
		else
			return false;
	}

	@Override
	public boolean isTransactionCancelled() { 
		return mTransactionCancelled;
	}

	@Override
	public boolean isTransactionComplete() {  
		// Returning true also fulfils and clears the receipt, so a second call straight after
		// returns false.
		if (mReceipt != null) {
    		// want to cycle back into transaction handled..
    		// so flush it...
    		transactionIsValidated(mReceipt.getSku());
    		return true;
		} else {
			return false;
		}
	}

	@Override
	public void makePurchase(String product) {  
		// Clears any earlier outcome so the status getters describe only this purchase until the
		// listener answers.
		mTransactionCancelled = false;
		mReceipt = null;
		mPacket = null;
		PurchasingService.purchase(product);
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void registerProductId(String product) {
        // With a batch size of 20, the 21st call sends a copy of the first 20 SKUs, and the new
        // SKU starts the next batch.
        if(mRegister == null){
            mRegister = new HashSet<String>();
        }
        else if(mRegister.size() >= mQueryBatchSize)
        {
            PurchasingService.getProductData(new HashSet<String>(mRegister));
            mRegister = new HashSet<String>();
        }
        mRegister.add(product);
	}
	
	@Override
	public void restoreTransactions() {
		Log.d("PDBillingAmazon", "restoreTransactions TODO");
	}

	@Override
	public void sendProductsQuery() { 
		// Sends the remaining batch and resets to null, so the next registerProductId starts a new
		// set.
		if (mRegister != null && mRegister.size() > 0) {
			PurchasingService.getProductData(mRegister);
			mRegister = null;
		}
	}

    /**
     * Builds mPacket from the receipt and user data and then keeps the receipt so that
     * isTransactionComplete can see it. An exception while building sets the cancel flag.
     */
    public void handleReceipt(Receipt receipt, UserData userData) {
    	Log.d("PDBillingAmazon", "received receipt for " + userData.getUserId() + " : " + receipt.toString());
        try {
        	 // make a java timestamp
        	 long timestamp = Math.round(receipt.getPurchaseDate().getTime()/1000);
        	
        	 // package up all the details
        	 mPacket = new JSONObject();
        	 mPacket.put("productType", receipt.getProductType().toString());
        	 mPacket.put("receiptId", receipt.getReceiptId());
        	 mPacket.put("sku", receipt.getSku());
        	 mPacket.put("purchaseDate", timestamp);
        	 mPacket.put("userId", userData.getUserId());
        	 mPacket.put("marketplace", userData.getMarketplace());
        	 
        } catch(Exception e) {
        	Log.e("PDBillingAmazon", e.getMessage());
        	mTransactionCancelled = true;
        }
        Log.d("PDBillingAmazon", "receipt received : " + mPacket.toString());
    	mReceipt = receipt;
    }

    public void purchaseFailed(Receipt receipt){
    	// Only the cancel flag changes; the receipt argument is not read and mReceipt and mPacket
    	// keep their values.
    	mTransactionCancelled = true;
    }

	@Override
	public void transactionIsValidated(String product) { 
		// The product argument is not used: fulfilment is reported for the stored receipt, if any,
		// and the receipt is cleared either way.
		if (mReceipt != null) {
			PurchasingService.notifyFulfillment(mReceipt.getReceiptId(), FulfillmentResult.FULFILLED); 
		}
		mReceipt = null;
	}
	
	public void setAmazonUserId(String userId, String marketplace){
		mUserId = userId;
        mMarket = marketplace;
        
        // Set even when the listener passes nulls after a failed user-data lookup, so
        // isInitialised turns true on any outcome.
        mInitialised = true;
	}
}
