package com.ixsavio.lib.util;

/**
 * A bit set packed into bytes, as the serializer writes boolean arrays;
 * length() is the highest set bit + 1.
 */
public class BitSet extends java.util.BitSet {

	public BitSet(int size) {
		super(size);
	}

	public static BitSet fromByteArray(byte[] bytes) {
		BitSet result = new BitSet(bytes.length * 8);
		result.or(java.util.BitSet.valueOf(bytes));
		return result;
	}
}
