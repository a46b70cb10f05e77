// Stand-in for the SponsorPay SDK: the error answer of a virtual currency request (the stand-in
// gives none).
package com.sponsorpay.sdk.android.publisher.currency;

public class CurrencyServerAbstractResponse {
}
