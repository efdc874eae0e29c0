/*
 * Holds a feedback form's brief and field map. The brief can be replaced later, while the map is
 * kept as given, not copied, so callers share it.
 */
package com.norlelor.report.core.upload.feedback;

import java.util.Map;

/**
 * A feedback form's content: its brief and its fields.
 */
public class Feedback {
	private String mBrief;
	private final Map<String, String> mFields;

	public Feedback(String brief, Map<String, String> fields) {
		mBrief = brief;
		mFields = fields;
	}

	public String getBrief() {
		return mBrief;
	}

	public void setBrief(String brief) {
		mBrief = brief;
	}

	public Map<String, String> getFields() {
		return mFields;
	}
}
