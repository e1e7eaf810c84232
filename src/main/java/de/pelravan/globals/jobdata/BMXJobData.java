package de.pelravan.globals.jobdata;

import de.pelravan.globals.knx.address.EIBAddressObject2;
import de.pelravan.globals.utils.ByteConv;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A whole automation job. Its item, as the server sends it (cmd 102, from byte 4 on): the LibID
 * (4 bytes), the name ending with a NUL byte, the parameter length (2 bytes) and parameters, the
 * number of group addresses (2 bytes) and the addresses, two bytes each; all little-endian.
 */
public class BMXJobData extends BMXBasicJobData
{
	private byte[] param;
	private ArrayList<EIBAddressObject2> addresses = new ArrayList<EIBAddressObject2>();

	public BMXJobData(byte[] item)
	{
		super(new LibID(Arrays.copyOf(item, 4)), null, false);
		int offset = 4;
		while (item[offset] != 0)
			offset++;
		byte[] nameBytes = Arrays.copyOfRange(item, 4, offset++);
		utf8 = ByteConv.isUTF8(nameBytes);
		name = new String(nameBytes, Charset.forName(utf8 ? "UTF-8" : "ISO-8859-15"));
		int paramLength = ByteConv.byte2short(item, offset) & 0xFFFF;
		offset += 2;
		param = Arrays.copyOfRange(item, offset, offset + paramLength);
		offset += paramLength;
		int count = ByteConv.byte2short(item, offset) & 0xFFFF;
		offset += 2;
		for (int i = 0; i < count; i++, offset += 2)
			addresses.add(new EIBAddressObject2(ByteConv.byte2short(item, offset) & 0xFFFF));
	}

	public BMXJobData(LibID libID, String name, boolean utf8, byte[] param)
	{
		super(libID, name, utf8);
		this.param = param;
	}

	public byte[] getParam()
	{
		return param;
	}

	public EIBAddressObject2 getEIBAddressObject2(int index)
	{
		return addresses.get(index);
	}

	public void addEIBAddressObject2(EIBAddressObject2 address)
	{
		addresses.add(address);
	}
}
