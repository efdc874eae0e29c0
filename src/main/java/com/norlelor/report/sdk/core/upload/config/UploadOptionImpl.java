/*
 * Holds two upload flags, logcat and trace, both off until the host map or a setter turns them on.
 */
package com.norlelor.report.sdk.core.upload.config;

import com.norlelor.report.core.upload.config.UploadOption;

import java.util.Map;

/**
 * What an upload carries besides the log file: the trace, and whether logcat is asked for.
 */
public class UploadOptionImpl implements UploadOption {
	private boolean mIsUploadLogcat = false;
	private boolean mIsUploadTrace = false;

	@Override
	public void parseUploadOptionMap(Map<String, Object> map) {
		// Only a present key changes its flag; a value counts as true only when its text is
		// "true", ignoring case, so 1 or "yes" turns the flag off.
		if (map.containsKey("ISUPLOADLOGCAT")) {
			mIsUploadLogcat = Boolean.parseBoolean(String.valueOf(map.get("ISUPLOADLOGCAT")));
		}
		if (map.containsKey("ISUPLOADTRACE")) {
			mIsUploadTrace = Boolean.parseBoolean(String.valueOf(map.get("ISUPLOADTRACE")));
		}
	}

	public boolean isUploadTrace() {
		return mIsUploadTrace;
	}

	public void setmIsUploadLogcat(boolean isUploadLogcat) {
		mIsUploadLogcat = isUploadLogcat;
	}

	public void setmIsUploadTrace(boolean isUploadTrace) {
		mIsUploadTrace = isUploadTrace;
	}
}
