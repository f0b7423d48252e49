/*
 * Holds fixed byte frames that are written to the device unchanged; ConnectThread sends cmdQuery
 * as the first write after a classic link is set up. The (byte) casts let values above 0x7F fit
 * Java's signed byte.
 */
package com.pelvivel.tpms.component;

public final class CommandFrames {
	public static final byte[] cmdQuery = { 0x55, (byte) 0xAA, 0x06, 0x02, 0x00, (byte) 0xFB };
    public static final byte[] cmdQueryAlt = { 0x55, (byte) 0xAA, 0x06, 0x02, (byte) 0x01, (byte) 0xFA };
    public static final byte[] cmdConfig = { 0x55, (byte) 0xAA, 0x06, 0x04, 0x00, (byte) 0xFD };
    public static final byte[] cmdConfigAlt = { 0x55, (byte) 0xAA, 0x06, 0x04, (byte) 0x01, (byte) 0xFC };
	
    public static final byte[] cmdAck = { 0x55, (byte) 0xAA, 0x06, 0x06, 0x00, (byte) 0xFF };
}
