package com.norlelor;

import android.app.Application;

import com.norlelor.report.sdk.config.Constants;
import com.norlelor.report.sdk.config.LogRecordSetting;
import com.norlelor.report.sdk.core.log.LogCore;
import com.norlelor.report.sdk.core.upload.LogRecordSender;
import com.norlelor.report.sdk.helper.JsonParseUtils;
import com.norlelor.stub.FeedbackServer;
import com.norlelor.video.log.XLog;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * One Robolectric configuration for every test, so that libxlog.so loads once. Each test starts
 * from a prepared device and a loaded plug-in, with the module's shared state at its defaults.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LogRecordCase {
	protected Application app;
	protected FeedbackServer server;
	private final List<LogCore> mCores = new ArrayList<>();

	@Before
	public void prepareDevice() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = Device.prepare(app);
		Device.loadPlugin();
		XLog.release();
		Constants.MMAP_LOG_PATH = "/sdcard/galalog.txt";
		Constants.MMPA_LAST_RENAMED_TEMP_LOG_PATH = "";
		LogRecordSetting.getInstance().setContext(app);
		JsonParseUtils.parseJson("{}", app);
		LogRecordSender.getInstance().init(app);
		LogRecordSender.getInstance().resetFeedbackSenderValue();
		LogRecordSender.getInstance().resetTrackerSenderValue();
	}

	/** A LogCore whose reader is stopped when the test ends. */
	protected LogCore newLogCore() {
		LogCore core = new LogCore();
		mCores.add(core);
		return core;
	}

	@After
	public void releaseCores() {
		for (LogCore core : mCores) {
			core.release();
		}
	}
}
