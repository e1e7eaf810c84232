package de.pelravan.globals.jobdata;

/**
 * An automation job as the server lists it: its library and its name.
 */
public class BMXBasicJobData
{
	protected LibID libID;
	protected String name;
	protected boolean utf8;

	/**
	 * utf8 tells whether the name came as UTF-8 or as ISO-8859-15.
	 */
	public BMXBasicJobData(LibID libID, String name, boolean utf8)
	{
		this.libID = libID;
		this.name = name;
		this.utf8 = utf8;
	}

	public LibID getLibID()
	{
		return libID;
	}

	public String getName()
	{
		return name;
	}

	public boolean isUTF8()
	{
		return utf8;
	}
}
