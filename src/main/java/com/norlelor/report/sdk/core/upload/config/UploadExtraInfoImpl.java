/*
 * Collects six text parts for an upload and joins them in toString as labelled lines. TVAPIRECORD,
 * APKINFO, CDNINFO and CLOG can come from the host map, while the ads log and extra info are set
 * only through setters; each part starts as empty text.
 */
package com.norlelor.report.sdk.core.upload.config;

import com.norlelor.report.core.upload.config.UploadExtraInfo;

import java.util.Map;

/**
 * Extra text uploaded with a report. toString() is the text that goes into the payload.
 */
public class UploadExtraInfoImpl implements UploadExtraInfo {
	private String mTvApiRecord = "";
	private String mApkInfo = "";
	private String mCDNInfo = "";
	private String mClog = "";
	private String mAdsLog = "";
	private String mExtraInfo = "";

	@Override
	public void parseUploadExtraInfoMap(Map<String, Object> map) {
		mTvApiRecord = valueOf(map, "TVAPIRECORD", mTvApiRecord);
		mApkInfo = valueOf(map, "APKINFO", mApkInfo);
		mCDNInfo = valueOf(map, "CDNINFO", mCDNInfo);
		mClog = valueOf(map, "CLOG", mClog);
	}

	private static String valueOf(Map<String, Object> map, String key, String current) {
		// A present key with a null value becomes the text "null", since String.valueOf(Object) is
		// used.
		return map.containsKey(key) ? String.valueOf(map.get(key)) : current;
	}

	public String getCDNInfo() {
		return mCDNInfo;
	}

	public void setCDNInfo(String cdnInfo) {
		mCDNInfo = cdnInfo;
	}

	public String getAdsLog() {
		return mAdsLog;
	}

	public void setmAdsLog(String adsLog) {
		mAdsLog = adsLog;
	}

	public void setmApkInfo(String apkInfo) {
		mApkInfo = apkInfo;
	}

	public void setmExtraInfo(String extraInfo) {
		mExtraInfo = extraInfo;
	}

	@Override
	public String toString() {
		return "TVAPIRECORD: " + mTvApiRecord + "\nAPKINFO: " + mApkInfo + "\nCDNINFO: " + mCDNInfo
				+ "\nCLOG: " + mClog + "\nADSLOG: " + mAdsLog + "\nEXTRAINFO: " + mExtraInfo + "\n";
	}
}
