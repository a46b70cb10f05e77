// Stand-in for the in-app billing helper: a purchase the user owns. Only a test creates one.
package com.android.vending.billing;

public class Purchase {

	private final String sku;

	public Purchase(String sku) {
		this.sku = sku;
	}

	/** @return the sku bought */
	public String b() {
		return sku;
	}
}
