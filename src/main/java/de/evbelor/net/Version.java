/*
 * Holds fixed build information and bjnet version numbers as constants, with static getters for
 * the build number, date and user.
 */
package de.evbelor.net;

public class Version
{
	//
	// build information
	//
	private static final String buildNumber = "01023";
	private static final String buildDate = "2012/08/21 15:09";
	private static final String buildUser = "builder";

	//
	// bjnet version information
	//
	private static final int bjnetMajor = 1;
	private static final int bjnetMinor = 1;

	/**
	 * parseInt drops leading zeros, so "01023" is returned as "1023".
	 */
	public static String getBuildNumber() { return "" + Integer.parseInt(buildNumber); }
	public static String getBuildDate() { return buildDate; }
	public static String getBuildUser() { return buildUser; }

	public Version()
	{

	}
}
