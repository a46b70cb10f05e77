// Stand-in for the Cyvenor offer-wall SDK: the result handed to the listener with a delivery.
package net.cyvenor.sdk;

public class DeliveryResult {

	private final String message;

	public DeliveryResult(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
