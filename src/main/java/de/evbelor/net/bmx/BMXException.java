/*
 * Checked exception that carries only a message; listeners receive it through onlineFailed.
 */
package de.evbelor.net.bmx;

public class BMXException extends Exception
{
	public BMXException(String message)
	{
		super(message);
	}
}
