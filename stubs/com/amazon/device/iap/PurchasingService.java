// Stand-in for Amazon's in-app PurchasingService (no Amazon app store here): a local store that never takes payment.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import org.json.JSONObject;

/**
 * Answers the registered listener on the main looper. The user and the catalogue come from
 * catalogue.json beside this class. A purchase is never paid here: it answers FAILED.
 */
public class PurchasingService {
	/**
	 * Fixed at true here, whereas in Amazon's SDK the flag reflects whether the app really runs in
	 * sandbox mode.
	 */
	public static final boolean IS_SANDBOX_MODE = true;

	private static final String TAG = "PurchasingService";
	private static PurchasingListener sListener;
	private static JSONObject sCatalogue;
	private static int sRequests = 0;
	private static final List<String> sFulfilled = new ArrayList<String>();

	/**
	 * The context is ignored here.
	 */
	public static void registerListener(Context context, PurchasingListener listener) {
		sListener = listener;
	}

	/** The registered listener: the way a test (and only a test) hands it a paid purchase. */
	public static PurchasingListener getListener() {
		return sListener;
	}

	/** "receiptId:result" for each notifyFulfillment, in order. */
	public static List<String> getFulfilled() {
		return sFulfilled;
	}

	/**
	 * Returns a String id, where Amazon's service returns a RequestId object.
	 */
	public static String getUserData() {
		final String id = nextId();
		post(new Runnable() { public void run() {
			sListener.onUserDataResponse(new UserDataResponse(id, UserDataResponse.RequestStatus.SUCCESSFUL, user()));
		}});
		return id;
	}

	public static String getProductData(Set<String> skus) {
		final String id = nextId();
		final Map<String, Product> products = new HashMap<String, Product>();
		final Set<String> unavailable = new HashSet<String>();
		JSONObject items = catalogue().optJSONObject("products");
		for (String sku : skus) {
			JSONObject item = items.optJSONObject(sku);
			if (item == null) {
				unavailable.add(sku);
			} else {
				products.put(sku, new Product(sku, item.optString("title"), item.optString("description"), item.optString("price")));
			}
		}
		post(new Runnable() { public void run() {
			sListener.onProductDataResponse(new ProductDataResponse(id, ProductDataResponse.RequestStatus.SUCCESSFUL, products, unavailable));
		}});
		return id;
	}

	public static String purchase(String sku) {
		final String id = nextId();
		Log.d(TAG, "purchase " + sku + ": no payment can be taken here");
		post(new Runnable() { public void run() {
			sListener.onPurchaseResponse(new PurchaseResponse(id, user(), PurchaseResponse.RequestStatus.FAILED, null));
		}});
		return id;
	}

	/**
	 * The reset flag is ignored and no receipts ever come back, where Amazon's service returns the
	 * user's past purchases.
	 */
	public static String getPurchaseUpdates(boolean reset) {
		final String id = nextId();
		post(new Runnable() { public void run() {
			sListener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(id, PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, user(), new ArrayList<Receipt>(), false));
		}});
		return id;
	}

	/**
	 * Only records the pair, where Amazon's service reports the fulfillment to its store.
	 */
	public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
		Log.d(TAG, "notifyFulfillment " + receiptId + " " + result);
		sFulfilled.add(receiptId + ":" + result);
	}

	private static String nextId() {
		return "request-" + (++sRequests);
	}

	private static UserData user() {
		JSONObject user = catalogue().optJSONObject("user");
		return new UserData(user.optString("userId"), user.optString("marketplace"));
	}

	private static JSONObject catalogue() {
		if (sCatalogue == null) {
			try {
				InputStream in = PurchasingService.class.getResourceAsStream("catalogue.json");
				sCatalogue = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
				in.close();
			} catch (Exception e) {
				throw new IllegalStateException("catalogue.json unreadable", e);
			}
		}
		return sCatalogue;
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
