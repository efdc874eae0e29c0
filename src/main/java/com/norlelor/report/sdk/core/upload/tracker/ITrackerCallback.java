package com.norlelor.report.sdk.core.upload.tracker;

import com.norlelor.report.sdk.core.upload.feedback.IFeedbackCallback;

/**
 * The outcome of a tracker's content upload, told as for a feedback.
 */
public interface ITrackerCallback extends IFeedbackCallback {
}
