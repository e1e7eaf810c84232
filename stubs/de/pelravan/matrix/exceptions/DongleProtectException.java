/*
 * Stand-in for the dongle library de.pelravan.matrix, which is not available here. No dongle is
 * ever found, so every licence check that depends on one refuses.
 */
package de.pelravan.matrix.exceptions;

public class DongleProtectException extends Exception
{
	public DongleProtectException(String message)
	{
		super(message);
	}
}
