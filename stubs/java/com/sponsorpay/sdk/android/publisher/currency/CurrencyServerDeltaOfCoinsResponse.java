// Stand-in for the SponsorPay SDK: the answer of a virtual currency request.
package com.sponsorpay.sdk.android.publisher.currency;

public class CurrencyServerDeltaOfCoinsResponse {

	private final double delta;

	public CurrencyServerDeltaOfCoinsResponse(double delta) {
		this.delta = delta;
	}

	/** @return the currency earned since the last request */
	public double getDeltaOfCoins() {
		return delta;
	}
}
