package com.ixsavio.lib.util;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class Charsets {

	/** The charset of every text the serializer and the licence files write. */
	public static final Charset DEFAULT = StandardCharsets.UTF_8;
}
