// Stand-in for Adjust's Criteo plugin (no Adjust servers here): adds the Criteo parameters to an event.
package com.adjust.sdk.plugin;

import android.text.TextUtils;

import com.adjust.sdk.h;

import java.util.List;

public class a_2 {
	public static void a(h event, String value, long amount, String customerId) {
		event.a("criteo_value", value);
		event.a("criteo_amount", "" + amount);
		event.a("customer_id", customerId);
	}

	public static void a(h event, int level, String customerId) {
		event.a("criteo_level", "" + level);
		event.a("customer_id", customerId);
	}

	public static void a(h event, List<String> products, String customerId) {
		event.a("criteo_products", TextUtils.join(",", products));
		event.a("customer_id", customerId);
	}

	public static void a(h event, String product, String customerId) {
		event.a("criteo_product", product);
		event.a("customer_id", customerId);
	}
}
