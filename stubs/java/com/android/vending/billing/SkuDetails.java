// Stand-in for the in-app billing helper: the store's details of a sku.
package com.android.vending.billing;

public class SkuDetails {

	private final String price;

	public SkuDetails(String price) {
		this.price = price;
	}

	/** @return the price as the store shows it */
	public String b() {
		return price;
	}
}
