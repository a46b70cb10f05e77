/*
 * Checked exception for weather lookups that keeps a recoverable flag and an error code; callers
 * pass a string resource id as the code.
 */
package aw.widget.weather;

public class WeatherException extends Exception {

	private int code;
	private boolean recoverable;

	public WeatherException(boolean isRecoverable, int errorCode, String message) {
		this(isRecoverable, errorCode, message, null);
	}

	public WeatherException(boolean isRecoverable, int errorCode, String message, Throwable e) {
		super(message, e);

		code = errorCode;

		recoverable = isRecoverable;
	}
}
