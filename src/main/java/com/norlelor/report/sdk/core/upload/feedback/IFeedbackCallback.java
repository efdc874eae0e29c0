package com.norlelor.report.sdk.core.upload.feedback;

/**
 * The outcome of a content upload: the form's id, or the failing status as text.
 */
public interface IFeedbackCallback {
	void onSuccess(String feedbackId);

	void onFail(String code);
}
