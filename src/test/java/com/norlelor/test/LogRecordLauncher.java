package com.norlelor.test;

import android.app.Application;

import com.norlelor.Device;
import com.norlelor.report.sdk.config.Constants;
import com.norlelor.report.sdk.core.log.LogCore;
import com.norlelor.sdk.plugin.IFeature;
import com.norlelor.stub.FeedbackServer;
import com.norlelor.video.plugin.PluginProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;
import java.util.stream.Stream;

/**
 * The start, run by name and not part of the test suite: plays the host and the device, loads the
 * plug-in, opens TestActivity, presses the buttons named in -Dpress (comma-separated view ids;
 * "menu" is five quick MENU releases) and prints what came back.
 */
@RunWith(RobolectricTestRunner.class)
public class LogRecordLauncher {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		FeedbackServer server = Device.prepare(app);
		PluginProvider provider = Device.loadPlugin();
		System.out.println("plug-in " + provider.getId() + " (" + provider.getName() + ") " + provider.getVersionName());
		for (IFeature feature : provider.getFeatures(10)) {
			System.out.println("feature 10: " + feature.getClass().getName());
		}

		TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
		System.out.println("TestActivity open; toast: " + ShadowToast.getTextOfLatestToast());
		for (String name : System.getProperty("press", "").split(",")) {
			long costs = costLogs();
			long said = senderLog().count();
			if (name.equals("menu")) {
				TestActivityTest.pressMenu(activity);
			} else if (!name.isEmpty()) {
				activity.findViewById(app.getResources().getIdentifier(name, "id", app.getPackageName())).performClick();
			}
			if (name.equals("sendCrash") || name.equals("sendFeedback")) {
				Device.await(name, () -> costLogs() > costs);
			} else if (name.equals("sendError")) {
				// The sender logs " Tacker SUCCESS" or " Tacker FAIL" once the upload ends and its flag
				// is free, or why it refused the report.
				Device.await(name, () -> senderLog().skip(said).anyMatch(m -> m.contains("Tacker ") || isRefusal(m)));
			}
			Device.await(name, () -> true);
			System.out.println("pressed " + name + "; toast: " + ShadowToast.getTextOfLatestToast());
			senderLog().skip(said).filter(LogRecordLauncher::isRefusal).forEach(System.out::println);
		}

		new LogCore().snapShot();
		String log = Device.read(new File(Constants.MMAP_LOG_PATH));
		System.out.println("== log file " + Constants.MMAP_LOG_PATH + ":\n" + clip(log));
		System.out.println("== TestActivity's log");
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LogRecord/TestActivity ")) {
			System.out.println(clip(item.msg));
		}
		for (Map.Entry<String, String> content : server.contents().entrySet()) {
			System.out.println("== stored by the feedback server under " + content.getKey() + ":\n" + clip(content.getValue()));
		}
	}

	/** Long texts are shown by their start and end. */
	private static String clip(String text) {
		return text.length() <= 1200 ? text : text.substring(0, 600) + "\n[… " + (text.length() - 1200)
				+ " characters …]\n" + text.substring(text.length() - 600);
	}

	private static Stream<String> senderLog() {
		return ShadowLog.getLogsForTag("LogRecordSender").stream().map(i -> i.msg);
	}

	private static boolean isRefusal(String message) {
		return message.contains("send Tracker") || message.contains("lastsendNotComplete");
	}

	private static long costLogs() {
		return ShadowLog.getLogsForTag("LogRecord/TestActivity ").stream().filter(i -> i.msg.startsWith("cost time")).count();
	}
}
