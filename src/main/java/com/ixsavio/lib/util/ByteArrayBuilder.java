package com.ixsavio.lib.util;

import java.io.ByteArrayOutputStream;

/**
 * A growable byte buffer; size() is the offset of the next byte written.
 */
public class ByteArrayBuilder extends ByteArrayOutputStream {

	public ByteArrayBuilder() {
	}

	public ByteArrayBuilder(int size) {
		super(size);
	}
}
