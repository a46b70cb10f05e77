package com.telvivan;

/**
 * Serves as an empty notification object
 */
final class NullNotification extends ExView {

	/**
	 * All three superclass arguments are null.
	 */
	protected NullNotification() {
		super(null, null, null);
	}
}
