/*
 * Holds the parameters of one controller job and converts them to and from a BMXJobData. Its param
 * bytes carry the numeric settings, and its address-object list carries twelve bus objects.
 * setBMXJobData reads the bytes in a fixed order and hands the nested SetpointTemp and InputTemp
 * blocks a running offset, which each block returns advanced. getJobData writes the same fields to
 * a stream in the same order, so any field added, removed or resized on one side must change
 * identically on the other, or every later field shifts. Heating, cooling and the two inputs are
 * live inner objects, and edits made through their getters are what the next getJobData
 * serializes.
 */
package de.pelravan.globals.jobdata.jobs.rtr;

import de.pelravan.globals.jobdata.BMXJobData;
import de.pelravan.globals.jobdata.BMXJobList;
import de.pelravan.globals.jobdata.jobs.BMXJobModel;
import de.pelravan.globals.knx.address.EIBAddressObject2;
import de.pelravan.globals.utils.ByteConv;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BMXRTRModel extends BMXJobModel
{
	// Flags
	public static final int JOBS_RTR_FLAGS_DUMP			= 0x01;
	public static final int JOBS_RTR_FLAGS_SIMULATE_PT1		= 0x02;
	public static final int JOBS_RTR_FLAGS_SQUEEZE_TIME	= 0x04;
	/**
	 * Union of the three single-bit values above, 0x01 | 0x02 | 0x04.
	 */
	public static final int JOBS_RTR_FLAGS_ALL			= 0x07;
	
	// Mode
	public static final byte OP_MODE_NOTHING				= 0x00;
	public static final byte OP_MODE_COMFORT				= 0x01;
	public static final byte OP_MODE_STANDBY				= 0x02;
	public static final byte OP_MODE_NIGHT_SETBACK		= 0x03;
	public static final byte OP_MODE_ANTIFREEZE			= 0x04;
	
	public static final byte MODE_OFF						= 0x00;
	public static final byte MODE_NORMAL					= 0x01;
	public static final byte MODE_COMFORT_EXTENSION		= 0x02;
	
	private byte						flags;
	/**
	 * Has no setter: it stays 0 until setBMXJobData reads it from param byte 1, and getJobData
	 * writes it back unchanged.
	 */
	private byte						version;
	/**
	 * This default holds only until setBMXJobData overwrites it from param bytes 2 to 5.
	 */
	private float						setpointBaseInitial 	= 21.0f;
	private SetpointTemp				heating					= new SetpointTemp();
	private SetpointTemp				cooling					= new SetpointTemp();
	private InputTemp					input1					= new InputTemp();
	private InputTemp					input2					= new InputTemp();
	/**
	 * Occupies two bytes in the param block, converted through ByteConv.byte2short and short2byte.
	 */
	private int							comfortExtensionMins;
	private byte						fallbackOpMode;
	private byte						fallbackMode;
	private float						fallbackActuatingOff;
	private float						fallbackActuatingError;
	private EIBAddressObject2			objEnable;
	private EIBAddressObject2			objTempSetpoint;
	private EIBAddressObject2			objTempSetpointBase;
	private EIBAddressObject2			objTempSetpointAdjustment;
	private EIBAddressObject2			objTempCurrent1;
	private EIBAddressObject2			objTempCurrent2;
	private EIBAddressObject2			objActuating;
	private EIBAddressObject2			objWindow;
	private EIBAddressObject2			objOpMode;
	private EIBAddressObject2			objComfortExtension;
	private EIBAddressObject2			objMode;
	private EIBAddressObject2			objStatusEis14;
	
	public 	BMXRTRModel(BMXJobData jobData)
	{
		// this() runs the field initializers first, so the defaults exist before setBMXJobData
		// overwrites them from jobData.
		this();
		setBMXJobData(jobData);
	}
	
	public BMXRTRModel()
	{
	}
	
	public byte getFlags()
	{
		return flags;
	}
	
	public void setFlags(byte flags)
	{
		this.flags = flags;
	}	
	
	public float getSetpointBaseInitial() 
	{
		return setpointBaseInitial;
	}

	public void setSetpointBaseInitial(float setpointBaseInitial) 
	{
		this.setpointBaseInitial = setpointBaseInitial;
	}

	public int getComfortExtensionMins() 
	{
		return comfortExtensionMins;
	}

	public void setComfortExtensionMins(int comfortExtensionMins) 
	{
		this.comfortExtensionMins = comfortExtensionMins;
	}


	public byte getFallbackOpMode() 
	{
		return fallbackOpMode;
	}


	public void setFallbackOpMode(byte fallbackOpMode) 
	{
		this.fallbackOpMode = fallbackOpMode;
	}


	public byte getFallbackMode() 
	{
		return fallbackMode;
	}


	public void setFallbackMode(byte fallbackMode) 
	{
		this.fallbackMode = fallbackMode;
	}


	public float getFallbackActuatingOff() 
	{
		return fallbackActuatingOff;
	}


	public void setFallbackActuatingOff(float fallbackActuatingOff) 
	{
		this.fallbackActuatingOff = fallbackActuatingOff;
	}


	public float getFallbackActuatingError() 
	{
		return fallbackActuatingError;
	}


	public void setFallbackActuatingError(float fallbackActuatingError) 
	{
		this.fallbackActuatingError = fallbackActuatingError;
	}


	public EIBAddressObject2 getObjEnable() 
	{
		return objEnable;
	}


	public void setObjEnable(EIBAddressObject2 objEnable) 
	{
		this.objEnable = objEnable;
	}


	public EIBAddressObject2 getObjTempSetpoint() 
	{
		return objTempSetpoint;
	}


	public void setObjTempSetpoint(EIBAddressObject2 objTempSetpoint) 
	{
		this.objTempSetpoint = objTempSetpoint;
	}

	public EIBAddressObject2 getObjTempSetpointBase() 
	{
		return objTempSetpointBase;
	}


	public void setObjTempSetpointBase(EIBAddressObject2 objTempSetpointBase) 
	{
		this.objTempSetpointBase = objTempSetpointBase;
	}	

	public EIBAddressObject2 getObjTempSetpointAdjustment() 
	{
		return objTempSetpointAdjustment;
	}


	public void setObjTempSetpointAdjustment(EIBAddressObject2 objTempSetpointAdjustment) 
	{
		this.objTempSetpointAdjustment = objTempSetpointAdjustment;
	}


	public EIBAddressObject2 getObjTempCurrent1() 
	{
		return objTempCurrent1;
	}


	public void setObjTempCurrent1(EIBAddressObject2 objTempCurrent1) 
	{
		this.objTempCurrent1 = objTempCurrent1;
	}


	public EIBAddressObject2 getObjTempCurrent2() 
	{
		return objTempCurrent2;
	}


	public void setObjTempCurrent2(EIBAddressObject2 objTempCurrent2) 
	{
		this.objTempCurrent2 = objTempCurrent2;
	}


	public EIBAddressObject2 getObjActuating() 
	{
		return objActuating;
	}


	public void setObjActuating(EIBAddressObject2 objActuating) 
	{
		this.objActuating = objActuating;
	}


	public EIBAddressObject2 getObjWindow() 
	{
		return objWindow;
	}


	public void setObjWindow(EIBAddressObject2 objWindow) 
	{
		this.objWindow = objWindow;
	}


	public EIBAddressObject2 getObjOpMode() 
	{
		return objOpMode;
	}


	public void setObjOpMode(EIBAddressObject2 objOpMode) 
	{
		this.objOpMode = objOpMode;
	}


	public EIBAddressObject2 getObjComfortExtension() 
	{
		return objComfortExtension;
	}


	public void setObjComfortExtension(EIBAddressObject2 objComfortExtension) 
	{
		this.objComfortExtension = objComfortExtension;
	}


	public EIBAddressObject2 getObjMode() 
	{
		return objMode;
	}


	public void setObjMode(EIBAddressObject2 objMode) 
	{
		this.objMode = objMode;
	}
	
	public EIBAddressObject2 getObjStatusEis14() 
	{
		return objStatusEis14;
	}


	public void setObjStatusEis14(EIBAddressObject2 objStatusEis14) 
	{
		this.objStatusEis14 = objStatusEis14;
	}	

	public byte getVersion() 
	{
		return version;
	}

	public SetpointTemp getHeating() 
	{
		return heating;
	}
	
	public SetpointTemp getCooling() 
	{
		return cooling;
	}

	
	public InputTemp getInput1()
	{
		return input1;
	}
	
	public InputTemp getInput2()
	{
		return input2;
	}	
	
	@Override
	public void setBMXJobData(BMXJobData jobData)
	{
		super.setBMXJobData(jobData);
		// The param array must have at least 86 bytes. Tracing the offset, it reaches 2 after
		// flags and version and 6 after the base setpoint. It then reaches 30 and 54 after the two
		// 24-byte setpoint blocks, 64 and 74 after the two 10-byte inputs, and finally 76, 78, 82
		// and 86.
		byte[] jobParam = jobData.getParam();
		int offset = 0;
		
		flags = jobParam[offset++];
		
		version = jobParam[offset++];
		
		// The float's byte order is whatever ByteConv uses, and getJobData uses the matching
		// float2byte, so a round trip reproduces the same bytes.
		setpointBaseInitial = ByteConv.byte2float(jobParam, offset);
		offset += 4;
		
		// Each block reads its own fields and returns the offset just past them, so the order of
		// these calls is the order of the blocks in the bytes.
		offset = heating.setData(jobParam, offset);
		offset = cooling.setData(jobParam, offset);
		offset = input1.setData(jobParam, offset);
		offset = input2.setData(jobParam, offset);
		comfortExtensionMins = ByteConv.byte2short(jobParam, offset);
		offset += 2;
		fallbackOpMode = jobParam[offset++];
		fallbackMode = jobParam[offset++];
		fallbackActuatingOff = ByteConv.byte2float(jobParam, offset);
		offset += 4;
		fallbackActuatingError = ByteConv.byte2float(jobParam, offset);
		offset += 4;
		// The address objects are picked by position; this sequence must match the order of the
		// addEIBAddressObject2 calls in getJobData.
		int addressIndex = 0;
		objEnable = jobData.getEIBAddressObject2(addressIndex++);
		objTempSetpoint = jobData.getEIBAddressObject2(addressIndex++);
		objTempSetpointBase = jobData.getEIBAddressObject2(addressIndex++);
		objTempSetpointAdjustment = jobData.getEIBAddressObject2(addressIndex++);
		objTempCurrent1 = jobData.getEIBAddressObject2(addressIndex++);
		objTempCurrent2 = jobData.getEIBAddressObject2(addressIndex++);
		objActuating = jobData.getEIBAddressObject2(addressIndex++);
		objWindow = jobData.getEIBAddressObject2(addressIndex++);
		objOpMode = jobData.getEIBAddressObject2(addressIndex++);
		objComfortExtension = jobData.getEIBAddressObject2(addressIndex++);
		objMode = jobData.getEIBAddressObject2(addressIndex++);
		objStatusEis14 = jobData.getEIBAddressObject2(addressIndex++);
	}
	
	@Override
	public BMXJobData getJobData() 
	{
		// Bytes go out in exactly the order setBMXJobData reads them;
		// ByteArrayOutputStream.write(int) keeps the low 8 bits, so each byte field is written as
		// one byte.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try 
		{
			bos.write(flags);
			
			bos.write(version);
			
			bos.write(ByteConv.float2byte(setpointBaseInitial));	
			
			heating.getData(bos);
			cooling.getData(bos);
			input1.getData(bos);
			input2.getData(bos);
			
			bos.write(ByteConv.short2byte(comfortExtensionMins));
			bos.write(fallbackOpMode);
			bos.write(fallbackMode);
			bos.write(ByteConv.float2byte(fallbackActuatingOff));		
			bos.write(ByteConv.float2byte(fallbackActuatingError));
		} 
		catch (IOException e) 
		{
			// An IOException stops serialization, and the caller receives null instead of a
			// partial job.
			e.printStackTrace();
			return null;
		}
		
		// The inherited two-argument getJobData wraps the param bytes in a job tagged with
		// LIBID_RTR, and the address objects are then appended to it.
		BMXJobData jobData = getJobData(BMXJobList.LIBID_RTR, bos.toByteArray());

		// Appended in the order setBMXJobData reads them by index; a field that was never set is
		// still passed, as null, so the positions stay fixed.
		jobData.addEIBAddressObject2(objEnable);
		jobData.addEIBAddressObject2(objTempSetpoint);
		jobData.addEIBAddressObject2(objTempSetpointBase);
		jobData.addEIBAddressObject2(objTempSetpointAdjustment);
		jobData.addEIBAddressObject2(objTempCurrent1);
		jobData.addEIBAddressObject2(objTempCurrent2);
		jobData.addEIBAddressObject2(objActuating);
		jobData.addEIBAddressObject2(objWindow);
		jobData.addEIBAddressObject2(objOpMode);
		jobData.addEIBAddressObject2(objComfortExtension);
		jobData.addEIBAddressObject2(objMode);
		jobData.addEIBAddressObject2(objStatusEis14);
		
		return jobData;
	}	
	
	
	/**
	 * One setpoint set of six floats, 24 bytes in the param block; heating and cooling each own
	 * one instance. The private constructor limits creation to BMXRTRModel.
	 */
	public class SetpointTemp
	{
		private float offsetComfort;
		private float offsetStandby;
		private float offsetNight;
		private float frostHeat;
		private float tempHysteresis;
		/**
		 * 0.5 lasts only until setData overwrites it.
		 */
		private float adjustmentStep			= 0.5f;

		private SetpointTemp()
		{
		}
		
		/**
		 * Reads the six floats in field order, four bytes each, and returns offset + 24, which is
		 * where the next block starts.
		 */
		int setData(byte[] jobParam, int offset)
		{
			offsetComfort = ByteConv.byte2float(jobParam, offset);
			offset += 4;
			offsetStandby = ByteConv.byte2float(jobParam, offset);
			offset += 4;
			offsetNight = ByteConv.byte2float(jobParam, offset);
			offset += 4;
			frostHeat = ByteConv.byte2float(jobParam, offset);
			offset += 4;
			tempHysteresis = ByteConv.byte2float(jobParam, offset);
			offset += 4;
			adjustmentStep = ByteConv.byte2float(jobParam, offset);
			offset += 4;
			return offset;
		}
		
		/**
		 * Writes the six floats in the same order setData reads them, so the output can be fed
		 * back to setData.
		 */
		void getData(OutputStream stream) throws IOException
		{
			stream.write(ByteConv.float2byte(offsetComfort));
			stream.write(ByteConv.float2byte(offsetStandby));
			stream.write(ByteConv.float2byte(offsetNight));
			stream.write(ByteConv.float2byte(frostHeat));
			stream.write(ByteConv.float2byte(tempHysteresis));
			stream.write(ByteConv.float2byte(adjustmentStep));
		}
		
		public float getOffsetComfort() {
			return offsetComfort;
		}
		public void setOffsetComfort(float offsetComfort) {
			this.offsetComfort = offsetComfort;
		}
		public float getOffsetStandby() {
			return offsetStandby;
		}
		public void setOffsetStandby(float offsetStandby) {
			this.offsetStandby = offsetStandby;
		}
		public float getOffsetNight() {
			return offsetNight;
		}
		public void setOffsetNight(float offsetNight) {
			this.offsetNight = offsetNight;
		}
		public float getFrostHeat() {
			return frostHeat;
		}
		public void setFrostHeat(float frostHeat) {
			this.frostHeat = frostHeat;
		}
		public float getTempHysteresis() {
			return tempHysteresis;
		}
		public void setTempHysteresis(float tempHysteresis) {
			this.tempHysteresis = tempHysteresis;
		}
		public float getAdjustmentStep() {
			return adjustmentStep;
		}
		public void setAdjustmentStep(float adjustmentStep) {
			this.adjustmentStep = adjustmentStep;
		}
	}
	

	/**
	 * One temperature input stored as ten bytes, two floats and a two-byte timeout; input1 and
	 * input2 each own one instance.
	 */
	public class InputTemp
	{
		private float 	offset;
		private float	weight;
		private int 	timeoutMins;
		
		private InputTemp()
		{
		}
		
		/**
		 * Needs 10 bytes from paramOffset; returns the position just after the timeout field.
		 */
		int setData(byte[] jobParam, int paramOffset)
		{
			offset = ByteConv.byte2float(jobParam, paramOffset);
			paramOffset += 4;
			weight = ByteConv.byte2float(jobParam, paramOffset);
			paramOffset += 4;
			timeoutMins = ByteConv.byte2short(jobParam, paramOffset);
			paramOffset += 2;
			return paramOffset;
		}
		
		/**
		 * Emits the ten bytes in the order setData reads them, matching the ten-byte advance that
		 * setData returns.
		 */
		void getData(OutputStream stream) throws IOException
		{
			stream.write(ByteConv.float2byte(offset));
			stream.write(ByteConv.float2byte(weight));
			stream.write(ByteConv.short2byte(timeoutMins));
		}
		
		public float getOffset() {
			return offset;
		}
		public void setOffset(float offset) {
			this.offset = offset;
		}
		public float getWeight() {
			return weight;
		}
		public void setWeight(float weight) {
			this.weight = weight;
		}
		public int getTimeoutMins() {
			return timeoutMins;
		}
		public void setTimeoutMins(int timeoutMinutes) {
			this.timeoutMins = timeoutMinutes;
		}
	}
}
