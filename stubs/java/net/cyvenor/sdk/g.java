// Stand-in for the Cyvenor offer-wall SDK: the listener that rewards are delivered to.
package net.cyvenor.sdk;

public interface g {

	/** A reward was earned; returning false keeps it for the next delivery. */
	boolean a(int reward, f result);

	/** A delivery failed. */
	boolean a(f result);
}
