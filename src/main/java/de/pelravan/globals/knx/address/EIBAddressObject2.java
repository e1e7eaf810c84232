package de.pelravan.globals.knx.address;

/**
 * One group address of a job on the KNX/EIB bus (16 bits).
 */
public class EIBAddressObject2
{
	private int address;

	public EIBAddressObject2(int address)
	{
		this.address = address;
	}

	public int getAddress()
	{
		return address;
	}
}
