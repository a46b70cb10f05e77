// Stand-in for the SponsorPay publisher SDK (offer wall and virtual currency): no SponsorPay service
// is reached. No currency is earned unless a test calls earnTestCurrency; the next currency request
// then delivers it to the listener.
package com.sponsorpay.sdk.android.publisher;

import android.content.Context;
import android.content.Intent;

import com.sponsorpay.sdk.android.publisher.a.b;
import com.sponsorpay.sdk.android.publisher.a.d;

public class g {

	/* Currency earned since the last request */
	private static double unrequested = 0;

	/** For tests only: the user earns currency, as by completing an offer. */
	public static void earnTestCurrency(double amount) {
		unrequested += amount;
	}

	/** @return the intent of the offer wall; nothing here answers it */
	public static Intent a(Context context, Boolean stayOpen) {
		return new Intent("com.sponsorpay.sdk.android.OFFER_WALL");
	}

	/** Whether delivered currency shows a toast of the SDK's own; the stand-in shows none. */
	public static void a(boolean showToast) {
	}

	/** Asks for the currency earned since the last request. */
	public static void a(Context context, d listener) {
		double delta = unrequested;
		unrequested = 0;
		listener.a(new b(delta));
	}
}
