package de.pelravan.globals.bmx;

import de.pelravan.globals.utils.ByteConv;

import java.util.Arrays;

/**
 * A bus telegram in a BMX packet: the group address in bytes 4-7, then the value bytes. A dated
 * telegram (address table and trace entries) carries its date, in seconds, in bytes 8-11 before the value.
 */
public class BMXTelegram
{
	private int address;
	private long date;
	private byte[] value;

	public BMXTelegram(byte[] packet)
	{
		this(packet, false);
	}

	/**
	 * An undated telegram is dated by its arrival.
	 */
	public BMXTelegram(byte[] packet, boolean dated)
	{
		address = ByteConv.byte2long(packet, 4);
		int offset = 8;
		if (dated)
		{
			date = (ByteConv.byte2long(packet, 8) & 0xFFFFFFFFL) * 1000;
			offset += 4;
		}
		else
			date = System.currentTimeMillis();
		value = Arrays.copyOfRange(packet, offset, packet.length);
	}

	public int getAddress()
	{
		return address;
	}

	/**
	 * Milliseconds since 1970; 0 for the empty entry that ends the address table.
	 */
	public long getDate()
	{
		return date;
	}

	public byte[] getValue()
	{
		return value;
	}
}
