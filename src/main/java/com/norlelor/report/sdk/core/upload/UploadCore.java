package com.norlelor.report.sdk.core.upload;

import android.content.Context;
import android.util.Log;

import com.norlelor.report.core.upload.IFeedbackResultListener;
import com.norlelor.report.core.upload.IUploadCore;
import com.norlelor.report.core.upload.config.UploadExtraInfo;
import com.norlelor.report.core.upload.config.UploadOption;
import com.norlelor.report.core.upload.recorder.Recorder;
import com.norlelor.report.sdk.config.LogRecordSetting;

/**
 * The host's upload entry: it hands everything on to the shared LogRecordSender.
 */
public class UploadCore implements IUploadCore {
	private static final String TAG = "UploadCore";

	@Override
	public void init(Context context, String appName) {
		Log.v(TAG, "init " + appName);
		LogRecordSender.getInstance().init(context);
		// The upload reads the log and trace sizes from the settings.
		LogRecordSetting.getInstance().setContext(context);
	}

	@Override
	public void sendRecorder(UploadExtraInfo extraInfo, UploadOption option, Recorder recorder,
			IFeedbackResultListener listener) {
		LogRecordSender.getInstance().sendRecorder(extraInfo, option, recorder, listener);
	}
}
