package com.norlelor.report.sdk.core.upload;

/**
 * The server's answer to a form: its code, the info (the id on success) and the caller's address.
 */
public class ResponseEntity {
	private final String mCode;
	private final String mInfo;
	private final String mIp;

	public ResponseEntity(String code, String info, String ip) {
		mCode = code;
		mInfo = info;
		mIp = ip;
	}

	public String getCode() {
		return mCode;
	}

	public String getInfo() {
		return mInfo;
	}

	public String getIp() {
		return mIp;
	}
}
