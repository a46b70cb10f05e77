/*
 * Checked exception HttpHelper throws for any status other than 200 or 201.
 */
package net.cyvenor.util;

public class HttpStatusException extends Exception {
	
	public HttpStatusException()
	{
	}

	public HttpStatusException(String pMessage)
	{
		super(pMessage);
	}
}
