// Stand-in for the SponsorPay SDK: the answer of a virtual currency request.
package com.sponsorpay.sdk.android.publisher.a;

public class b {

	private final double delta;

	public b(double delta) {
		this.delta = delta;
	}

	/** @return the currency earned since the last request */
	public double g() {
		return delta;
	}
}
