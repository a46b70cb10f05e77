// Stand-in for the SponsorPay SDK's session start: no SponsorPay service is reached.
package com.sponsorpay.sdk.android;

import android.content.Context;

public class SponsorPay {

	/** Starts a session for the application; there is no server to open one with. */
	public static void start(String appId, String userId, String securityToken, Context context) {
	}
}
