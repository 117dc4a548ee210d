/*
 * Exercises the Amazon billing path through nm, GameTest's native-method object. It covers support
 * turning on after init, product data fetched in groups of 20 or on request, and a purchase ending
 * cancelled. It also covers a paid receipt turned into a six-key JSON packet that completes once
 * and is fulfilled.
 */
package com.solneren.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Date;
import java.util.List;

/** Amazon billing (amazon flavour): the purchase job, and PDBillingAmazon's batches of 20 and receipt packet. */
public class BillingAmazonTest extends GameTest {

	@Test
	public void amazonBillingListsProductsAndTakesNoPayment() {
		assertEquals(0, nm.JAVA_MarketBillingSupported());
		nm.JAVA_PlayStoreInit();
		// Support reads 0 until idle runs the work queued by JAVA_PlayStoreInit.
		idle();
		assertEquals(1, nm.JAVA_MarketBillingSupported());

		nm.JAVA_RegisterProductID("coins_1");
		nm.JAVA_RegisterProductID("gems_11");
		nm.JAVA_RegisterProductID("no_such_sku");
		nm.JAVA_RequestProductData(0);
		idle();
		// The product answer is only in after idle; the unknown id then simply has no title.
		assertEquals(1, nm.JAVA_RequestProductDataResponce(0));
		assertEquals("100 Coins", nm.JAVA_GetTitleForID("coins_1"));
		assertEquals("$99.99", nm.JAVA_GetPriceForID("gems_11"));
		assertEquals("A pouch of 2000 gems", nm.JAVA_GetDescriptionForID("gems_11"));
		assertNull(nm.JAVA_GetTitleForID("no_such_sku"));

		nm.JAVA_MakePaymentForID("coins_1");
		idle();
		// Here the payment ends as cancelled, with nothing completed and no receipt.
		assertEquals(1, nm.JAVA_TransactionCancelled());
		assertEquals(0, nm.JAVA_TransactionComplete());
		assertNull(nm.JAVA_TransactionReceipt());
	}

	@Test
	public void productDataGoesInBatchesOf20AndAPaidReceiptIsPacked() throws Exception {
		for (int i = 1; i <= 11; i++) {
			nm.JAVA_RegisterProductID("coins_" + i);
		}
		for (int i = 1; i <= 9; i++) {
			nm.JAVA_RegisterProductID("gems_" + i);
		}
		idle();
		// Twenty registered ids alone fetch nothing yet.
		assertNull(nm.JAVA_GetTitleForID("coins_1"));
		nm.JAVA_RegisterProductID("gems_10");
		idle();
		// The 21st id sends the first 20 as one batch; gems_10 itself waits for the explicit
		// request below.
		assertEquals("100 Coins", nm.JAVA_GetTitleForID("coins_1"));
		assertEquals("150 Gems", nm.JAVA_GetTitleForID("gems_6"));
		assertNull(nm.JAVA_GetTitleForID("gems_10"));
		nm.JAVA_RequestProductData(0);
		idle();
		assertEquals("950 Gems", nm.JAVA_GetTitleForID("gems_10"));

		// The store's answer to a purchase the player paid for (a test's part alone).
		PurchasingService.getListener().onPurchaseResponse(new PurchaseResponse("request-paid", new UserData("amzn1.account.PAYER", "DE"),
				PurchaseResponse.RequestStatus.SUCCESSFUL, new Receipt("receipt-7", "gems_10", "CONSUMABLE", new Date(1500000000600L))));
		// Read without idle: the packet is ready as soon as the listener call returns.
		JSONObject packet = new JSONObject(nm.JAVA_TransactionReceipt());
		assertEquals("CONSUMABLE", packet.getString("productType"));
		assertEquals("receipt-7", packet.getString("receiptId"));
		assertEquals("gems_10", packet.getString("sku"));
		// The receipt date of 1500000000600 ms goes into the packet as whole seconds, 1500000000,
		// with the 600 ms dropped.
		assertEquals(1500000000L, packet.getLong("purchaseDate"));
		assertEquals("amzn1.account.PAYER", packet.getString("userId"));
		assertEquals("DE", packet.getString("marketplace"));
		assertEquals(6, packet.length());
		// The signature reads back as an empty string for this store.
		assertEquals("", nm.JAVA_TransactionSignature());
		assertEquals(1, nm.JAVA_MarketBillingSupported());

		// Complete is reported once, and the receipt is fulfilled with the store.
		List<String> fulfilled = PurchasingService.getFulfilled();
		assertEquals(1, nm.JAVA_TransactionComplete());
		assertEquals("receipt-7:FULFILLED", fulfilled.get(fulfilled.size() - 1));
		assertEquals(0, nm.JAVA_TransactionComplete());
		assertEquals(0, nm.JAVA_TransactionCancelled());
	}
}
