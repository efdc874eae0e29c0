/*
 * Turns a field map into a URL-encoded POST body.
 */
package com.norlelor.report.sdk.core.upload.feedback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * The fields of a form, posted URL-encoded. Fields without a value are left out.
 */
public class FeedbackForm {
	private final Map<String, String> mFields;

	public FeedbackForm(Map<String, String> fields) {
		mFields = fields;
	}

	public String toPostBody() throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		// Fields follow the map's iteration order; for {a: "x y", b: null, c: "1"} the body is
		// a=x+y&c=1.
		for (Map.Entry<String, String> field : mFields.entrySet()) {
			if (field.getValue() != null) {
				// The separator depends on whether the builder is still empty, so a skipped first
				// field leaves no leading &.
				sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(field.getKey(), "UTF-8"))
						.append('=').append(URLEncoder.encode(field.getValue(), "UTF-8"));
			}
		}
		return sb.toString();
	}
}
