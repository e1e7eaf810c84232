/*
 * Static helpers that build the client's request packets and read one length-framed packet from a
 * stream. Every constructX method goes through constructPacket, the text packets through text.
 * readPacket uses the first two bytes to learn how much more to read.
 */
package de.pelravan.globals.bmx;

import de.pelravan.globals.utils.ByteConv;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Builds the client's BMX packets: two bytes length, two bytes command, four bytes parameter and
 * the data, all little-endian; texts end with a NUL byte.
 */
public class BMXPackets
{
	public static final int CMD_IDENTIFICATION	= 0;
	public static final int CMD_AUTH			= 1;
	public static final int CMD_DISCONNECT		= 2;
	public static final int CMD_ONLINE			= 3;
	public static final int CMD_TELEGRAM		= 4;
	public static final int CMD_OFFLINE			= 5;
	public static final int CMD_TELE_TABELLE	= 6;
	public static final int CMD_PING			= 10;
	public static final int CMD_PONG			= 11;
	public static final int CMD_ENOCEAN			= 129;

	public static byte[] constructPacket(int cmd, int param, byte[] data)
	{
		// Example: constructPingPacket gives 8 bytes: length 08 00, command 0A 00, parameter 00 00
		// 00 00, and no data.
		return ByteBuffer.allocate(8 + data.length).order(ByteOrder.LITTLE_ENDIAN)
				.putShort((short) (8 + data.length)).putShort((short) cmd).putInt(param).put(data).array();
	}

	private static byte[] text(String text)
	{
		// getBytes uses the platform's default charset.
		byte[] bytes = text.getBytes();
		// copyOf pads with one zero byte, which becomes the NUL end.
		return Arrays.copyOf(bytes, bytes.length + 1);
	}

	/**
	 * Reads one whole packet; a length field below 2 gives just the length field.
	 */
	public static byte[] readPacket(DataInputStream in) throws IOException
	{
		byte[] packet = new byte[2];
		in.readFully(packet);
		// The mask keeps lengths from 32768 to 65535 positive instead of negative.
		int length = ByteConv.byte2short(packet, 0) & 0xFFFF;
		// A length below 8 returns a packet shorter than the header, so readers check the length
		// before reading the command or parameter, as HostInformation does.
		if (length > 2)
		{
			packet = Arrays.copyOf(packet, length);
			// readFully blocks until the rest arrives and throws EOFException if the stream ends
			// first.
			in.readFully(packet, 2, length - 2);
		}
		return packet;
	}

	public static byte[] constructBMXIdentification(int index, String clientname)
	{
		return constructPacket(CMD_IDENTIFICATION, index, text(clientname));
	}

	public static byte[] constructAuthPacket(int loginType, String loginId)
	{
		return constructPacket(CMD_AUTH, loginType, text(loginId));
	}

	public static byte[] constructOnlinePacket(String clientname)
	{
		return constructPacket(CMD_ONLINE, 0, text(clientname));
	}

	public static byte[] constructOfflinePacket()
	{
		return constructPacket(CMD_OFFLINE, 0, new byte[0]);
	}

	public static byte[] constructDisconnectPacket()
	{
		return constructPacket(CMD_DISCONNECT, 0, new byte[0]);
	}

	public static byte[] constructGetTeleTabelle()
	{
		return constructPacket(CMD_TELE_TABELLE, 0, new byte[0]);
	}

	public static byte[] constructPingPacket()
	{
		return constructPacket(CMD_PING, 0, new byte[0]);
	}

	public static byte[] constructPongPacket()
	{
		return constructPacket(CMD_PONG, 0, new byte[0]);
	}

	/**
	 * Operation 3 switches EnOcean data on, 4 off.
	 */
	public static byte[] constructEnOcean(int operation, byte[] data)
	{
		return constructPacket(CMD_ENOCEAN, operation, data);
	}
}
