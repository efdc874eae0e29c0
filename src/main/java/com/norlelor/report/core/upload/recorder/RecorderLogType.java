package com.norlelor.report.core.upload.recorder;

/**
 * Why a recorder is sent. A feedback's brief is the constant's name.
 */
public enum RecorderLogType {
	CRASH_REPORT_DEFAULT, LOGRECORD_MANUAL_FEEDBACK, LOGRECORD_SECOND_FEEDBACK, LOGRECORD_LAST_FEEDBACK, LOGRECORD_REPORT_AUTO
}
