package com.norlelor.report.core.upload.tracker;

import java.util.Map;

/**
 * A tracker form's content: its biz type, the device's MAC address and its fields.
 */
public class Tracker {
	public enum BizType {
		_BIZTYPE_CRASH, _BIZTYPE_FEEDBACK, _BIZTYPE_ERROR, _BIZTYPE_FEEDBACK_AUTO
	}

	private final BizType mBizType;
	private final String mMacAddress;
	private final Map<String, String> mFields;

	public Tracker(BizType bizType, String macAddress, Map<String, String> fields) {
		mBizType = bizType;
		mMacAddress = macAddress;
		mFields = fields;
	}

	public BizType getBizType() {
		return mBizType;
	}

	public String getMacAddress() {
		return mMacAddress;
	}

	public Map<String, String> getFields() {
		return mFields;
	}

	/** No recorder gives a tracker log text of its own, so there is none to upload. */
	public String getLogContent() {
		return null;
	}
}
