// Stand-in for the in-app billing helper: no store is reached and nothing is paid. Setup succeeds,
// the inventory holds no purchase and a purchase flow ends as cancelled by the user, unless a test
// sets testPurchase: the inventory then holds it, and a purchase flow for its sku ends with it.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int IABHELPER_USER_CANCELLED = -1005;

	/** For tests only: a purchase the user owns, as if paid in the store. */
	public static Purchase testPurchase;

	public interface OnIabSetupFinishedListener {
		void a(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void a(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void a(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void a(Purchase purchase, IabResult result);
	}

	public IabHelper(Context context, String base64PublicKey) {
	}

	/** Turns debug logging on or off; the stand-in logs nothing. */
	public void a(boolean debugLogging) {
	}

	/** Sets the helper up; the listener hears the result at once. */
	public void a(OnIabSetupFinishedListener listener) {
		listener.a(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	/** Releases the helper. */
	public void a() {
	}

	/** Asks for the owned purchases; the listener hears the answer later, on the main thread. */
	public void a(boolean querySkuDetails, List<String> moreSkus, final QueryInventoryFinishedListener listener) {
		final Inventory inventory = new Inventory();
		if (testPurchase != null) {
			inventory.addPurchase(testPurchase);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.a(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
			}
		});
	}

	/** Starts buying the sku; with no store the user never pays, so the flow ends cancelled. */
	public void a(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
			String developerPayload) {
		// Both outcomes reach the listener before this returns; the real helper reports a finished
		// purchase later, through handleActivityResult.
		if (testPurchase != null && testPurchase.b().equals(sku)) {
			listener.a(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), testPurchase);
		} else {
			listener.a(new IabResult(IABHELPER_USER_CANCELLED, "User cancelled."), null);
		}
	}

	/** @return whether the result belonged to a purchase flow; no flow waits for one here */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
