// Stand-in for Amazon's in-app purchasing Product (no Amazon app store here).
package com.amazon.device.iap.model;

public class Product {
	private final String mSku, mTitle, mDescription, mPrice;

	public Product(String sku, String title, String description, String price) {
		mSku = sku;
		mTitle = title;
		mDescription = description;
		mPrice = price;
	}

	public String getTitle() { return mTitle; }
	public String getDescription() { return mDescription; }
	public String getPrice() { return mPrice; }

	public String toString() { return mSku + " " + mTitle + " " + mPrice; }
}
