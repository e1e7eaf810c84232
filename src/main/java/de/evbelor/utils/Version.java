/*
 * Exposes fixed build metadata through static getters; the two unused version fields are never
 * read.
 */
package de.evbelor.utils;

public class Version {

	private static final String buildNumber = "00944";
	private static final String buildDate = "2012/08/21 15:09";
	private static final String buildUser = "builduser";
	@SuppressWarnings("unused")
	private static final int bjutilsMajor = 1;
	@SuppressWarnings("unused")
	private static final int bjutilsMinor = 1;
	
	public static String getBuildNumber() {
		// Parsing drops the leading zeros, so "00944" is returned as "944".
		return ""+Integer.parseInt(buildNumber);
	}
	
	public static String getBuildDate() {
		return buildDate;
	}

	public static String getBuildUser() {
		return buildUser;
	}
	
	
	
}
