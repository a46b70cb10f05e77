// Stand-in for the SponsorPay publisher SDK (offer wall and virtual currency): no SponsorPay service
// is reached. No currency is earned unless a test calls earnTestCurrency; the next currency request
// then delivers it to the listener.
package com.sponsorpay.sdk.android.publisher;

import android.content.Context;
import android.content.Intent;

import com.sponsorpay.sdk.android.publisher.currency.CurrencyServerDeltaOfCoinsResponse;
import com.sponsorpay.sdk.android.publisher.currency.SPCurrencyServerListener;

public class SponsorPayPublisher {

	/* Currency earned since the last request */
	private static double unrequested = 0;

	/** For tests only: the user earns currency, as by completing an offer. */
	public static void earnTestCurrency(double amount) {
		unrequested += amount;
	}

	/** @return the intent of the offer wall; nothing here answers it */
	public static Intent getIntentForOfferWallActivity(Context context, Boolean stayOpen) {
		return new Intent("com.sponsorpay.sdk.android.OFFER_WALL");
	}

	/**
	 * Whether delivered currency shows a notification of the SDK's own (the SDK spells the name so);
	 * the stand-in shows none.
	 */
	public static void displayNotificationForSuccessfullCoinRequest(boolean showToast) {
	}

	/** Asks for the currency earned since the last request. */
	public static void requestNewCoins(Context context, SPCurrencyServerListener listener) {
		double delta = unrequested;
		unrequested = 0;
		listener.onSPCurrencyDeltaReceived(new CurrencyServerDeltaOfCoinsResponse(delta));
	}
}
