/*
 * Tests Play billing end to end against a subclass of the billing store binder that GameTest binds
 * at start: product lookups, a cancelled payment, a paid purchase with its receipt and signature,
 * and consumption after validation. The store records the size of every query batch. Once paid is
 * set, it answers buy requests with a purchase that it also adds to its owned map. buy then hands
 * that same data back through onActivityResult. The analytics log from d.a() is read to check the
 * purchase event and its price.
 */
package com.solneren.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.BillingService;
import com.b.a.a.d;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Play billing: the purchase job, and GShellIAB's batches of 18 and micros prices. */
public class PlayBillingTest extends GameTest {

	/** The Play Store, made to take payment when a test says so. */
	static class TestStore extends BillingService.Store {
		/**
		 * While false, buy requests get the base store's reply, which the first test shows the
		 * game treating as a cancelled transaction.
		 */
		boolean paid;
		/**
		 * Sku, purchase JSON and signature of the latest purchase; buy returns indices 1 and 2 as
		 * the buy screen's result.
		 */
		String[] last;
		/**
		 * One entry per sku-details query: how many ids its ITEM_ID_LIST held, in call order.
		 */
		final List<Integer> queries = new ArrayList<Integer>();
		final List<String> skus = new ArrayList<String>(mCatalogue.keySet());

		boolean ownsNothing() {
			return mOwned.isEmpty();
		}

		@Override
		public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
			queries.add(skus.getStringArrayList("ITEM_ID_LIST").size());
			return super.getSkuDetails(apiVersion, packageName, type, skus);
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
			if (!paid) {
				return super.getBuyIntent(apiVersion, packageName, sku, type, payload);
			}
			// The sku arrives lowercased, since the receipt's productId is gems_pack_1 for
			// GEMS_PACK_1; the first purchase with nothing owned gets "token-0gems_pack_1".
			String token = "token-" + mOwned.size() + sku;
			try {
				last = new String[] {sku, new JSONObject().put("orderId", "GPA." + token).put("productId", sku)
						.put("purchaseToken", token).put("developerPayload", payload).toString(), "signed:" + token};
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			// Owning the purchase here lets ownsNothing show later that validation consumed it.
			mOwned.put(token, last);
			Bundle reply = new Bundle();
			reply.putInt("RESPONSE_CODE", RESULT_OK);
			reply.putParcelable("BUY_INTENT", PendingIntent.getActivity(org.robolectric.RuntimeEnvironment.getApplication(), 0,
					new Intent("com.android.vending.billing.PURCHASE"), PendingIntent.FLAG_IMMUTABLE));
			return reply;
		}
	}

	final TestStore store = new TestStore();

	@Override
	protected void bindBilling(IBinder ignored) {
		super.bindBilling(store);
	}

	/** Buys sku in the paid store and hands the buy screen's result back; the receipt the game gets. */
	private String buy(String sku) {
		store.paid = true;
		nm.JAVA_MakePaymentForID(sku);
		idle();
		// The transaction stays open until the buy screen's result is delivered.
		assertEquals(0, nm.JAVA_TransactionComplete());
		shadowOf(game).callOnActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", store.last[1]).putExtra("INAPP_DATA_SIGNATURE", store.last[2]));
		idle();
		assertEquals(1, nm.JAVA_TransactionComplete());
		return nm.JAVA_TransactionReceipt();
	}

	/**
	 * The response flag reads 0 until idle has run the background query, then 1.
	 */
	private void requestProducts(List<String> ids) {
		for (String id : ids) {
			nm.JAVA_RegisterProductID(id);
		}
		nm.JAVA_RequestProductData(0);
		assertEquals(0, nm.JAVA_RequestProductDataResponce(0));
		idle();
		assertEquals(1, nm.JAVA_RequestProductDataResponce(0));
	}

	@Test
	public void playBillingSellsOnlyWhatIsPaid() throws Exception {
		nm.JAVA_PlayStoreInit();
		idle();
		assertEquals(1, nm.JAVA_MarketBillingSupported());
		List<String> ids = new ArrayList<String>();
		for (String id : store.skus) {
			ids.add(id.toUpperCase(Locale.US));
		}
		ids.add("unknown_pack");
		requestProducts(ids);
		// Lookups ignore case: ids registered in upper case are found as "Gems_Pack_1" or
		// "no_ads".
		assertEquals("Handful of Gems", nm.JAVA_GetTitleForID("Gems_Pack_1"));
		assertEquals("$3.99", nm.JAVA_GetPriceForID("no_ads"));
		assertEquals("2,000 logs for building.", nm.JAVA_GetDescriptionForID("WOOD_PACK_2"));
		assertEquals("error", nm.JAVA_GetTitleForID("unknown_pack"));
		assertEquals("error", nm.JAVA_GetPriceForID("unknown_pack"));

		// The store is not paid yet, so the payment ends cancelled with no receipt.
		nm.JAVA_MakePaymentForID("GEMS_PACK_1");
		idle();
		assertEquals(1, nm.JAVA_TransactionCancelled());
		assertNull(nm.JAVA_TransactionReceipt());

		String receipt = buy("GEMS_PACK_1");
		assertEquals(store.last[1], receipt);
		assertEquals("gems_pack_1", new JSONObject(receipt).getString("productId"));
		assertEquals(store.last[2], nm.JAVA_TransactionSignature());
		// Validation consumes the purchase, emptying the owned map, and logs the purchase event.
		nm.JAVA_TransactionIsValidated("GEMS_PACK_1");
		idle();
		assertTrue(store.ownsNothing());
		List<String> events = d.a().getEvents();
		assertTrue(events.get(events.size() - 1).contains(" purchase gems_pack_1 "));
	}

	@Test
	public void productQueriesGoInBatchesOf18AndPricesAreReadFromMicros() {
		List<String> ids = new ArrayList<String>();
		for (String id : store.skus) {
			ids.add(id);
			ids.add(id.toUpperCase(Locale.US));
		}
		for (int i = 0; i < 17; i++) {
			ids.add("extra_" + i);
		}
		requestProducts(ids);
		// Queries carry at most 18 ids, so the 37 ids sent here go out as 18, 18 and 1.
		assertEquals(Arrays.asList(18, 18, 1), store.queries);

		List<String> events = d.a().getEvents();
		// The logged price is the catalogue's micros amount divided by one million, e.g.
		// price=24.99 for coins_pack_5.
		for (String[] item : new String[][] {{"coins_pack_5", "24.99"}, {"gems_pack_1", "0.99"}}) {
			buy(item[0]);
			nm.JAVA_TransactionIsValidated(item[0]);
			idle();
			assertTrue(events.get(events.size() - 1).contains("price=" + item[1]));
		}
	}
}
