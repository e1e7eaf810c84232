/*
 * Stand-in for the dongle library de.pelravan.matrix, which is not available here. No dongle is
 * ever found, so every licence check that depends on one refuses.
 */
package de.pelravan.matrix;

import de.pelravan.matrix.exceptions.DPReadException;
import de.pelravan.matrix.exceptions.DongleProtectException;

public class DongleProtect
{
	/**
	 * Looks for the dongle; none is attached, so this always throws DPReadException.
	 */
	public void init(String device) throws DongleProtectException
	{
		throw new DPReadException("no dongle found");
	}

	/**
	 * A licence property of the dongle; with no dongle there is none to read.
	 */
	public boolean getProperty(int product, int feature) throws DongleProtectException
	{
		throw new DPReadException("no dongle found");
	}
}
