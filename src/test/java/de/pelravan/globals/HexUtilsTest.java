/*
 * Checks HexUtils both ways: bytes to lowercase hex and back, null or odd-length input giving
 * null, and a long to little-endian bytes.
 */
package de.pelravan.globals;

import static org.junit.Assert.*;

import org.junit.Test;

public class HexUtilsTest
{
	@Test
	public void convertsBetweenHexAndBytes()
	{
		byte[] bytes = { 0x0a, (byte) 0xff, 0x10 };
		assertEquals("0aff10", HexUtils.getString(bytes));
		assertEquals("ff", HexUtils.getString(bytes, 1, 1));
		assertEquals("0aff10", HexUtils.bytesToHex(bytes));
		assertEquals("0aff10", HexUtils.getHex(bytes));
		assertNull(HexUtils.getHex(null));
		assertArrayEquals(bytes, HexUtils.hexToBytes("0AfF10"));
		assertNull(HexUtils.hexToBytes("abc"));
		// The 0x prefix and surrounding spaces are accepted, and the result is zero-padded to
		// three bytes.
		assertArrayEquals(new byte[] { 0x12, 0x34, 0 }, HexUtils.getBytes(" 0x1234 ", 3));
		assertEquals(0x1f2, HexUtils.getInt("0x1f2"));
		// An invalid digit yields 0, not an exception.
		assertEquals(0, HexUtils.getInt("0g"));
		assertArrayEquals(new char[] { 'f', '0' }, HexUtils.byteToChar((byte) 0xf0));
		assertArrayEquals(new byte[] { 0x02, 0x01, 0, 0, 0, 0, 0, 0 }, HexUtils.getBytes(0x0102L, 8));
	}
}
