package com.norlelor.report.sdk.helper;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.norlelor.report.sdk.config.Constants;
import com.norlelor.report.sdk.config.LogRecordSetting;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Reads parts of files and writes texts, streams and the log and trace files into upload streams.
 */
public class FileHelper {
	private static final String TAG = "FileHelper";
	/** The device's ANR trace file. */
	private static final String TRACE_FILE = "anr/traces.txt";

	/**
	 * At most max bytes of the file as text, from its front (LOGFILE_FRONT) or its end
	 * (LOGFILE_END); "" when it can't be read.
	 */
	public static String getAssignFile(File file, long max, int position) {
		try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
			long length = Math.min(raf.length(), max);
			if (position == Constants.LOGFILE_END) {
				raf.seek(raf.length() - length);
			}
			byte[] bytes = new byte[(int) length];
			raf.readFully(bytes);
			return new String(bytes, "UTF-8");
		} catch (IOException e) {
			Log.v(TAG, "getAssignFile " + file, e);
			return "";
		}
	}

	public static boolean deleteFile(File file) {
		return file != null && file.delete();
	}

	/** All of the text when size < 0, else at most size characters from its end. */
	public static String getSizeString(String text, long size) {
		if (size < 0 || text.length() <= size) {
			return text;
		}
		return text.substring(text.length() - (int) size);
	}

	public static void writeStringToOutputStream(String text, OutputStream out) {
		try {
			out.write(text.getBytes("UTF-8"));
		} catch (IOException e) {
			Log.v(TAG, "writeStringToOutputStream", e);
		}
	}

	/** Copies the input to the output and closes the input. */
	public static void writeInputStreamToOutputStream(InputStream in, OutputStream out) {
		try (InputStream input = in) {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = input.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} catch (IOException e) {
			Log.v(TAG, "writeInputStreamToOutputStream", e);
		}
	}

	/** The end of the log file, up to the logcat upload size, between the logcat markers. */
	public static void writeLogFileToOutputStream(Context context, OutputStream out, String path) {
		writeBetween(out, new File(path), LogRecordSetting.getInstance().getUploadLogcatRecordMaxSize(),
				Constants.SEPARATOR_LOGCAT_START, Constants.SEPARATOR_LOGCAT_END);
	}

	/** The end of the trace file, up to the trace upload size, between the trace markers. */
	public static void writeTraceFileToOutputStream(Context context, OutputStream out) {
		writeBetween(out, new File(Environment.getDataDirectory(), TRACE_FILE),
				LogRecordSetting.getInstance().getUploadTraceRecordMaxSize(),
				Constants.SEPARATOR_TRACE_START, Constants.SEPARATOR_TRACE_END);
	}

	private static void writeBetween(OutputStream out, File file, long max, String start, String end) {
		writeStringToOutputStream(start, out);
		if (file.exists()) {
			writeStringToOutputStream(getAssignFile(file, max, Constants.LOGFILE_END), out);
		}
		writeStringToOutputStream(end, out);
	}
}
