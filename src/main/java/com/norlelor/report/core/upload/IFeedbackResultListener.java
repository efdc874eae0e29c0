package com.norlelor.report.core.upload;

/**
 * Told how an upload goes: refused while the last one is pending, begun, failed with a code, or
 * done with the server's id and address.
 */
public interface IFeedbackResultListener {
	void lastsendNotComplete();

	void beginsendLog();

	void sendReportFailed(String code);

	void sendReportSuccess(String feedbackId, String ip);
}
