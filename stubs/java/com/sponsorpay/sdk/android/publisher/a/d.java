// Stand-in for the SponsorPay SDK: listener of the virtual currency requests.
package com.sponsorpay.sdk.android.publisher.a;

public interface d {

	void a(a_2 error);

	void a(b delta);
}
