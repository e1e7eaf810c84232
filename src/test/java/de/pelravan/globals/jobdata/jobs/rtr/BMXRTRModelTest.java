/*
 * Builds an RTR job item byte by byte in little-endian order and parses it with BMXRTRModel. It
 * then checks the decoded fields, rebuilds the job data, and expects the same parameter bytes,
 * library id, name and twelve object addresses back.
 */
package de.pelravan.globals.jobdata.jobs.rtr;

import static org.junit.Assert.*;

import de.pelravan.globals.jobdata.BMXJobData;
import de.pelravan.globals.jobdata.BMXJobList;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.junit.Test;

public class BMXRTRModelTest
{
	@Test
	public void readsAnRtrJobAndWritesItBack()
	{
		// The parameter block is 86 bytes: 2 flag/version bytes, the 4-byte base setpoint, 12
		// floats (48), two inputs of float, float, short (20), then a short, two bytes and two
		// floats (12).
		ByteBuffer param = ByteBuffer.allocate(86).order(ByteOrder.LITTLE_ENDIAN);
		param.put((byte) 5).put((byte) 2).putFloat(21.5f);
		for (int i = 0; i < 12; i++)
			param.putFloat(i + 0.25f);							// heating, then cooling
		param.putFloat(-0.5f).putFloat(1f).putShort((short) 30);	// input 1
		param.putFloat(0.5f).putFloat(0f).putShort((short) -1);		// input 2
		param.putShort((short) 120).put((byte) 3).put((byte) 1).putFloat(0f).putFloat(50f);
		// The item is sized for a 4-byte library id, the 4-byte name "RTR\0", the parameter length
		// short, 86 parameter bytes, the object count short and 12 address shorts, which is 124
		// bytes.
		ByteBuffer item = ByteBuffer.allocate(4 + 4 + 2 + 86 + 2 + 24).order(ByteOrder.LITTLE_ENDIAN);
		item.put(BMXJobList.LIBID_RTR.getID()).put("RTR\0".getBytes()).putShort((short) 86).put(param.array()).putShort((short) 12);
		for (int i = 0; i < 12; i++)
			item.putShort((short) (0x0900 + i));

		BMXRTRModel model = new BMXRTRModel(new BMXJobData(item.array()));
		assertEquals(5, model.getFlags());
		assertEquals(2, model.getVersion());
		assertEquals(21.5f, model.getSetpointBaseInitial(), 0);
		assertEquals(0.25f, model.getHeating().getOffsetComfort(), 0);
		// Float i holds i + 0.25, so 5.25 means the adjustment step is the sixth heating float,
		// and 6.25 shows cooling starting at float 6.
		assertEquals(5.25f, model.getHeating().getAdjustmentStep(), 0);
		assertEquals(6.25f, model.getCooling().getOffsetComfort(), 0);
		assertEquals(-0.5f, model.getInput1().getOffset(), 0);
		assertEquals(30, model.getInput1().getTimeoutMins());
		assertEquals(-1, model.getInput2().getTimeoutMins());
		assertEquals(120, model.getComfortExtensionMins());
		assertEquals(3, model.getFallbackOpMode());
		assertEquals(1, model.getFallbackMode());
		assertEquals(50f, model.getFallbackActuatingError(), 0);
		assertEquals(0x0900, model.getObjEnable().getAddress());
		// Object i has address 0x0900 + i, so actuating is object 6 and the EIS14 status is object
		// 11 (0x090b).
		assertEquals(0x0906, model.getObjActuating().getAddress());
		assertEquals(0x090b, model.getObjStatusEis14().getAddress());

		BMXJobData back = model.getJobData();
		assertArrayEquals(param.array(), back.getParam());
		assertArrayEquals(BMXJobList.LIBID_RTR.getID(), back.getLibID().getID());
		assertEquals("RTR", back.getName());
		for (int i = 0; i < 12; i++)
			assertEquals(0x0900 + i, back.getEIBAddressObject2(i).getAddress());
	}
}
