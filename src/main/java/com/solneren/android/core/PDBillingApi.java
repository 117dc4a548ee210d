/*
 * Declares the in-app billing operations an implementation supplies: setup and lifecycle hooks,
 * purchase and restore requests, product title, price and description lookups keyed by product
 * title, transaction state queries, and access to receipt and signature strings.
 */
package com.solneren.android.core;

import android.content.Intent;

public interface PDBillingApi {

	public void initialise();
	public void makePurchase(String productTitle);
	public void onDestroy();
	public void onResume();
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data);
	public void registerProductId(String productTitle);
	public void sendProductsQuery();
	public boolean isInventoryReady();
	public void transactionIsValidated(String purchaseItemId);
	public boolean isTransactionComplete();
	public boolean isTransactionCancelled();
	
	public String getProductTitle(String productTitle);
	public String getProductPrice(String productTitle);
	public String getProductDescription(String productTitle);
	public String getReceipt();
	public String getSignature();
	
	public void restoreTransactions();
	public boolean isInitialised();

}
