package com.norlelor.report.sdk.core.upload.feedback;

import android.util.Log;

import com.norlelor.report.core.upload.feedback.Feedback;
import com.norlelor.report.sdk.config.Constants;
import com.norlelor.report.sdk.core.upload.ResponseEntity;
import com.norlelor.report.sdk.helper.FileHelper;
import com.norlelor.report.sdk.helper.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Talks to the feedback server: posts a form, uploads the gzip content under the id of the form
 * just answered (none when it was refused), and reads the CDN info. The addresses can be pointed
 * elsewhere.
 */
public class FeedbackSender {
	private static final String TAG = "FeedbackSender";
	public static String URL_FEEDBACK_S = "http://feedback.example/f/b/s.html";
	public static String URL_FEEDBACK_P = "http://feedback.example/f/b/p.html";
	public static String VRS_CDN_SERVER = "http://data.video.example/";
	private static final int TIMEOUT = 8000;

	private static FeedbackSender mInstance = new FeedbackSender();
	private String mFeedbackId;

	public static FeedbackSender getInstance() {
		return mInstance;
	}

	public FeedbackForm getForm(Feedback feedback) {
		if (feedback == null) {
			return null;
		}
		Map<String, String> fields = new LinkedHashMap<String, String>(feedback.getFields());
		fields.put("brief", feedback.getBrief());
		return new FeedbackForm(fields);
	}

	/**
	 * Posts the form and reads {"code":…, "data":{"id":…, "ip":…}}. Local failures give code -300
	 * with a text that tells them apart; a refusal gives the server's code.
	 */
	public ResponseEntity sendFeedbackForm(FeedbackForm form) {
		mFeedbackId = null;
		if (form == null) {
			return failure(Constants.MSG_UPLOAD_FROM_NULL);
		}
		try {
			HttpURLConnection pc = open(URL_FEEDBACK_S);
			pc.setDoOutput(true);
			pc.setRequestMethod("POST");
			pc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			FileHelper.writeStringToOutputStream(form.toPostBody(), pc.getOutputStream());
			String answer = read(pc);
			if (StringUtils.isEmpty(answer)) {
				return failure(Constants.MSG_UPLOAD_RESPONSE_NULL);
			}
			JSONObject json = new JSONObject(answer);
			String code = json.optString("code");
			if (!Constants.MSG_UPLOAD_RESPONSE_SUCCESS_CODE.equals(code)) {
				return new ResponseEntity(code, Constants.MSG_UPLOAD_RESPONSE_ERROR_INFO, null);
			}
			JSONObject data = json.optJSONObject("data");
			if (data == null || StringUtils.isEmpty(data.optString("id"))) {
				return failure(Constants.MSG_UPLOAD_RESPONSE_SUCCESS_WITHOUT_ID);
			}
			mFeedbackId = data.optString("id");
			return new ResponseEntity(code, mFeedbackId, data.optString("ip"));
		} catch (JSONException e) {
			return failure(Constants.MSG_UPLOAD_RESPONSE_JSONEXCEPTION);
		} catch (Exception e) {
			Log.v(TAG, "sendFeedbackForm", e);
			return failure(Constants.MSG_UPLOAD_RESPONSE_ERROR_INFO);
		}
	}

	private static ResponseEntity failure(String info) {
		return new ResponseEntity(Constants.MSG_UPLOAD_RESPONSE_INTERNAL_EXCEPTION_CODE, info, null);
	}

	/**
	 * Finishes the gzip stream and posts the bytes it wrote. A 2xx status gives onSuccess with the
	 * form's id, another status onFail with it as text, an exception (also a refused form, which has
	 * no id) onFail("-100").
	 */
	public void update(OutputStream gzipStream, OutputStream bytes, IFeedbackCallback callback) {
		String id = mFeedbackId;
		String result;
		try {
			gzipStream.close();
			HttpURLConnection pc = open(URL_FEEDBACK_P + "?id=" + URLEncoder.encode(id, "UTF-8"));
			pc.setDoOutput(true);
			pc.setRequestMethod("POST");
			pc.setRequestProperty("Content-Type", "application/octet-stream");
			pc.setRequestProperty("Content-Encoding", "gzip");
			OutputStream os = pc.getOutputStream();
			((ByteArrayOutputStream) bytes).writeTo(os);
			os.close();
			int statusCode = pc.getResponseCode();
			pc.disconnect();
			result = statusCode >= 200 && statusCode < 300 ? null : String.valueOf(statusCode);
		} catch (Exception e) {
			Log.v(TAG, "update", e);
			result = "-100";
		}
		if (result == null) {
			callback.onSuccess(id);
		} else {
			callback.onFail(result);
		}
	}

	/** The CDN address's answer, or "" when it can't be had. */
	public String getCDNInfo() {
		try {
			return read(open(VRS_CDN_SERVER));
		} catch (Exception e) {
			Log.v(TAG, "getCDNInfo", e);
			return "";
		}
	}

	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection pc = (HttpURLConnection) new URL(url).openConnection();
		pc.setConnectTimeout(TIMEOUT);
		pc.setReadTimeout(TIMEOUT);
		return pc;
	}

	private static String read(HttpURLConnection pc) throws Exception {
		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			FileHelper.writeInputStreamToOutputStream(pc.getInputStream(), bout);
			return bout.toString("UTF-8");
		} finally {
			pc.disconnect();
		}
	}
}
