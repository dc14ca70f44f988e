package com.ixsavio.lib.util;

import com.ixsavio.chronocomp.common.lib.util.OS;

import java.io.File;

public final class SystemInfo {

	/** true on Android, whose classes are in dex format. */
	public static boolean usesDexFormat() {
		return OS.isAndroid();
	}

	/** The per-user folder that holds the licence files. */
	public static String getBaseDirectory() {
		return System.getProperty("user.home") + File.separatorChar + ".chronocomp";
	}
}
