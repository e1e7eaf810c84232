package de.evbelor.net.bmx;

import de.evbelor.net.bmx.interfaces.IBMXConnection;
import de.pelravan.globals.bmx.BMXTelegram;

import java.util.HashMap;

/**
 * The last telegram of each group address. While the table loads, each new address is reported
 * to the connection with the number of addresses loaded so far.
 */
public class BMXAddressTable
{
	private IBMXConnection connection;
	private HashMap<Integer, BMXTelegram> telegrams = new HashMap<Integer, BMXTelegram>();
	private boolean completed = false;

	public BMXAddressTable(IBMXConnection connection)
	{
		this.connection = connection;
	}

	public synchronized void insertTelegram(BMXTelegram telegram)
	{
		if (telegrams.put(telegram.getAddress(), telegram) == null && !completed)
			connection.sendAddressTableStatus(telegrams.size(), telegram.getAddress());
	}

	public synchronized BMXTelegram getTelegramForAddress(int address)
	{
		return telegrams.get(address);
	}

	public synchronized void addressTableCompleted()
	{
		completed = true;
	}

	public synchronized boolean isCompleted()
	{
		return completed;
	}
}
