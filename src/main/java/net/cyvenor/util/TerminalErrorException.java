/*
 * Checked exception DeviceParams throws when neither device ID nor MAC address is available.
 */
package net.cyvenor.util;

public class TerminalErrorException extends Exception {
	
	public TerminalErrorException()
	{
	}

	public TerminalErrorException(String pMessage)
	{
		super(pMessage);
	}
}
