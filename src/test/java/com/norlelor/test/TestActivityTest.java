/*
 * Runs TestActivity under Robolectric and checks what its buttons and the MENU key do, using the
 * copied log file, the messages logged under TAG, the feedback server's stored contents and the
 * toasts shown. The steps depend on each other: sendCrash and sendFeedback fill the log that
 * saveFile then copies, sendLogResult removes that copy while recording goes on, sendError adds
 * one stored report, and two MENU presses start and then stop recording.
 */
package com.norlelor.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.Button;

import com.norlelor.Device;
import com.norlelor.LogRecordCase;
import com.norlelor.report.R;
import com.norlelor.report.sdk.config.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class TestActivityTest extends LogRecordCase {
	private static final String TAG = "LogRecord/TestActivity ";

	/**
	 * Waits 600 ms before the five key-up events, so back-to-back calls are at least that far
	 * apart; LogRecordLauncher reuses it for "menu".
	 */
	static void pressMenu(TestActivity activity) throws InterruptedException {
		Thread.sleep(600);
		for (int i = 0; i < 5; i++) {
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		}
	}

	/**
	 * Counts every earlier match under TAG too, so a check for 2 holds once two entries exist in
	 * total.
	 */
	private static boolean logged(String start, int times) {
		return ShadowLog.getLogsForTag(TAG).stream().filter(item -> item.msg.startsWith(start)).count() >= times;
	}

	@Test
	public void buttonsDriveTheCores() throws Exception {
		TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
		int[] ids = { R.id.sendCrash, R.id.sendFeedback, R.id.sendLogResult, R.id.sendError, R.id.saveFile };
		String[] words = { "sendCrash", "sendFeedback", "sendLogResult", "sendError", "saveFile" };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(words[i], ((Button) activity.findViewById(ids[i])).getText().toString());
		}
		File log = new File(activity.getFilesDir(), "galalog.txt");
		// The click sits inside the condition, so each time Device.await evaluates it the file is
		// saved anew before it is read.
		Device.await("device log copied", () -> {
			activity.findViewById(R.id.saveFile).performClick();
			return Device.read(log).contains(Device.BUFFER_LINES);
		});

		activity.findViewById(R.id.sendCrash).performClick();
		activity.findViewById(R.id.sendFeedback).performClick();
		// Two entries are needed, one from sendCrash and one from sendFeedback.
		Device.await("1,000,000 entries written twice", () -> logged("cost time  = ", 2));
		activity.findViewById(R.id.saveFile).performClick();
		assertTrue(Device.read(log).contains("的卡是的斯蒂芬斯蒂芬asd啊实打实的啊实打实的"));

		activity.findViewById(R.id.sendLogResult).performClick();
		assertTrue(logged("line = ", 1));
		assertTrue(!log.exists());
		Device.appendBuffer("01-01 00:00:04.000 1 1 I App: after sendLogResult\n");
		Device.await("recording goes on", () -> {
			activity.findViewById(R.id.saveFile).performClick();
			return Device.read(log).contains("after sendLogResult");
		});

		// The count is taken before the click so that the wait asks for exactly one new stored
		// report.
		int stored = server.contents().size();
		activity.findViewById(R.id.sendError).performClick();
		Device.await("error report stored", () -> server.contents().size() == stored + 1);
		assertTrue(server.contents().values().stream().anyMatch(c -> c.startsWith("_BIZTYPE_ERROR")
				&& c.contains("CDNINFO: cdn\n")));

		pressMenu(activity);
		Device.await("recording started", () -> ShadowToast.showedToast(Constants.MSG_STARTRECORD_SUCCESS));
		// The second press reverses the first, so the same call stops recording.
		pressMenu(activity);
		Device.await("recording stopped", () -> ShadowToast.showedToast(Constants.MSG_STOPRECORD_SUCCESS));
		Device.await("reader ended", () -> Device.readers() == 0);
	}
}
