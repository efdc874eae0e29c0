package com.norlelor.report.core.upload.recorder;

import com.norlelor.report.core.upload.feedback.Feedback;
import com.norlelor.report.core.upload.tracker.Tracker;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One report to send: its type, why it is sent, the feedback and tracker that carry its form
 * fields, and for a crash the crash file.
 */
public class Recorder {
	private final RecorderType mRecorderType;
	private final RecorderLogType mLogType;
	private final Feedback mFeedback;
	private final Tracker mTracker;
	private final File mFile;

	private Recorder(RecorderBuilder builder) {
		mRecorderType = builder.mRecorderType;
		mLogType = builder.mLogType;
		mFeedback = new Feedback(builder.mLogType.toString(), builder.mFields);
		// The tracker's biz type mirrors the recorder type: _CRASH gives _BIZTYPE_CRASH.
		mTracker = new Tracker(Tracker.BizType.valueOf("_BIZTYPE" + builder.mRecorderType.name()),
				builder.mMacAddress, builder.mFields);
		mFile = builder.mFile;
	}

	public RecorderType getRecorderType() {
		return mRecorderType;
	}

	public RecorderLogType getLogType() {
		return mLogType;
	}

	public Feedback getFeedback() {
		return mFeedback;
	}

	public Tracker getTracker() {
		return mTracker;
	}

	public File getFile() {
		return mFile;
	}

	public static class RecorderBuilder {
		private final RecorderType mRecorderType;
		private final RecorderLogType mLogType;
		private final String mMacAddress;
		private final Map<String, String> mFields = new LinkedHashMap<String, String>();
		private File mFile;

		public RecorderBuilder(RecorderType recorderType, RecorderLogType logType, String version,
				String model, String uuid, String macAddress) {
			mRecorderType = recorderType;
			mLogType = logType;
			mMacAddress = macAddress;
			mFields.put("version", version);
			mFields.put("model", model);
			mFields.put("uuid", uuid);
			mFields.put("mac", macAddress);
		}

		/** Each pair becomes a form field. */
		public RecorderBuilder setKeyValueMaps(Map<String, String> keyValueMaps) {
			mFields.putAll(keyValueMaps);
			return this;
		}

		public RecorderBuilder setIddRecord(String record) {
			mFields.put("record", record);
			return this;
		}

		public RecorderBuilder setMessagePushID(String messagePushID) {
			mFields.put("messagePushId", messagePushID);
			return this;
		}

		/** The crash file that a _CRASH recorder uploads. */
		public RecorderBuilder setCrashFile(File file) {
			mFile = file;
			return this;
		}

		public Recorder build() {
			return new Recorder(this);
		}
	}
}
