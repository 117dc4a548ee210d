/*
 * Receives asynchronous PurchasingService responses and turns each into calls on the
 * PDBillingAmazon given to the constructor, which holds all the state. Product-data responses add
 * available SKUs to its inventory and remove unavailable ones, or clear the whole inventory on
 * failure. Purchase responses record the user and hand over the receipt, or mark the transaction
 * cancelled. Purchase-update responses replay each receipt through handleReceipt and ask for the
 * next page while more remain. User-data responses set the user id and the initialised flag,
 * storing nulls on failure.
 */
package com.solneren.android.stores.amazon;

import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.solneren.android.core.PDMainActivity;

import java.util.HashSet;
import java.util.Set;

public class PDPurchasingListener implements PurchasingListener {

    /**
     * Billing object that owns the inventory, receipt and user state; every callback writes
     * through it.
     */
    private PDBillingAmazon mManager;

    public PDPurchasingListener(PDBillingAmazon manager){
        //Grab reference to Manager
        mManager = manager;
    };

    @Override
    public void onProductDataResponse(final ProductDataResponse response) {
        final ProductDataResponse.RequestStatus status = response.getRequestStatus();
        Log.d("PDPurchasingListener", "onProductDataResponse: RequestStatus ("+status+")");

        switch (status) {
            case SUCCESSFUL:
                Log.d("PDPurchasingListener", "onProductDataResponse: successful.  The item data map in this response includes the valid SKUs");

                final Set<String> unavailableSkus = response.getUnavailableSkus();
                Log.d("PDPurchasingListener", "onProductDataResponse: " + unavailableSkus.size() + " unavailable skus");

                // Enable purchase for available skus;
                mManager.enablePurchaseForSkus(response.getProductData());

                // Unavailable SKUs are removed after the available ones are added, so a SKU that
                // appears in both results ends up disabled.
                mManager.disablePurchaseForSkus(response.getUnavailableSkus());

                // success...
                break;
            case FAILED:   
            	String message = "";
            	try {
            		message = response.toJSON().toString(); 
            	} catch(Exception e) { }
            	// The JSON conversion only adds detail to the log; any exception leaves the
            	// message empty.
            	Log.e("PDPurchaingListener", "Product Data Failed:" + message);
            	// falls through to disable all purchases
            case NOT_SUPPORTED:
                Log.d("PDPurchasingListener", "onProductDataResponse: failed, should retry request");
                // FAILED responses also reach this line, so both statuses set the inventory to
                // null.
                mManager.disableAllPurchases();
                break;
        }
    }

    @Override
    public void onPurchaseResponse(final PurchaseResponse response) {
        final String requestId = response.getRequestId().toString();
        final String userId = response.getUserData().getUserId();
        final PurchaseResponse.RequestStatus status = response.getRequestStatus();
        Log.d("PDPurchasingListener", "onPurchaseResponse: requestId (" + requestId + ") userId (" + userId + ") purchaseRequestStatus (" + status + ")");

        switch (status) {
            case SUCCESSFUL:
                // The user and marketplace are recorded first, so isInitialised becomes true even
                // without a successful user-data request.
                final Receipt receipt = response.getReceipt(); 
                // Set our amazon user data (whilst we're at it)...
                mManager.setAmazonUserId(response.getUserData().getUserId(), response.getUserData().getMarketplace());
                Log.d("PDPurchasingListener", "onPurchaseResponse: receipt json:" + receipt.toJSON());
                // Now do something with our receipt...
                mManager.handleReceipt(receipt, response.getUserData());
                break;
            case ALREADY_PURCHASED:
                Log.d("PDPurchasingListener", "onPurchaseResponse: already purchased, should never get here for a consumable.");
                break;
            case INVALID_SKU:
                Log.d("PDPurchasingListener", "onPurchaseResponse: invalid SKU!  onProductDataResponse should have disabled buy button already.");
            	// disablePurchaseForSkus empties the set it receives, so a fresh one-element set
            	// is built here.
            	final Set<String> sku = new HashSet<String>(); sku.add(response.getReceipt().getSku());
                mManager.disablePurchaseForSkus(sku);
                break;
            case FAILED:
            case NOT_SUPPORTED:
                Log.d("PDPurchasingListener", "onPurchaseResponse: failed so remove purchase request from local storage");
                // Sets the cancel flag that isTransactionCancelled reports.
                mManager.purchaseFailed(response.getReceipt());
                break;
        }
    }

    @Override
    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response) {
        Log.d("PDPurchasingListener", "onPurchaseUpdatesResponse: requestId (" + response.getRequestId() + ") purchaseUpdatesResponseStatus (" + response.getRequestStatus() + ") userId (" + response.getUserData().getUserId() + ")");
        final PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();

        switch (status) {
            case SUCCESSFUL:
            	mManager.setAmazonUserId(response.getUserData().getUserId(), response.getUserData().getMarketplace());
                // handleReceipt overwrites the stored receipt and packet each time, so after the
                // loop only the last receipt of the page is held.
                for (final Receipt receipt : response.getReceipts()) {
                    mManager.handleReceipt(receipt, response.getUserData());
                	if (PDMainActivity.DEBUG) {

                	}
                }
                if (response.hasMore()) {
                    // Asks for the next page with reset false; its response comes back into this
                    // method, which repeats until hasMore is false.
                    PurchasingService.getPurchaseUpdates(false);
                }
                break;

            case FAILED:
            case NOT_SUPPORTED:
                Log.d("PDPurchasingListener", "onProductDataResponse: failed, should retry request");
                // A failed update query clears the product inventory, the same as a failed
                // product-data query.
                mManager.disableAllPurchases();
                break;
        }
    }

    @Override
    public void onUserDataResponse(final UserDataResponse response) {
        Log.d("PDPurchasingListener", "onUserDataResponse: requestId (" + response.getRequestId() + ") userIdRequestStatus: " + response.getRequestStatus() + ")");
        final UserDataResponse.RequestStatus status = response.getRequestStatus();

        switch (status) {
            case SUCCESSFUL:
                Log.d("PDPurchasingListener", "onUserDataResponse: get user id (" + response.getUserData().getUserId() + ", marketplace (" + response.getUserData().getMarketplace() + ") ");
            	mManager.setAmazonUserId(response.getUserData().getUserId(), response.getUserData().getMarketplace());
                break;

            case FAILED:
            case NOT_SUPPORTED:
                Log.d("PDPurchasingListener", "onUserDataResponse failed, status code is " + status);
            	// Nulls are stored, but the initialised flag is still set, so initialisation ends
            	// whether or not the lookup succeeded.
            	mManager.setAmazonUserId(null, null);
                break;
        }
    }
}
