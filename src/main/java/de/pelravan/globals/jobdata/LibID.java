package de.pelravan.globals.jobdata;

/**
 * The four bytes that name the library (the kind) of an automation job.
 */
public class LibID
{
	private byte[] id;

	public LibID(byte[] id)
	{
		this.id = id;
	}

	public byte[] getID()
	{
		return id;
	}
}
