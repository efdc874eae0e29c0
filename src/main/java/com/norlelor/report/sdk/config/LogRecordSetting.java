package com.norlelor.report.sdk.config;

import android.content.Context;

import com.norlelor.report.sdk.helper.LogRecordPreference;

/**
 * The log module's settings, kept in LogRecordPreference under Constants' keys.
 */
public class LogRecordSetting {
	private static LogRecordSetting mInstance = new LogRecordSetting();
	private Context mContext;

	public static LogRecordSetting getInstance() {
		return mInstance;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	/** How much of the log file is read and uploaded. */
	public long getUploadLogcatRecordMaxSize() {
		return LogRecordPreference.getInstance(mContext).getValue(Constants.KEY_LOGCAT_UPLOAD_RECORD_FILE_MAXSIZE,
				(long) Constants.DEFAULT_UPLOAD_LOGCATFILE_SIZE);
	}

	/** Sizes above MAX_UPLOAD_LOGCATFILE_SIZE are kept as that maximum. */
	public void setUploadLogcatRecordMaxSize(long size) {
		LogRecordPreference.getInstance(mContext).setValue(Constants.KEY_LOGCAT_UPLOAD_RECORD_FILE_MAXSIZE,
				Math.min(size, Constants.MAX_UPLOAD_LOGCATFILE_SIZE));
	}

	/** How much of the trace file is uploaded. */
	public long getUploadTraceRecordMaxSize() {
		return LogRecordPreference.getInstance(mContext).getValue(Constants.KEY_TRACE_UPLOAD_RECORD_FILE_MAXSIZE,
				Constants.DEFAULT_UPLOAD_TRACE_SIZE);
	}

	public void setUploadTraceRecordMaxSize(long size) {
		LogRecordPreference.getInstance(mContext).setValue(Constants.KEY_TRACE_UPLOAD_RECORD_FILE_MAXSIZE, size);
	}

	public void setLogcatReaderExist(Context context, boolean exist) {
		LogRecordPreference.getInstance(context).setValue(Constants.KEY_LOGCAT_READER_EXIST, exist);
	}

	/** True when uploads carry only the logcat buffer, not the log file. */
	public static boolean isUploadOnlyBuffer(Context context) {
		return LogRecordPreference.getInstance(context).getValue(Constants.KEY_LOGRECORD_UPLOAD_ONLY_BUFFER, false);
	}

	public static void setUploadOnlyBuffer(Context context, boolean isUploadOnlyBuffer) {
		LogRecordPreference.getInstance(context).setValue(Constants.KEY_LOGRECORD_UPLOAD_ONLY_BUFFER, isUploadOnlyBuffer);
	}
}
