/*
 * Kinds of report; each name, prefixed with _BIZTYPE, names a tracker biz type.
 */
package com.norlelor.report.core.upload.recorder;

public enum RecorderType {
	_CRASH, _FEEDBACK, _ERROR, _FEEDBACK_AUTO
}
