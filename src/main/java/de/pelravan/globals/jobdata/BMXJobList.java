package de.pelravan.globals.jobdata;

/**
 * The job libraries that this package models.
 */
public class BMXJobList
{
	public static final LibID LIBID_RTR = new LibID(new byte[] { 'R', 'T', 'R', 0 });
}
