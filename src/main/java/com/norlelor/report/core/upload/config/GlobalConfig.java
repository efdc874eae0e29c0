/*
 * Immutable holder of four host-app strings: app version, Android model, uuid and record. All four
 * are set once in the constructor and then only read.
 */
package com.norlelor.report.core.upload.config;

/**
 * The host app's version, Android model, uuid and record.
 */
public class GlobalConfig {
	private final String mAppVersion;
	private final String mAndroidModel;
	private final String mUuid;
	private final String mRecord;

	public GlobalConfig(String appVersion, String androidModel, String uuid, String record) {
		mAppVersion = appVersion;
		mAndroidModel = androidModel;
		mUuid = uuid;
		mRecord = record;
	}

	public String getAppVersion() {
		return mAppVersion;
	}

	public String getAndroidModel() {
		return mAndroidModel;
	}

	public String getUuid() {
		return mUuid;
	}

	public String getRecord() {
		return mRecord;
	}

	/**
	 * Returns all four values on one line, e.g. "appVersion: a, androidModel: b, uuid: c, record:
	 * d"; a null field prints as "null".
	 */
	public String getString() {
		return "appVersion: " + mAppVersion + ", androidModel: " + mAndroidModel + ", uuid: " + mUuid
				+ ", record: " + mRecord;
	}
}
