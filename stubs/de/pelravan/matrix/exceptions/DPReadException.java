/*
 * Stand-in for the dongle library de.pelravan.matrix, which is not available here. No dongle is
 * ever found, so every licence check that depends on one refuses.
 */
package de.pelravan.matrix.exceptions;

/**
 * The dongle could not be read (or is not there).
 */
public class DPReadException extends DongleProtectException
{
	public DPReadException(String message)
	{
		super(message);
	}
}
