package com.norlelor.report.sdk.helper.logcat;

import com.norlelor.report.sdk.helper.JsonParseUtils;
import com.norlelor.video.log.XLog;

public class XLogUtis {
	/**
	 * Opens XLog on the log file with the given size. Memory-only gives XLog no file, so nothing
	 * is written.
	 */
	public static boolean init(String path, int size, boolean isMemoryOnly) {
		return isMemoryOnly || XLog.init(path, size);
	}

	public static void release() {
		XLog.release();
	}

	/**
	 * Both writes go to XLog only when upload-only-buffer is off. Otherwise they are dropped.
	 */
	public static void write(byte[] buf, int count) {
		if (!JsonParseUtils.isUploadOnlyBuffer()) {
			XLog.write(buf, count);
		}
	}

	public static void write(String item) {
		if (!JsonParseUtils.isUploadOnlyBuffer()) {
			XLog.write(item);
		}
	}
}
