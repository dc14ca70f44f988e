package com.ixsavio.lib.util;

import java.util.Base64;

public final class Base64Coder {

	/** Standard Base64 with '=' padding. */
	public static String encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}
}
