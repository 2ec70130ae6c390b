/*
 * Hashes a string's UTF-8 bytes to a signed 64-bit value. Each full 8-byte block is mixed into h
 * in turn, the trailing bytes are folded in after, and a final shift-and-multiply spreads the
 * bits.
 */
package com.solvevia.bigdata.common.hash;

import java.nio.charset.StandardCharsets;

/**
 * 64-bit MurmurHash (MurmurHash64A).
 */
public class MurmurHash {
	private static final long SEED = 0xe17a1465L;
	private static final long M = 0xc6a4a7935bd1e995L;
	private static final int R = 47;

	public static long hash64(String text) {
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		int length = data.length;
		long h = (SEED & 0xffffffffL) ^ (length * M);
		int blocks = length / 8;
		for (int i = 0; i < blocks; i++) {
			long k = 0;
			// Builds k little-endian, so the first byte of the block ends up in the lowest 8 bits.
			for (int b = 7; b >= 0; b--) {
				k = (k << 8) | (data[i * 8 + b] & 0xff);
			}
			k *= M;
			k ^= k >>> R;
			k *= M;
			h ^= k;
			h *= M;
		}
		// For "abc" there are no full blocks and rest is 3, so all three bytes are folded in here.
		int rest = length % 8;
		if (rest > 0) {
			for (int b = rest - 1; b >= 0; b--) {
				h ^= (long) (data[blocks * 8 + b] & 0xff) << (8 * b);
			}
			h *= M;
		}
		// An empty string skips both loops and only gets this final mixing.
		h ^= h >>> R;
		h *= M;
		h ^= h >>> R;
		return h;
	}
}
