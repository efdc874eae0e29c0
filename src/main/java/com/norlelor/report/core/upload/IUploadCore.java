/*
 * Upload contract: init with a context and app name, then sendRecorder sends one recorder and
 * reports its outcome to the listener.
 */
package com.norlelor.report.core.upload;

import android.content.Context;

import com.norlelor.report.core.upload.config.UploadExtraInfo;
import com.norlelor.report.core.upload.config.UploadOption;
import com.norlelor.report.core.upload.recorder.Recorder;

public interface IUploadCore {
	void init(Context context, String appName);

	void sendRecorder(UploadExtraInfo extraInfo, UploadOption option, Recorder recorder, IFeedbackResultListener listener);
}
