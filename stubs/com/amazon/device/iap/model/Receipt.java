// Stand-in for Amazon's in-app purchasing Receipt (no Amazon app store here).
package com.amazon.device.iap.model;

import java.util.Date;

import org.json.JSONObject;

/**
 * This stub has no cancel date or isCanceled, both of which Amazon's Receipt has.
 */
public class Receipt {
	private final String mReceiptId, mSku, mProductType;
	private final Date mPurchaseDate;

	public Receipt(String receiptId, String sku, String productType, Date purchaseDate) {
		mReceiptId = receiptId;
		mSku = sku;
		mProductType = productType;
		mPurchaseDate = purchaseDate;
	}

	public String getReceiptId() { return mReceiptId; }
	public String getSku() { return mSku; }
	public String getProductType() { return mProductType; }
	public Date getPurchaseDate() { return mPurchaseDate; }

	public JSONObject toJSON() {
		try {
			return new JSONObject().put("receiptId", mReceiptId).put("sku", mSku)
					.put("productType", mProductType).put("purchaseDate", mPurchaseDate.getTime());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public String toString() { return toJSON().toString(); }
}
