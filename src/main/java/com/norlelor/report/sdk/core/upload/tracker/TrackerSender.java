/*
 * Builds a tracker's form by copying its fields and adding bizType, then hands posting, content
 * upload and the CDN lookup straight to the FeedbackSender singleton. Because that sender keeps
 * the id of the last form it answered, update uploads under the id of the form most recently sent
 * through it, whether that form was a tracker or a feedback.
 */
package com.norlelor.report.sdk.core.upload.tracker;

import com.norlelor.report.core.upload.tracker.Tracker;
import com.norlelor.report.sdk.core.upload.ResponseEntity;
import com.norlelor.report.sdk.core.upload.feedback.FeedbackSender;

import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends trackers to the same server and addresses as FeedbackSender, through it.
 */
public class TrackerSender {
	private static TrackerSender mInstance = new TrackerSender();

	public static TrackerSender getInstance() {
		return mInstance;
	}

	public TrackerForm getForm(Tracker tracker) {
		if (tracker == null) {
			return null;
		}
		// The fields are copied, so adding bizType leaves the tracker's own map untouched.
		Map<String, String> fields = new LinkedHashMap<String, String>(tracker.getFields());
		fields.put("bizType", tracker.getBizType().toString());
		return new TrackerForm(fields);
	}

	public ResponseEntity sendTrackerForm(TrackerForm form) {
		return FeedbackSender.getInstance().sendFeedbackForm(form);
	}

	public void update(OutputStream gzipStream, OutputStream bytes, ITrackerCallback callback) {
		FeedbackSender.getInstance().update(gzipStream, bytes, callback);
	}

	public String getCDNInfo() {
		return FeedbackSender.getInstance().getCDNInfo();
	}
}
