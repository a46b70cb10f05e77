// Stand-in for the Cyvenor offer-wall SDK: the listener that rewards are delivered to.
package net.cyvenor.sdk;

public interface RewardListener {

	/** A reward was earned; returning false keeps it for the next delivery. */
	boolean onRewardDelivered(int reward, DeliveryResult result);

	/** A delivery failed. */
	boolean onDeliveryFailed(DeliveryResult result);
}
