// Stand-in for Amazon's in-app purchasing ProductDataResponse (no Amazon app store here).
package com.amazon.device.iap.model;

import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductDataResponse {
	public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

	/**
	 * Only toJSON reads this; this stub has no getRequestId, which Amazon's response offers.
	 */
	private final String mRequestId;
	private final RequestStatus mStatus;
	private final Map<String, Product> mProducts;
	private final Set<String> mUnavailable;

	public ProductDataResponse(String requestId, RequestStatus status, Map<String, Product> products, Set<String> unavailableSkus) {
		mRequestId = requestId;
		mStatus = status;
		mProducts = products;
		mUnavailable = unavailableSkus;
	}

	public RequestStatus getRequestStatus() { return mStatus; }
	public Map<String, Product> getProductData() { return mProducts; }
	public Set<String> getUnavailableSkus() { return mUnavailable; }

	public JSONObject toJSON() throws Exception {
		return new JSONObject().put("requestId", mRequestId).put("status", mStatus.toString())
				.put("productData", new JSONArray(mProducts.keySet())).put("unavailableSkus", new JSONArray(mUnavailable));
	}
}
