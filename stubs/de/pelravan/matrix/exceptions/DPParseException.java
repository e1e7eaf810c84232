/*
 * Stand-in for the dongle library de.pelravan.matrix, which is not available here. No dongle is
 * ever found, so every licence check that depends on one refuses.
 */
package de.pelravan.matrix.exceptions;

/**
 * The dongle's contents could not be accepted; getError() tells why (1: expired).
 */
public class DPParseException extends DongleProtectException
{
	private int error;

	public DPParseException(String message, int error)
	{
		super(message);
		this.error = error;
	}

	public int getError()
	{
		return error;
	}
}
