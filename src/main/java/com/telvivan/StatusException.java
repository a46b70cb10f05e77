/*
 * Checked exception carrying a message and an HTTP status code, which getMessage puts in front of
 * the message.
 */
package com.telvivan;

/**
 * Holds status exception messages
 */
final class StatusException extends Exception {

	// HTTP status code
	private int statusCode = -1;

	public StatusException(String message) {
		super(message);
	}

	@Override
	public String getMessage() {
		// The default of -1 stands for no status code, so the plain message is returned.
		if (statusCode > 0) {
			return "[statusCode=" + statusCode + "] " + super.getMessage();
		} else {
			return super.getMessage();
		}
	}
}
