/*
 * Formats log entries in a logcat-like text layout and hands each finished line to native code,
 * not to Android's own log. Each level method, optionally with a Throwable whose stack trace is
 * appended after a newline, goes through println. println stamps the entry with the current time
 * and the native pid. The native methods can only run once their library has been loaded.
 */
package com.norlelor.video.log;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class XLog {

	private final static String VERBOSE = "V";
	private final static String INFO = "I";
	private final static String DEBUG = "D";
	private final static String ERROR = "E";
	private final static String WARN = "W";
	/**
	 * Fields in order: time, pid, pid again, level letter, tag and message. Each line ends with a
	 * newline.
	 */
	private final static String LOG_FORMAT = "%s %d %d %s %s: %s\n";

	/**
	 * Overwritten on every println, so it only holds the pid from the latest entry.
	 */
	private static int PID;
		
	private static void println(String type, String tag, String msg) {
		// Created for each call because SimpleDateFormat is not thread-safe, which keeps
		// concurrent log calls from sharing one.
		SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.getDefault());
		PID = getpid();
		// The same pid fills both id slots, so no separate thread id is recorded.
		String message = String.format(Locale.getDefault(), LOG_FORMAT, df.format(new Date()) , PID, PID, type, tag, msg);
		write(message);
	}

	public static void d(String tag, String msg){
		println(DEBUG, tag, msg);
	}

	public static void d(String tag, String msg, Throwable tr){
		println(DEBUG, tag, msg + "\n" + Log.getStackTraceString(tr));
	}

	public static void i(String tag, String msg){
		println(INFO, tag, msg);
	}

	public static void i(String tag, String msg, Throwable tr){
		println(INFO, tag, msg + "\n" + Log.getStackTraceString(tr));
	}
	
	public static void v(String tag, String msg){
		println(VERBOSE, tag, msg);
	}
	
	public static void v(String tag, String msg, Throwable tr){
		println(VERBOSE, tag, msg + "\n" + Log.getStackTraceString(tr));
	}
	
	public static void e(String tag, String msg){
		println(ERROR, tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr){
		println(ERROR, tag, msg + "\n" + Log.getStackTraceString(tr));
	}
	
	@Deprecated
	public static void w(String tag, String msg){
		println(WARN, tag, msg);
	}
	
	/**
	 * These are bound to the native library and throw UnsatisfiedLinkError if it has not been
	 * loaded.
	 */
	public static native int getpid();
	public static native boolean init(String logfile, int logsize);
	public static native void release();
	public static native void sync();
	public static native void write(String s);
	public static native void write(byte[] buf, int count);
	public static native boolean logExists();
}
