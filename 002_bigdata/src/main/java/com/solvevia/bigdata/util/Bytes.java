/*
 * Converts a long to its 8-byte big-endian form via ByteBuffer.
 */
package com.solvevia.bigdata.util;

import java.nio.ByteBuffer;

public class Bytes {
	public static byte[] toBytes(final long val) {
		return ByteBuffer.allocate(Long.SIZE / Byte.SIZE).putLong(val).array();
	}
}
