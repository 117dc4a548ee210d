// Stand-in for Amazon's in-app purchasing FulfillmentResult (no Amazon app store here).
package com.amazon.device.iap.model;

public enum FulfillmentResult {
	FULFILLED
}
