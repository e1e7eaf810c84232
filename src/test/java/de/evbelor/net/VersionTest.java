/*
 * Pins the build number and user of de.evbelor.net.Version and the build number and date of
 * de.evbelor.utils.Version to fixed strings.
 */
package de.evbelor.net;

import static org.junit.Assert.*;

import org.junit.Test;

public class VersionTest
{
	@Test
	public void versionsGiveTheirBuild()
	{
		assertEquals("1023", Version.getBuildNumber());
		assertEquals("builder", Version.getBuildUser());
		assertEquals("944", de.evbelor.utils.Version.getBuildNumber());
		assertEquals("2012/08/21 15:09", de.evbelor.utils.Version.getBuildDate());
	}
}
