/*
 * Parses the extraInfo JSON of a push message into a target version, a minimum version and a push
 * id, the last read from the key held in MESSAGEPUSHID.
 */
package com.norlelor.report.sdk.scene;

import android.util.Log;

import org.json.JSONObject;

public class MsgExtraInfoEntity {
	private final String TARGETVERSIONSTR = "targetVersion";
	private final String MINVERSION = "minVersion";
	private final String MESSAGEPUSHID = "sendtime";
	String targetVersion;
	String minVersion;
	String messagePushID;

	public MsgExtraInfoEntity parseJsonObject(String object) throws Exception {
		Log.v("MsgExtraInfoEntity", "object =  " + object);
		JSONObject jsonObject = new JSONObject(object);

		// contains tests the raw text, so a key name appearing anywhere, even inside a value,
		// counts as present; an absent key leaves the field null.
		if (object.contains(TARGETVERSIONSTR)) {
			targetVersion = jsonObject.optString(TARGETVERSIONSTR);
		} else {
			targetVersion = null;
		}

		if (object.contains(MINVERSION)) {
			minVersion = jsonObject.optString(MINVERSION);
		} else {
			minVersion = null;
		}

		if (object.contains(MESSAGEPUSHID)) {
			messagePushID = jsonObject.optString(MESSAGEPUSHID);
		} else {
			messagePushID = "messagePushid is empty";
		}

		Log.v("MsgExtraInfoEntity", "targetVersion =  " + targetVersion);
		Log.v("MsgExtraInfoEntity", "minVersion =  " + minVersion);
		Log.v("MsgExtraInfoEntity", "messagePushID =  " + messagePushID);
		return this;
	}

	/**
	 * An empty-string value still counts, since only null marks an absent version.
	 */
	public boolean isMsgVersionVaild() {
		if (minVersion != null || targetVersion != null) {
			return true;
		} else {
			return false;
		}
	}
}
