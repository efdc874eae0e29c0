package com.norlelor.report.sdk.helper;

import android.content.Context;
import android.util.Log;

import com.norlelor.report.sdk.config.Constants;
import com.norlelor.report.sdk.config.LogRecordSetting;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the host's JSON config. Each call sets every value: a key that is left out takes its
 * default.
 */
public class JsonParseUtils {
	private static final String TAG = "JsonParseUtils";
	/** Keys of the error-report limits and of the sampled MAC digits. */
	public static final String KEY_TRACKER_MAXSIZE = "tracker_maxsize";
	public static final String KEY_TRACKER_INTERVALTIME = "tracker_intervaltime";
	public static final String KEY_MAC_SAMPLING = "mac_sampling";

	/** Error reports allowed a day. */
	public static int sTrackerMaxSize = 5;
	/** Seconds that must pass between two error reports. */
	public static int sIntervalTime = 60;
	/** The last decimal digits of the MACs whose error reports are sent. */
	public static String sMacSampling = "0,1,2,3,4,5,6,7,8,9";
	private static boolean sIsUploadOnlyBuffer = false;
	private static boolean sIsReadLogNoLooper = false;

	public static void parseJson(String json, Context context) {
		try {
			JSONObject config = new JSONObject(json);
			LogRecordSetting.getInstance().setUploadLogcatRecordMaxSize(config.optLong(
					Constants.KEY_LOGCAT_UPLOAD_RECORD_FILE_MAXSIZE, Constants.DEFAULT_UPLOAD_LOGCATFILE_SIZE));
			LogRecordSetting.getInstance().setUploadTraceRecordMaxSize(config.optLong(
					Constants.KEY_TRACE_UPLOAD_RECORD_FILE_MAXSIZE, Constants.DEFAULT_UPLOAD_TRACE_SIZE));
			sIsUploadOnlyBuffer = config.optBoolean(Constants.KEY_LOGRECORD_UPLOAD_ONLY_BUFFER, false);
			LogRecordSetting.setUploadOnlyBuffer(context, sIsUploadOnlyBuffer);
			sIsReadLogNoLooper = config.optBoolean(Constants.KEY_LOGRECORD_READLOG_NO_LOOPER, false);
			sTrackerMaxSize = config.optInt(KEY_TRACKER_MAXSIZE, 5);
			sIntervalTime = config.optInt(KEY_TRACKER_INTERVALTIME, 60);
			sMacSampling = config.optString(KEY_MAC_SAMPLING, "0,1,2,3,4,5,6,7,8,9");
		} catch (JSONException e) {
			Log.v(TAG, "parseJson " + json, e);
		}
	}

	/** True when only the logcat buffer is uploaded, so nothing is written to the log file. */
	public static boolean isUploadOnlyBuffer() {
		return sIsUploadOnlyBuffer;
	}

	/** True when the logcat reader stops after one read. */
	public static boolean isReadLogNoLooper() {
		return sIsReadLogNoLooper;
	}
}
