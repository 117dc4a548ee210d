/*
 * Receives each purchase's price, item, id and currency, as PDNanigans does.
 */
package com.solneren.android.thirdparty;

public interface PDPurchasingReceiver {
	public void notifyPurchase(Float price,String value,String itemName,String purchaseId,String currencyCode);
}
