/*
 * Checks that UploadCore sends recorders to the feedback server on a single worker thread and
 * reports outcomes to the listener on the main thread. Feedback types post a form first and then a
 * payload keyed by the id the form returns, while crash, error and automatic uploads start with a
 * business-type prefix. The payload joins the extra-info text, the log file between logcat
 * separators and the trace between trace separators. prepareUpload points the log path at a file
 * holding LOG and sets extra info and options, so expected payloads can be built from those
 * values. awaitContent and drainWorker turn the asynchronous outcomes into plain values the tests
 * can compare.
 */
package com.norlelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.norlelor.report.core.upload.IFeedbackResultListener;
import com.norlelor.report.core.upload.config.UploadExtraInfo;
import com.norlelor.report.core.upload.recorder.Recorder;
import com.norlelor.report.core.upload.recorder.RecorderLogType;
import com.norlelor.report.core.upload.recorder.RecorderType;
import com.norlelor.report.sdk.config.Constants;
import com.norlelor.report.sdk.config.LogRecordSetting;
import com.norlelor.report.sdk.core.upload.LogRecordSender;
import com.norlelor.report.sdk.core.upload.ResponseEntity;
import com.norlelor.report.sdk.core.upload.UploadCore;
import com.norlelor.report.sdk.core.upload.config.UploadExtraInfoImpl;
import com.norlelor.report.sdk.core.upload.config.UploadOptionImpl;
import com.norlelor.report.sdk.core.upload.feedback.FeedbackSender;
import com.norlelor.report.sdk.helper.JsonParseUtils;
import com.norlelor.report.sdk.helper.LogRecordPreference;
import com.norlelor.report.sdk.helper.StringUtils;
import com.norlelor.stub.FeedbackServer;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class UploadTest extends LogRecordCase {
	/**
	 * The whole content of the log file that payloads must carry.
	 */
	private static final String LOG = "01-01 00:00:02.000 1 1 I App: in the log file\n";
	private static final String MAC = "00:00:00:00:00:1F";
	/**
	 * Callbacks may run on the worker thread while the test thread reads the list.
	 */
	private final List<String> heard = new CopyOnWriteArrayList<>();
	private final UploadCore core = new UploadCore();
	private final UploadExtraInfoImpl extraInfo = new UploadExtraInfoImpl();
	private final UploadOptionImpl option = new UploadOptionImpl();

	private final IFeedbackResultListener listener = new IFeedbackResultListener() {
		public void lastsendNotComplete() {
			heard.add("notComplete");
		}

		public void beginsendLog() {
			heard.add("begin");
		}

		public void sendReportFailed(String code) {
			heard.add(onMain("failed " + code));
		}

		public void sendReportSuccess(String feedbackId, String ip) {
			heard.add(onMain("success " + feedbackId + " " + ip));
		}
	};

	/** An outcome is told on the main thread; one told elsewhere is marked. */
	private static String onMain(String outcome) {
		// The suffix makes any outcome told off the main thread fail the equality checks.
		return Looper.myLooper() == Looper.getMainLooper() ? outcome : outcome + " off the main thread";
	}

	@Before
	public void prepareUpload() throws Exception {
		core.init(app, "com.norlelor");
		Constants.MMAP_LOG_PATH = new File(app.getFilesDir(), "galalog.txt").getAbsolutePath();
		Files.write(new File(Constants.MMAP_LOG_PATH).toPath(), LOG.getBytes(StandardCharsets.UTF_8));
		Map<String, Object> extraMap = new HashMap<>();
		extraMap.put("TVAPIRECORD", "ASDASD");
		extraMap.put("APKINFO", "extraInfo");
		extraMap.put("CLOG", "Clog");
		extraInfo.parseUploadExtraInfoMap(extraMap);
		Map<String, Object> optionMap = new HashMap<>();
		optionMap.put("ISUPLOADLOGCAT", true);
		optionMap.put("ISUPLOADTRACE", true);
		option.parseUploadOptionMap(optionMap);
	}

	private Recorder.RecorderBuilder builder(RecorderType type, RecorderLogType logType) {
		// A null version here is refused, as refused shows.
		return new Recorder.RecorderBuilder(type, logType, "4.2.3.11.1", "model", "uuid", MAC);
	}

	private void send(RecorderType type, RecorderLogType logType) {
		core.sendRecorder(extraInfo, option, builder(type, logType).build(), listener);
	}

	/** The content that the server stored for the id of the last success heard. */
	private String awaitContent() {
		// Waits for the first outcome, then requires the last one heard to be a success from
		// 127.0.0.1.
		Device.await("an upload's outcome", () -> heard.stream().anyMatch(h -> h.startsWith("success") || h.startsWith("failed")));
		String last = heard.get(heard.size() - 1);
		assertTrue(last, last.startsWith("success") && last.endsWith(" 127.0.0.1"));
		// The id is the second word of the success entry; an id whose payload was never posted
		// gives null.
		return server.contents().get(last.split(" ")[1]);
	}

	/** Waits until the single upload worker has run everything queued so far. */
	private void drainWorker() {
		heard.clear();
		send(RecorderType._FEEDBACK, RecorderLogType.CRASH_REPORT_DEFAULT);
		awaitContent();
		heard.clear();
	}

	@Test
	public void feedbackUploadsFormThenPayload() {
		send(RecorderType._FEEDBACK, RecorderLogType.LOGRECORD_MANUAL_FEEDBACK);
		// The second feedback arrives while the first is in flight and is only told notComplete,
		// so a single success follows.
		send(RecorderType._FEEDBACK, RecorderLogType.LOGRECORD_MANUAL_FEEDBACK);
		String content = awaitContent();

		String id = heard.get(2).split(" ")[1];
		assertEquals(List.of("begin", "notComplete", "success " + id + " 127.0.0.1"), heard);
		// The form's brief field is the log type's name.
		assertEquals("LOGRECORD_MANUAL_FEEDBACK", server.forms().get(id).get("brief"));
		// The payload starts with the id and the speed_test marker, then the extra info, the log
		// section and, at the end, the trace written by Device.prepare.
		assertTrue(content.startsWith(id + "&=fb=&speed_test&=fb=&" + extraInfo));
		assertTrue(content.contains(Constants.SEPARATOR_LOGCAT_START + LOG + Constants.SEPARATOR_LOGCAT_END));
		assertTrue(content.endsWith(Constants.SEPARATOR_TRACE_START + Device.TRACE + Constants.SEPARATOR_TRACE_END));

		heard.clear();
		// Once the first finishes the in-flight flag is free, so another feedback begins again.
		send(RecorderType._FEEDBACK, RecorderLogType.LOGRECORD_SECOND_FEEDBACK);
		assertTrue(awaitContent().contains(LOG));
		assertEquals("begin", heard.get(0));
	}

	@Test
	public void manualFeedbackAlsoSendsLeftoverLastTempLog() throws Exception {
		File lastTemp = new File(app.getFilesDir(), "galalog.txt.lasttemp");
		Files.write(lastTemp.toPath(), "previous run".getBytes(StandardCharsets.UTF_8));
		Constants.MMPA_LAST_RENAMED_TEMP_LOG_PATH = lastTemp.getAbsolutePath();
		int stored = server.contents().size();

		send(RecorderType._FEEDBACK, RecorderLogType.LOGRECORD_MANUAL_FEEDBACK);
		// A leftover lasttemp log goes up as a second payload and its file is deleted afterwards.
		Device.await("last-temp log sent", () -> server.contents().size() == stored + 2 && !lastTemp.exists());
		assertTrue(server.contents().values().stream().anyMatch(c -> c.contains(Constants.SEPARATOR_LOGCAT_START
				+ "previous run" + Constants.SEPARATOR_LOGCAT_END)));
	}

	private Recorder refused(RecorderType type) {
		return new Recorder.RecorderBuilder(type, RecorderLogType.LOGRECORD_MANUAL_FEEDBACK, null, "model", "uuid", MAC).build();
	}

	@Test
	public void refusedFailedOrFormOnlySendIsReportedAndFreesItsFlag() {
		JsonParseUtils.sIntervalTime = -1;
		// An extra-info object that is not an UploadExtraInfoImpl makes the send fail with -100.
		UploadExtraInfo otherInfo = map -> {
		};
		// For each type, a refusal, a -100 failure and a form-only send must each free the flag,
		// which the normal send after each proves.
		for (RecorderType type : new RecorderType[] { RecorderType._FEEDBACK, RecorderType._ERROR, RecorderType._FEEDBACK_AUTO }) {
			core.sendRecorder(extraInfo, option, refused(type), listener);
			Device.await("refusal", () -> heard.contains("failed " + FeedbackServer.NO_VERSION_CODE));
			heard.clear();
			core.sendRecorder(otherInfo, option, builder(type, RecorderLogType.LOGRECORD_MANUAL_FEEDBACK).build(), listener);
			Device.await("failure", () -> heard.contains("failed -100"));
			heard.clear();
			send(type, RecorderLogType.LOGRECORD_MANUAL_FEEDBACK);
			assertTrue(awaitContent().contains(LOG));
			heard.clear();
			// With null extra info the form succeeds but no payload is stored under its id.
			core.sendRecorder(null, option, builder(type, RecorderLogType.LOGRECORD_MANUAL_FEEDBACK).build(), listener);
			assertEquals(null, awaitContent());
			heard.clear();
			send(type, RecorderLogType.LOGRECORD_MANUAL_FEEDBACK);
			assertTrue(awaitContent().contains(LOG));
			heard.clear();
		}
		Map<String, String> stored = new HashMap<>(server.contents());
		// A refused automatic send with no listener must leave stored payloads unchanged and the
		// worker still able to run the next job.
		core.sendRecorder(extraInfo, option, refused(RecorderType._FEEDBACK_AUTO), null);
		drainWorker();
		assertTrue(server.contents().entrySet().containsAll(stored.entrySet()));
	}

	@Test
	public void crashUploadsCrashFileAndDeletesIt() throws Exception {
		File crash = new File(app.getFilesDir(), "crash.txt");
		Files.write(crash.toPath(), "FATAL EXCEPTION: main".getBytes(StandardCharsets.UTF_8));
		// The crash file's text follows the log_content marker; no begin callback is heard, only
		// the success.
		core.sendRecorder(extraInfo, option, builder(RecorderType._CRASH, RecorderLogType.CRASH_REPORT_DEFAULT)
				.setCrashFile(crash).build(), listener);
		String content = awaitContent();

		String id = heard.get(0).split(" ")[1];
		assertEquals(List.of("success " + id + " 127.0.0.1"), heard);
		assertTrue(content.startsWith("_BIZTYPE_CRASH&=naja=&" + id + "&=naja=&log_content&=naja=&FATAL EXCEPTION: main"
				+ extraInfo + Constants.SEPARATOR_LOGCAT_START + LOG + Constants.SEPARATOR_LOGCAT_END
				+ Constants.SEPARATOR_TRACE_START + Device.TRACE));
		// The crash file is deleted after a successful upload.
		assertFalse(crash.exists());
	}

	@Test
	public void crashUploadOfBufferOnlyLeavesLogFileOut() throws Exception {
		// With upload-only-buffer stored, the log file is left out and a notice takes its place.
		LogRecordSetting.setUploadOnlyBuffer(app, true);
		File crash = new File(app.getFilesDir(), "crash.txt");
		Files.write(crash.toPath(), "FATAL EXCEPTION: main".getBytes(StandardCharsets.UTF_8));
		core.sendRecorder(extraInfo, option, builder(RecorderType._CRASH, RecorderLogType.CRASH_REPORT_DEFAULT)
				.setCrashFile(crash).build(), listener);
		String content = awaitContent();
		assertFalse(content.contains(LOG));
		assertTrue(content.contains("isUploadOnlyBuffer is true ,so not send logcat"));
	}

	@Test
	public void crashWithoutFileContentSendsNothing() throws Exception {
		File empty = new File(app.getFilesDir(), "empty.txt");
		empty.createNewFile();
		// A null, missing or empty crash file sends nothing and tells the listener nothing, so
		// drainWorker adds only its own payload.
		for (File file : new File[] { null, new File(app.getFilesDir(), "missing.txt"), empty }) {
			core.sendRecorder(extraInfo, option, builder(RecorderType._CRASH, RecorderLogType.CRASH_REPORT_DEFAULT)
					.setCrashFile(file).build(), listener);
		}
		assertTrue(heard.isEmpty());
		int stored = server.contents().size();
		drainWorker();
		assertEquals(stored + 1, server.contents().size());
	}

	@Test
	public void errorIsSentWithinTheDailyLimits() throws Exception {
		send(RecorderType._ERROR, RecorderLogType.CRASH_REPORT_DEFAULT);
		String content = awaitContent();
		assertTrue(content.startsWith("_BIZTYPE_ERROR&=naja=&"));
		assertTrue(content.contains(LOG));
		LogRecordPreference preference = LogRecordPreference.getInstance(app);
		// An error send raises the stored count to 1 and stamps today's date.
		assertEquals(1, preference.getValue(Constants.KEY_LOGCAT_ERROR_SENDNUM, 0));
		assertEquals(StringUtils.getDate(null), preference.getValue(Constants.KEY_LOGCAT_ERROR_DATE, ""));

		heard.clear();
		// A second error right after is not sent and the count stays 1.
		send(RecorderType._ERROR, RecorderLogType.CRASH_REPORT_DEFAULT);
		drainWorker();
		assertEquals(1, preference.getValue(Constants.KEY_LOGCAT_ERROR_SENDNUM, 0));
	}

	@Test
	public void errorLimitsAndMacSampling() throws Exception {
		LogRecordPreference preference = LogRecordPreference.getInstance(app);
		int stored = server.contents().size();

		// A count of 5, a previous send 60 s ago and sampling "0,2" each hold the error back, so
		// only the three drain payloads are stored.
		preference.setValue(Constants.KEY_LOGCAT_ERROR_SENDNUM, 5);
		send(RecorderType._ERROR, RecorderLogType.CRASH_REPORT_DEFAULT);
		drainWorker();

		preference.setValue(Constants.KEY_LOGCAT_ERROR_SENDNUM, 1);
		preference.setValue(Constants.KEY_LOGCAT_ERROR_PRETIME, System.currentTimeMillis() - 60000);
		send(RecorderType._ERROR, RecorderLogType.CRASH_REPORT_DEFAULT);
		drainWorker();

		preference.setValue(Constants.KEY_LOGCAT_ERROR_PRETIME, 0L);
		JsonParseUtils.sMacSampling = "0,2";
		send(RecorderType._ERROR, RecorderLogType.CRASH_REPORT_DEFAULT);
		drainWorker();
		assertEquals(stored + 3, server.contents().size());

		// A stored date other than today restarts the count, so with sampling "1" the error goes
		// and the count is 1 with today's date.
		JsonParseUtils.sMacSampling = "1";
		preference.setValue(Constants.KEY_LOGCAT_ERROR_SENDNUM, 5);
		preference.setValue(Constants.KEY_LOGCAT_ERROR_DATE, "2000-01-01");
		send(RecorderType._ERROR, RecorderLogType.CRASH_REPORT_DEFAULT);
		assertTrue(awaitContent().startsWith("_BIZTYPE_ERROR"));
		assertEquals(1, preference.getValue(Constants.KEY_LOGCAT_ERROR_SENDNUM, 0));
		assertEquals(StringUtils.getDate(null), preference.getValue(Constants.KEY_LOGCAT_ERROR_DATE, ""));
	}

	@Test
	public void automaticUploadCarriesCdnInfoLogAndTrace() {
		send(RecorderType._FEEDBACK_AUTO, RecorderLogType.LOGRECORD_REPORT_AUTO);
		String content = awaitContent();

		assertTrue(content.startsWith("_BIZTYPE_FEEDBACK_AUTO&=naja=&"));
		// Even without a CDNINFO entry in the map, the automatic payload carries a CDNINFO line
		// built from the CDN server that Device.prepare sets.
		assertTrue(content.contains("CDNINFO: cdn / for 127.0.0.1\n"));
		assertTrue(content.contains(Constants.SEPARATOR_LOGCAT_START + LOG));
		assertTrue(content.endsWith(Constants.SEPARATOR_TRACE_START + Device.TRACE + Constants.SEPARATOR_TRACE_END));
	}

	@Test
	public void senderFeedbackSharesTheTrackerFlag() {
		Recorder recorder = builder(RecorderType._FEEDBACK, RecorderLogType.LOGRECORD_MANUAL_FEEDBACK).build();
		// Direct sendFeedback calls and the core's automatic upload use one in-flight flag.
		LogRecordSender.getInstance().sendFeedback(extraInfo, option, recorder.getFeedback(), listener);
		send(RecorderType._FEEDBACK_AUTO, RecorderLogType.LOGRECORD_REPORT_AUTO);
		LogRecordSender.getInstance().sendFeedback(extraInfo, option, recorder.getFeedback(), listener);
		String content = awaitContent();

		// Only the first direct feedback begins; the later one is told notComplete, and three
		// callbacks are heard by the time the first succeeds.
		assertEquals("begin", heard.get(0));
		assertEquals("notComplete", heard.get(1));
		assertEquals(3, heard.size());
		assertTrue(content.contains("&=fb=&speed_test&=fb=&" + extraInfo + Constants.SEPARATOR_LOGCAT_START + LOG));

		// After each drain the flag is free again, so a direct feedback and then an error both go.
		drainWorker();
		LogRecordSender.getInstance().sendFeedback(extraInfo, option, recorder.getFeedback(), listener);
		assertTrue(awaitContent().contains(LOG));
		drainWorker();
		send(RecorderType._ERROR, RecorderLogType.CRASH_REPORT_DEFAULT);
		assertTrue(awaitContent().startsWith("_BIZTYPE_ERROR"));
	}

	@Test
	public void mapsDecideWhatThePayloadCarries() {
		Map<String, Object> extraMap = new HashMap<>();
		extraMap.put("CDNINFO", "cdn");
		extraMap.put("APKINFO", "apk 5.1");
		// A new map adds or replaces entries while TVAPIRECORD and CLOG keep their earlier values,
		// and the payload lists them in a fixed order.
		extraInfo.parseUploadExtraInfoMap(extraMap);
		Map<String, Object> optionMap = new HashMap<>();
		// With trace uploads turned off the trace section is left out.
		optionMap.put("ISUPLOADTRACE", false);
		option.parseUploadOptionMap(optionMap);

		send(RecorderType._FEEDBACK_AUTO, RecorderLogType.LOGRECORD_REPORT_AUTO);
		String content = awaitContent();
		assertTrue(content.contains("TVAPIRECORD: ASDASD\nAPKINFO: apk 5.1\nCDNINFO: cdn\nCLOG: Clog\n"));
		assertFalse(content.contains(Constants.SEPARATOR_TRACE_START));
	}

	@Test
	public void formFailuresGiveInternalCodeAndText() throws Exception {
		// Each form failure gives the internal exception code, with text naming the case: a null
		// form, an empty body, a body that is not JSON, a success code without an id, and a
		// refused connection.
		assertFailure(Constants.MSG_UPLOAD_FROM_NULL, FeedbackSender.getInstance().sendFeedbackForm(null));
		HttpServer answers = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		String[] answer = new String[1];
		answers.createContext("/", exchange -> {
			byte[] bytes = answer[0].getBytes(StandardCharsets.UTF_8);
			// A length of -1 tells HttpServer to send no body, for the empty-answer case.
			exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		answers.start();
		try {
			FeedbackSender.URL_FEEDBACK_S = "http://127.0.0.1:" + answers.getAddress().getPort() + "/";
			Recorder recorder = builder(RecorderType._FEEDBACK, RecorderLogType.LOGRECORD_MANUAL_FEEDBACK).build();
			answer[0] = "";
			assertFailure(Constants.MSG_UPLOAD_RESPONSE_NULL, sendForm(recorder));
			answer[0] = "not json";
			assertFailure(Constants.MSG_UPLOAD_RESPONSE_JSONEXCEPTION, sendForm(recorder));
			answer[0] = "{\"code\":\"A00000\",\"data\":{}}";
			assertFailure(Constants.MSG_UPLOAD_RESPONSE_SUCCESS_WITHOUT_ID, sendForm(recorder));
		} finally {
			answers.stop(0);
		}
		// Nothing listens on port 1 of the loopback address, so the connection fails.
		FeedbackSender.URL_FEEDBACK_S = "http://127.0.0.1:1/";
		assertFailure(Constants.MSG_UPLOAD_RESPONSE_ERROR_INFO, sendForm(builder(RecorderType._FEEDBACK,
				RecorderLogType.LOGRECORD_MANUAL_FEEDBACK).build()));
	}

	private static ResponseEntity sendForm(Recorder recorder) {
		return FeedbackSender.getInstance().sendFeedbackForm(FeedbackSender.getInstance().getForm(recorder.getFeedback()));
	}

	private static void assertFailure(String info, ResponseEntity entity) {
		assertEquals(Constants.MSG_UPLOAD_RESPONSE_INTERNAL_EXCEPTION_CODE, entity.getCode());
		assertEquals(info, entity.getInfo());
	}
}
