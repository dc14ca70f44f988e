package com.ixsavio.chronocomp.common.lib.util;

import java.io.File;

public class OS {

	public static final String	os					= System.getProperty("os.name");

	public static final String	version			= System.getProperty("os.version");

	private static Boolean			linuxCache	= null;

	private static Boolean			windowsCache=null;

	private static Boolean macCache=null;

	/**
	 * Test if this is the GNU/Linux operating system.
	 * 
	 * @return <b>true</b> if and only if the OS is GNU/Linux
	 */
	public static boolean isLinux() {
		// Computed once and cached; os is read at class load and is final, so the answer cannot
		// change.
		if(linuxCache == null)
			linuxCache=os == null ? false : os.contains("Linux");
		return linuxCache;
	}

	/**
	 * Test if this is the Apple Mac operating system.
	 * 
	 * @return <b>true</b> if and only if the OS is Apple Mac
	 */
	public static boolean isMac() {
		if(macCache == null)
			macCache=os == null ? false : os.contains("Mac");
		return macCache;
	}
	
	/**
	 * Test if this is the TinyCore GNU/Linux operating system.
	 * 
	 * Tiny Core Linux is a minimal Linux operating system capable of booting to a RAM based GUI or CLI.
	 * 
	 * @return <b>true</b> if and only if the OS is TinyCore Linux
	 */
	public static boolean isTinyCoreLinux() {
		// The match on "tinycore" in os.version is case-sensitive.
		if (isLinux() && version != null && version.contains("tinycore"))
			return true;
		return false;
	}

	/**
	 * Test if this is a Windows operating system.
	 * 
	 * @return <b>true</b> if and only if the OS is Windows
	 */
	public static boolean isWin() {
		if(windowsCache == null)
			windowsCache = os ==null ? false :os.contains("Windows");
		return windowsCache;
	}

	/**
	 * Test if this is the Google Android operating system.
	 * 
	 * @return <b>true</b> if and only if the OS is Google Android
	 */
	public static boolean isAndroid(){
		// Unlike the other checks, this reads the property on every call.
		String vendor=System.getProperty("java.vendor");
		if(vendor!=null)
			return vendor.contains("Android");
		else
			return false;
	}

	/**
	 * Return a temporary directory usable on local computer.
	 * 
	 * @return A directory, or "." (dot string) if no specified temporary directory is available
	 */
	public static String getTempDir() {
		String tmp = System.getProperty("java.io.tmpdir");

		if (tmp == null)
			tmp = ".";
		else if (tmp.endsWith(File.separator)) {
			// Only one trailing separator is removed, so callers can append a separator
			// themselves; e.g. /tmp/ becomes /tmp.
			tmp = tmp.substring(0, tmp.length() - 1);
		}

		return tmp;
	}

}
