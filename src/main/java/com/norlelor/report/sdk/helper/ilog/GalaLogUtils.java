package com.norlelor.report.sdk.helper.ilog;

import android.content.Context;
import android.os.Process;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats the entries that LogCore writes and maps level letters to Android's priorities.
 */
public class GalaLogUtils {

	/** Android's priority for V, D, I, W, E or A; VERBOSE for any other letter. */
	public static int getPriority(String level) {
		switch (level) {
		case "D":
			return Log.DEBUG;
		case "I":
			return Log.INFO;
		case "W":
			return Log.WARN;
		case "E":
			return Log.ERROR;
		case "A":
			return Log.ASSERT;
		default:
			return Log.VERBOSE;
		}
	}

	/** One entry: time, process and thread, level, tag and message, then the stack trace if any. */
	public static String convertToGalaLogStructure(Context context, String level, String tag, String msg, Throwable tr) {
		SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.getDefault());
		String entry = String.format(Locale.getDefault(), "%s %d %d %s %s: %s", df.format(new Date()),
				Process.myPid(), Process.myTid(), level, tag, msg);
		return tr == null ? entry : entry + "\n" + Log.getStackTraceString(tr);
	}
}
