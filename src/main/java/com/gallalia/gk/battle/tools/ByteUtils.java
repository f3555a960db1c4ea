package com.gallalia.gk.battle.tools;

/**
 * Big-endian conversions for the battle frame header.
 */
public class ByteUtils {

	public static byte[] int2ByteArray(int value) {
		return new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value };
	}

	public static int byteArray2int(byte[] b) {
		return ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
	}

	/**
	 * The low 16 bits of value as 2 bytes.
	 */
	public static byte[] shortToByte(int value) {
		return new byte[] { (byte) (value >> 8), (byte) value };
	}

	public static short byteToShort(byte[] b) {
		return (short) (((b[0] & 0xff) << 8) | (b[1] & 0xff));
	}
}
