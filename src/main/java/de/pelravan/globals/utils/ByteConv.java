package de.pelravan.globals.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;

/**
 * Conversions between numbers and the little-endian bytes of the BMX protocol.
 */
public class ByteConv
{
	private static ByteBuffer wrap(byte[] bytes, int offset, int length)
	{
		return ByteBuffer.wrap(bytes, offset, length).order(ByteOrder.LITTLE_ENDIAN);
	}

	/**
	 * Reads four bytes from offset as a signed int.
	 */
	public static int byte2long(byte[] bytes, int offset)
	{
		return wrap(bytes, offset, 4).getInt();
	}

	public static float byte2float(byte[] bytes, int offset)
	{
		return wrap(bytes, offset, 4).getFloat();
	}

	public static byte[] float2byte(float value)
	{
		return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(value).array();
	}

	/**
	 * Reads two bytes from offset as a signed 16 bit value.
	 */
	public static short byte2short(byte[] bytes, int offset)
	{
		return wrap(bytes, offset, 2).getShort();
	}

	/**
	 * Writes the low 16 bits of value.
	 */
	public static byte[] short2byte(int value)
	{
		return ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short) value).array();
	}

	/**
	 * True if the bytes are valid UTF-8.
	 */
	public static boolean isUTF8(byte[] bytes)
	{
		try
		{
			StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes));
			return true;
		}
		catch (CharacterCodingException e)
		{
			return false;
		}
	}

	/**
	 * The text of length bytes from offset, up to the first NUL byte.
	 */
	public static String byte2string(byte[] bytes, int offset, int length)
	{
		int end = offset;
		while (end < offset + length && bytes[end] != 0)
			end++;
		return new String(bytes, offset, end - offset);
	}
}
