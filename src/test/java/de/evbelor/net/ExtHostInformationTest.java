/*
 * Checks ExtHostInformation against a BMXServer on a loopback port: the serial number, both tool
 * flags false without a dongle, and IOException for an unreachable port.
 */
package de.evbelor.net;

import static org.junit.Assert.*;

import bmxserver.BMXServer;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.Test;

public class ExtHostInformationTest
{
	private static ExtHostInformation host() throws Exception
	{
		BMXServer server = new BMXServer(0, "EBL-0815", null);
		server.start();
		try
		{
			return new ExtHostInformation("127.0.0.1", server.getPort());
		}
		finally
		{
			// The server closes as soon as the constructor returns, so everything must be read
			// while constructing.
			server.close();
		}
	}

	@Test
	public void readsTheSerialNumber() throws Exception
	{
		assertEquals("EBL-0815", host().getSernr());
	}

	@Test
	public void withoutADongleNeitherToolIsFree() throws Exception
	{
		ExtHostInformation host = host();
		assertFalse(host.isEditorFree());
		assertFalse(host.isConfigToolFree());
	}

	@Test(expected = IOException.class)
	public void unreachableHostThrows() throws Exception
	{
		// Binding port 0 and closing the socket yields a local port that most likely has no
		// listener.
		ServerSocket free = new ServerSocket(0);
		free.close();
		new ExtHostInformation("127.0.0.1", free.getLocalPort());
	}
}
