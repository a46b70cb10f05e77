// Stand-in for the Cyvenor offer-wall SDK: no Cyvenor service is reached and no offer wall is
// shown. No reward is earned unless a test calls earnTestReward; the next refresh then delivers it
// to the listener given at start.
package net.cyvenor.sdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CyvenorSdk {

	private static RewardListener listener;

	/* Rewards earned and not yet taken by the listener */
	private static final List<Integer> pending = new ArrayList<Integer>();

	/** Starts the SDK for the media; rewards go to the listener. */
	public static void start(Activity activity, RewardListener rewardListener, String mediaId, String secretKey,
			String publisherId, int mode) {
		listener = rewardListener;
	}

	/** Opens the offer wall for the user; there is none here. */
	public static void showOfferWall(Activity activity, String userId, String rewardId) {
		SdkLog.debug("no offer wall to show for " + userId);
	}

	/** Delivers the rewards earned since the last refresh. */
	public static void refresh() {
		if (listener == null) {
			return;
		}
		for (Iterator<Integer> it = pending.iterator(); it.hasNext();) {
			if (listener.onRewardDelivered(it.next(), new DeliveryResult("reward delivered"))) {
				it.remove();
			}
		}
	}

	/** For tests only: the user earns a reward, as by completing an offer. */
	public static void earnTestReward(int points) {
		pending.add(points);
	}
}
