/*
 * Dumps the device log buffer by running logcat with -d and returns all of its output as UTF-8
 * text.
 */
package com.norlelor.report.sdk.helper.logcat;

import android.util.Log;

import com.norlelor.report.sdk.helper.FileHelper;

import java.io.ByteArrayOutputStream;

public class RuntimeHelper {
	private static final String TAG = "RuntimeHelper";

	/** What "logcat -d" prints: the device's log buffer; "" when it can't run. */
	public static String getLogcatBuffer() {
		try {
			Process process = Runtime.getRuntime().exec(new String[] { "logcat", "-d" });
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// All output is read before waitFor, so a child that fills its pipe cannot stall the
			// wait.
			FileHelper.writeInputStreamToOutputStream(process.getInputStream(), out);
			process.waitFor();
			return out.toString("UTF-8");
		} catch (Exception e) {
			Log.v(TAG, "getLogcatBuffer", e);
			return "";
		}
	}
}
