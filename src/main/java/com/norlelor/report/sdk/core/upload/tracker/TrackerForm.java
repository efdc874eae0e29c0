package com.norlelor.report.sdk.core.upload.tracker;

import com.norlelor.report.sdk.core.upload.feedback.FeedbackForm;

import java.util.Map;

/**
 * A tracker's form: posted as a feedback form is.
 */
public class TrackerForm extends FeedbackForm {
	public TrackerForm(Map<String, String> fields) {
		super(fields);
	}
}
