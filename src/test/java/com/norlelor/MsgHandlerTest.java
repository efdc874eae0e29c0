/*
 * Checks the message handler that pairs pushed scene messages with host status events to start
 * automatic uploads. A push is JSON with a scene, an upload count and an extraInfo string holding
 * version rules and an optional sendtime, which becomes the push id. A later status whose module
 * and state match the scene queues an upload that runs about one second later on the main looper.
 * recordingCore only collects the recorders it is handed, and one test uses a real UploadCore
 * against the feedback server. setHostConfig sets the host's app version, which the version rules
 * compare against.
 */
package com.norlelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norlelor.report.core.upload.IFeedbackResultListener;
import com.norlelor.report.core.upload.IUploadCore;
import com.norlelor.report.core.upload.config.GlobalConfig;
import com.norlelor.report.core.upload.config.LogRecordConfigUtils;
import com.norlelor.report.core.upload.config.UploadExtraInfo;
import com.norlelor.report.core.upload.config.UploadOption;
import com.norlelor.report.core.upload.recorder.Recorder;
import com.norlelor.report.msghandler.IMsgHandlerCore;
import com.norlelor.report.msghandler.MsgHanderEnum.HOSTMODULE;
import com.norlelor.report.msghandler.MsgHanderEnum.HOSTSTATUS;
import com.norlelor.report.sdk.LogRecordFeature;
import com.norlelor.report.sdk.core.upload.UploadCore;
import com.norlelor.report.sdk.scene.DefaultMsgHandlerListener;
import com.norlelor.report.sdk.scene.SceneExecutor;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class MsgHandlerTest extends LogRecordCase {
	private final List<Recorder> sent = new ArrayList<>();
	private LogRecordFeature feature;

	/** Counts the automatic uploads that the handler asks for. */
	private final IUploadCore recordingCore = new IUploadCore() {
		public void init(android.content.Context context, String appName) {
		}

		public void sendRecorder(UploadExtraInfo extraInfo, UploadOption option, Recorder recorder,
				IFeedbackResultListener listener) {
			sent.add(recorder);
		}
	};

	@Before
	public void setHostConfig() {
		LogRecordConfigUtils.setGlobalConfig(new GlobalConfig("5.2.0", "model", "uuid", "record"));
		// The feature is taken from a freshly initialised plug-in under feature id 10.
		feature = (LogRecordFeature) Device.loadPlugin().getFeatures(10).get(0);
	}

	private static String message(String scene, String count, String extraInfo) {
		// extraInfo is a JSON string nested inside the message, so its quotes are escaped.
		return "{\"type\":\"1\",\"scene\":\"" + scene + "\",\"time\":\"1000\",\"count\":\"" + count
				+ "\",\"extraInfo\":\"" + extraInfo.replace("\"", "\\\"") + "\"}";
	}

	/**
	 * Clears the record, sends one push and one status, then idles a second so any queued upload
	 * runs.
	 */
	private int uploadsAfter(IMsgHandlerCore core, String message, HOSTMODULE module, HOSTSTATUS status) {
		sent.clear();
		core.sendPushMessage(message);
		core.sendHostStatus(module, status);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return sent.size();
	}

	@Test
	public void pushedSceneRunsAutomaticUploadWithPushId() {
		UploadCore uploadCore = new UploadCore();
		uploadCore.init(app, "com.norlelor");
		IMsgHandlerCore core = feature.getMsgHandlerCore(uploadCore, null);
		// minVersion 5.1 is below the host's app version, and sendtime supplies the push id.
		core.sendPushMessage(message("1", "2", "{\"minVersion\":\"5.1\",\"sendtime\":\"1700000000\"}"));
		int stored = server.contents().size();

		core.sendHostStatus(HOSTMODULE.PLAYER, HOSTSTATUS.START);
		// At 999 ms nothing new is stored; the next millisecond releases the upload, which then
		// runs on the upload worker.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
		assertEquals(stored, server.contents().size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		Device.await("automatic upload", () -> server.contents().size() == stored + 1);
		String content = server.contents().values().stream().reduce((a, b) -> b).get();
		// The payload starts with the automatic-feedback prefix and carries the push id and the
		// global config fields.
		assertTrue(content.startsWith("_BIZTYPE_FEEDBACK_AUTO&=naja=&"));
		assertTrue(content.contains("EXTRAINFO: messagePushid: 1700000000\n"));
		assertTrue(content.contains("appVersion: 5.2.0, androidModel: model, uuid: uuid, record: record"));
	}

	@Test
	public void sceneModuleStatusAndCountDecide() {
		IMsgHandlerCore core = feature.getMsgHandlerCore(recordingCore, null);
		String minVersion = "{\"minVersion\":\"5.1\"}";

		// Scene 1 answers only PLAYER with START: EPG or END gives none, and neither scene -1 nor
		// a non-numeric scene uploads.
		assertEquals(0, uploadsAfter(core, message("1", "2", minVersion), HOSTMODULE.EPG, HOSTSTATUS.START));
		assertEquals(0, uploadsAfter(core, message("1", "2", minVersion), HOSTMODULE.PLAYER, HOSTSTATUS.END));
		assertEquals(0, uploadsAfter(core, message("-1", "2", minVersion), HOSTMODULE.PLAYER, HOSTSTATUS.START));
		// Scene 6 pairs with BROADCAST SUCCESS and scene 8 with OPENAPI START.
		assertEquals(1, uploadsAfter(core, message("6", "2", minVersion), HOSTMODULE.BROADCAST, HOSTSTATUS.SUCCESS));
		assertEquals(1, uploadsAfter(core, message("8", "2", minVersion), HOSTMODULE.OPENAPI, HOSTSTATUS.START));
		assertEquals(0, uploadsAfter(core, message("x", "2", minVersion), HOSTMODULE.PLAYER, HOSTSTATUS.START));

		// Scene 0 with APP START uploads once; with count 2, three more statuses add only one
		// more, so two in all.
		assertEquals(1, uploadsAfter(core, message("0", "2", minVersion), HOSTMODULE.APP, HOSTSTATUS.START));
		for (int i = 0; i < 3; i++) {
			core.sendHostStatus(HOSTMODULE.APP, HOSTSTATUS.START);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(2, sent.size());
		// Without sendtime the push id field holds a fixed notice text.
		assertEquals("messagePushid is empty", sent.get(0).getFeedback().getFields().get("messagePushId"));
	}

	@Test
	public void versionRulesDecide() {
		IMsgHandlerCore core = feature.getMsgHandlerCore(recordingCore, null);

		// targetVersion must equal the host version exactly, so 5.2 fails; minVersion 5.10 is
		// compared by segment, 10 above 2, so the host is too old.
		assertEquals(1, uploadsAfter(core, message("1", "1", "{\"targetVersion\":\"5.2.0\"}"), HOSTMODULE.PLAYER, HOSTSTATUS.START));
		assertEquals(0, uploadsAfter(core, message("1", "1", "{\"targetVersion\":\"5.2\"}"), HOSTMODULE.PLAYER, HOSTSTATUS.START));
		assertEquals(0, uploadsAfter(core, message("1", "1", "{\"minVersion\":\"5.10\"}"), HOSTMODULE.PLAYER, HOSTSTATUS.START));
		// Neither a message with only sendtime nor text that is not JSON uploads anything.
		assertEquals(0, uploadsAfter(core, message("1", "1", "{\"sendtime\":\"1\"}"), HOSTMODULE.PLAYER, HOSTSTATUS.START));
		assertEquals(0, uploadsAfter(core, "not json", HOSTMODULE.PLAYER, HOSTSTATUS.START));
	}

	@Test
	public void compareVersionComparesNumericSegments() {
		SceneExecutor executor = new SceneExecutor(HOSTMODULE.APP, HOSTSTATUS.START);
		// Segments compare as numbers: 10 beats 9 in 3.10.2 against 3.9, and 3.9.9 is lower than
		// 3.10.
		assertTrue(executor.compareVersion("3.10.2", "3.9"));
		// 3.1 against 3.1.5 gives false, so the extra segment counts in favour of the longer
		// version.
		assertFalse(executor.compareVersion("3.1", "3.1.5"));
		assertTrue(executor.compareVersion("4.0", "3.9.9"));
		assertFalse(executor.compareVersion("3.9.9", "3.10"));
	}

	@Test
	public void sceneNineRunsNetworkDiagnosis() {
		IMsgHandlerCore core = feature.getMsgHandlerCore(recordingCore, new DefaultMsgHandlerListener(app));

		// Scene 9 uploads nothing and hands the work to the listener, which shows a toast.
		assertEquals(0, uploadsAfter(core, message("9", "1", "{\"minVersion\":\"1\"}"), HOSTMODULE.APP, HOSTSTATUS.START));
		assertEquals("网络诊断推送", ShadowToast.getTextOfLatestToast());
		int shown = ShadowToast.shownToastCount();
		// A second status shows no further toast, so with count 1 the scene runs only once.
		core.sendHostStatus(HOSTMODULE.APP, HOSTSTATUS.START);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown, ShadowToast.shownToastCount());
	}
}
