// Stand-in for the SponsorPay SDK: listener of the virtual currency requests.
package com.sponsorpay.sdk.android.publisher.currency;

public interface SPCurrencyServerListener {

	void onSPCurrencyServerError(CurrencyServerAbstractResponse error);

	void onSPCurrencyDeltaReceived(CurrencyServerDeltaOfCoinsResponse delta);
}
