package com.ixsavio.chronocomp;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class AppVersion {
	static final private String version = "3.0";
	/**
	 * This single formatter instance is shared by every call to getReleaseDate.
	 */
	static final private SimpleDateFormat dateFormat = new SimpleDateFormat("yy.M.d");

	/**
	 * Gets a value indicating whether software is on demo mode.
	 * 
	 * @return <code>true</code> if this software is Demo; otherwise,
	 *         <code>false</code>.
	 */
	public static boolean isDemo() {
		return false;
	}

	/**
	 * Gets the app version (without build number)
	 * 
	 * @return version
	 */
	public static String getVersion() {
		return version;
	}

	/**
	 * Gets the version with build date stamp in format "version-yy.M.d"
	 * 
	 * @return version with build date
	 */
	public static String getFullVersion() {
		// The build stamp is a fixed literal and must match the string parsed in getReleaseDate.
		return version + '-' + "14.1.1";
	}
	
	/**
	 * Gets release date of full version. It is a date of build.
	 * @return the build date, or the current date if it can't be parsed
	 */
	public static Date getReleaseDate() {
		try {
			// Pattern yy.M.d reads "14.1.1" as 1 January 2014. Any parse failure falls back to the
			// current date.
			return dateFormat.parse("14.1.1");
		}
		catch (final Exception e) {
			return new Date();
		}
	}

	public static String getCopyrightYear() {
		return "2014";
	}
}
