package de.evbelor.net.bmx.interfaces;

/**
 * What BMXConnectionThread and BMXAddressTable call back on their connection.
 */
public interface IBMXConnection
{
	void parsePacket(byte[] incomingPacket, int length);

	void sendPacket(byte[] data);

	void socketConnectionInterrupted();

	void socketDisconnectionFailed(Exception e);

	void sendAddressTableStatus(int count, int address);
}
