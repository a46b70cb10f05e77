// Stand-in for the Tapjoy offer-wall SDK: no Tapjoy service is reached and no offer or ad is shown.
// The user holds no points unless a test calls earnTestPoints; the earned-points notifier then
// hears of them, and spending them answers the spend notifier with the points spent.
package com.tapjoy;

import android.content.Context;

import java.util.Hashtable;

public class TapjoyConnect {

	private static TapjoyConnect instance;

	/* Points the user holds, and those the earned-points notifier has not heard of yet */
	private static int balance = 0;
	private static int unreported = 0;

	private TapjoyEarnedPointsNotifier earnedPointsNotifier;

	public static void requestTapjoyConnect(Context context, String appId, String secretKey,
			Hashtable<String, String> flags) {
		if (instance == null) {
			instance = new TapjoyConnect();
		}
	}

	/** @return null until requestTapjoyConnect was called */
	public static TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	/** For tests only: the user earns points, as by completing an offer. */
	public static void earnTestPoints(int points) {
		balance += points;
		unreported += points;
		if (instance != null) {
			instance.reportEarned();
		}
	}

	public void setEarnedPointsNotifier(TapjoyEarnedPointsNotifier notifier) {
		earnedPointsNotifier = notifier;
		reportEarned();
	}

	private void reportEarned() {
		if (earnedPointsNotifier != null && unreported > 0) {
			int earned = unreported;
			unreported = 0;
			earnedPointsNotifier.earnedTapPoints(earned);
		}
	}

	public void spendTapPoints(int points, TapjoySpendPointsNotifier notifier) {
		if (points <= 0 || points > balance) {
			notifier.getSpendPointsResponseFailed("Balance too low");
		} else {
			balance -= points;
			// Passes the points spent as pointTotal, where Tapjoy passes the user's remaining
			// total.
			notifier.getSpendPointsResponse("points", points);
		}
	}

	public void showDailyRewardAd() {
		// no ad service here
	}

	public void sendShutDownEvent() {
		// nothing to report to
	}
}
