/*
 * Checked exception HttpHelper throws when the server answers with status 201.
 */
package net.cyvenor.util;

public class MaintenanceException extends Exception {
	
	public MaintenanceException()
	{
	}

	public MaintenanceException(String pMessage)
	{
		super(pMessage);
	}
}
