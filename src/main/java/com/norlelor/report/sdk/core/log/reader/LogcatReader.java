package com.norlelor.report.sdk.core.log.reader;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * Runs the device's logcat and reads what it prints. Once killed, a read fails, so the reading
 * loop ends instead of taking the end of the output for an unusual exit.
 */
public class LogcatReader {
	private final Process mProcess;
	private final InputStream mInput;
	private volatile boolean mIsKilled = false;

	public LogcatReader(Context context) throws IOException {
		mProcess = Runtime.getRuntime().exec(new String[] { "logcat" });
		mInput = mProcess.getInputStream();
	}

	/** The number of bytes read into buffer, -1 when logcat has ended. */
	public int readContent(byte[] buffer) throws IOException {
		int count = mInput.read(buffer);
		if (mIsKilled) {
			throw new IOException("logcat reader killed");
		}
		return count;
	}

	public void killQuietly() {
		mIsKilled = true;
		mProcess.destroy();
	}
}
