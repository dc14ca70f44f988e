/*
 * Static logging utility: messages print to the console when debug mode is on, and go to a log
 * file only when log mode is on. System properties read at class load can set debug mode and the
 * file base name. setLogFileName also picks the file's directory: the temp dir on Windows, a
 * folder named after the base under /var/log on Linux, and otherwise user.dir at write time. The
 * error and warning calls that take an Object write the file only outside debug mode.
 */
package com.ixsavio.chronocomp.common.lib.log;

import com.ixsavio.chronocomp.common.lib.util.OS;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Class for debugging, logging or information messages.<br>
 * <br>
 * To provide a log name for file, you can use the property <b>lib.log.LogMessage.logFileName</b><br>
 *
 */
public class LogMessage {

	/* ***********************
	 * Members
	 * *********************** */

	private static String		logBaseName			= "logmessages";

	/**
	 * When true, messages print to the console, and the Object-taking error and warning methods
	 * skip the file.
	 */
	private static boolean		debugMode				= false;

	/**
	 * Checked first in writeLogFile: while false, nothing reaches disk. It is off unless
	 * setLogMode(true) is called.
	 */
	private static boolean		logMode					= false;

	/**
	 * Stays null unless setLogFileName picks a directory; writeLogFile then falls back to
	 * user.dir.
	 */
	private static String logDirectory;

	/**
	 * Cleared once the logFileName property is applied, so later setLogFileName calls are ignored.
	 */
	private static boolean	useDefaultFileName		= true;

	/* ***********************
	 * Static initialization
	 * *********************** */

	static {
		String fileName = System.getProperty("lib.log.LogMessage.logFileName");
		if (fileName != null) {
			// Runs while useDefaultFileName is still true; clearing the flag first would turn this
			// call into a no-op.
			setLogFileName(fileName);
			useDefaultFileName = false;
		}
		String debugFlag = System.getProperty("lib.log.LogMessage.debug");
		if ("true".equalsIgnoreCase(debugFlag))
			debugMode = true;
	}

	public static void setLogFileName(String fileName) {
		if (useDefaultFileName && fileName != null) {
			// The name is lowercased and one trailing .log is removed, e.g. App.LOG becomes app,
			// so the file is app.log.
			fileName = fileName.toLowerCase();
			if (fileName.endsWith(".log")) {
				fileName = fileName.substring(0, fileName.lastIndexOf(".log"));
			}
			logBaseName = fileName;
			try {
				if (OS.isWin()) {
					logDirectory = OS.getTempDir();
				} else if (OS.isLinux()){
					String logDir = "/var/log/" + logBaseName;
					// mkdirs returns false when the directory already exists, hence the
					// isDirectory check; if both fail, the previous directory is kept.
					if (new File(logDir).mkdirs() || new File(logDir).isDirectory()) {
						logDirectory = logDir;
					}
				}
			} catch (Exception e) {
				// ignored, the default directory is used
			}
		}
	}

	/**
	 * Disallow instantiation.
	 */
	private LogMessage() {
	}

	/* ***********************
	 * Methods
	 * *********************** */

	public static void setDebugMode(boolean debug) {
		LogMessage.debugMode = debug;
	}

	public static boolean isDebugMode() {
		return debugMode;
	}

	public static void setLogMode(boolean log) {
		LogMessage.logMode = log;
	}

	public static void setVerboseLogMode(boolean v) {
	}

	public static void close() {
	}

	public static void debug(String msg) {
		if (debugMode)
			System.out.println("§Debug " + msg);
	}

	public static void debug(Object msg) {
		if (debugMode)
			System.out.println("§Debug " + msg);
	}

	public static void print(String msg) {
		if (debugMode)
			System.out.print(msg);
	}

	public static void debug(String msg, Object obj) {
		String className = obj == null ? ": " : "(" + obj.getClass().getName() + "): ";
		if (debugMode)
			System.out.println("§Debug " + className + msg);
	}

	public static void error(Throwable th) {
		error(th, (Object) null);
	}

	public static void error(Throwable th, Object obj) {
		// In debug mode, printStackTrace writes the trace to System.err; otherwise only th's
		// string form goes to the file.
		String className = obj == null ? ": " : "(" + obj.getClass().getName() + "): ";
		if (debugMode) {
			System.out.println("§Error " + className + th);
			th.printStackTrace();
		} else {
			writeLogFile(String.valueOf(th));
		}
	}

	public static void error(String msg, Object obj) {
		String className = obj == null ? ": " : "(" + obj.getClass().getName() + "): ";
		if (debugMode)
			System.out.println("§Error " + className + msg);
		else
			writeLogFile(msg);
	}

	public static void error(String msg, Exception e, Object obj) {
		String className = obj == null ? ": " : "(" + obj.getClass().getName() + "): ";
		if (debugMode)
			System.out.println("§Error " + className + msg + "\n" + e);
		else
			writeLogFile(msg + "\n" + e);
	}

	public static void warning(String msg, Object obj) {
		String className = obj == null ? ": " : "(" + obj.getClass().getName() + "): ";
		if (debugMode) {
			System.out.println("§Warn  " + className + msg);
		} else {
			writeLogFile(msg);
		}
	}

	public static void log(Object obj) {
		log(String.valueOf(obj));
	}

	public static void log(String msg) {
		if (debugMode)
			System.out.println("Log: " + msg);
		// Unlike error and warning, log also writes the file in debug mode, still subject to
		// logMode.
		writeLogFile(msg);
	}

	private static void writeLogFile(String msg) {
		if (!logMode)
			return;

		try {
			String basePath = null;
			if (logDirectory != null)
				basePath = logDirectory;
			else
				basePath = System.getProperty("user.dir");
			if (basePath == null)
				return;
			// e.g. directory /tmp with base name logmessages gives /tmp/logmessages.log.
			basePath = basePath + File.separatorChar + logBaseName + ".log";
			File f = new File(basePath);
			// append while the file is small, otherwise start it over
			PrintWriter p = new PrintWriter(new BufferedWriter(new FileWriter(basePath, f.length() < 10000)));
			p.println(new Date());
			p.println(msg);
			p.flush();
			p.close();
		} catch (Exception e) {
		}
	}

	@SuppressWarnings( { "rawtypes" })
	private static void printMessage(PrintStream ps, String prefix, Object msg, Class className, boolean log) {
		// e.g. prefix §Warn with String.class and msg hi gives §Warn (java.lang.String): hi.
		String s = prefix + (className == null ? ": " : "(" + className.getName() + "): ") + msg;
		if (debugMode)
			ps.println(s);
		if (log)
			writeLogFile(s);
	}

	@SuppressWarnings( { "rawtypes" })
	public static void error(Object msg, Class className) {
		printMessage(System.err, "§Error ", msg, className, true);
	}

	@SuppressWarnings( { "rawtypes" })
	public static void debug(Object msg, Class className) {
		printMessage(System.out, "§Debug ", msg, className, false);
	}

	@SuppressWarnings( { "rawtypes" })
	public static void warn(Object msg, Class className) {
		// Warnings sent this way never reach the file, unlike warning(String, Object).
		printMessage(System.err, "§Warn  ", msg, className, false);
	}

	@SuppressWarnings( { "rawtypes" })
	public static void info(Object msg, Class className) {
		printMessage(System.out, "§Info  ", msg, className, false);
	}

	@SuppressWarnings( { "rawtypes" })
	public static void log(Object msg, Class className) {
		printMessage(System.out, "§Log   ", msg, className, true);
	}
}
