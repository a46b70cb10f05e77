// Stand-in for the in-app billing helper: the purchases the user owns and the store's details of
// the queried skus.
package com.android.vending.billing;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	/** @return the store's details of the sku; no store lists any here */
	public SkuDetails a(String sku) {
		return null;
	}

	/** @return whether the user owns the sku */
	public boolean b(String sku) {
		return purchases.containsKey(sku);
	}

	void addPurchase(Purchase purchase) {
		purchases.put(purchase.b(), purchase);
	}
}
