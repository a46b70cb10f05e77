// Stand-in for the Cyvenor offer-wall SDK: the result handed to the listener with a delivery.
package net.cyvenor.sdk;

public class f {

	private final String message;

	public f(String message) {
		this.message = message;
	}

	public String d() {
		return message;
	}
}
