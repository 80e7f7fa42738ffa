/*
 * Names each command with its one-byte code, read through getCode; declaration order differs from
 * code order, e.g. 0x08 comes before 0x07.
 */
package com.dalvonor.mpos.porting.yh.command;

public enum CommandCode
{
	DEVICE_INFO_MARK((byte) 0x01),
	CANCEL_TRADE((byte) 0x02),
	LOAD_KEY((byte) 0x03),
	CARD_NUMBER((byte) 0x04),
	READ_CARD((byte) 0x05),
	INPUT_FROM_KB((byte) 0x08),
	IC_CARD_STATE((byte) 0x07),
	READ_CARD_RESPONSE((byte) 0x06),
	SOTP_IC_DEAL((byte)0x09),
	CALCULATE_MAC((byte)0x0A);
	
	private byte code;
	
	CommandCode(byte code)
	{
		this.code = code;
	}
	
	public final byte getCode()
	{
		return code;
	}

}
