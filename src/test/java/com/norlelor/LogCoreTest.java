/*
 * Exercises LogCore, which writes level-tagged entries to galalog.txt in the app's files directory
 * and copies the device log buffer into that file through a logcat reader child process. Tests
 * build cores through newLogCore so that each one is released when the test ends. Work that
 * LogCore posts, such as toasts and reader results, only runs while Device.await idles the main
 * looper, so every check of that work waits through it. The last two tests cover FileHelper's
 * size-limited reads that getLog and uploads depend on.
 */
package com.norlelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;

import com.norlelor.report.sdk.config.Constants;
import com.norlelor.report.sdk.core.log.DefaultLogCatListener;
import com.norlelor.report.sdk.core.log.LogCore;
import com.norlelor.report.sdk.helper.FileHelper;
import com.norlelor.report.sdk.helper.JsonParseUtils;
import com.norlelor.video.log.XLog;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

public class LogCoreTest extends LogRecordCase {

	/**
	 * The second argument true marks the main process, and DefaultLogCatListener shows the toasts
	 * the tests wait for; init only succeeds with enough free space, which Device.prepare
	 * provides.
	 */
	private LogCore initCore() {
		LogCore core = newLogCore();
		assertTrue(core.init(app, true, new DefaultLogCatListener(app), false, false));
		return core;
	}

	private File logFile() {
		return new File(app.getFilesDir(), "galalog.txt");
	}

	/**
	 * snapShot runs on a fresh, uninitialised core yet makes entries written by another core
	 * visible in the file, so what it flushes is not tied to the instance.
	 */
	private String syncedLog() {
		newLogCore().snapShot();
		return Device.read(logFile());
	}

	@Test
	public void initOpensLogAndKeepsLeftoverTemp() throws Exception {
		// A temp file left from an earlier run must survive init under the lasttemp name, whose
		// path init records for a later manual feedback upload.
		File temp = new File(app.getFilesDir(), "galalog.txt.temp");
		Files.write(temp.toPath(), "previous run".getBytes(StandardCharsets.UTF_8));

		initCore();
		// The success toast is posted to the main looper, so the file checks wait until init's
		// posted work has run.
		Device.await("init toast", () -> Constants.MSG_INIT_SUCCESS.equals(ShadowToast.getTextOfLatestToast()));

		File lastTemp = new File(app.getFilesDir(), "galalog.txt.lasttemp");
		assertEquals(lastTemp.getAbsolutePath(), Constants.MMPA_LAST_RENAMED_TEMP_LOG_PATH);
		assertEquals("previous run", Device.read(lastTemp));
		assertFalse(temp.exists());
		assertEquals(logFile().getAbsolutePath(), Constants.MMAP_LOG_PATH);
		assertTrue(logFile().exists());
	}

	@Test
	public void initNeedsOneHundredMebibytesFree() {
		// 25599 blocks of 4096 bytes is 104853504 bytes, 4096 short of the 104857600 that init
		// requires, so it fails.
		Device.setFreeBlocks(Device.ENOUGH_BLOCKS - 1);
		assertFalse(newLogCore().init(app, true, new DefaultLogCatListener(app), false, false));
		// A condition that holds at once still idles the looper once, so a toast posted on failure
		// would be shown before the null check.
		Device.await("looper", () -> true);
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		// A failed init leaves the path at the default that LogRecordCase sets.
		assertEquals("/sdcard/galalog.txt", Constants.MMAP_LOG_PATH);

		Device.setFreeBlocks(Device.ENOUGH_BLOCKS);
		// With enough space init succeeds even with a null listener.
		assertTrue(newLogCore().init(app, true, null, false, false));
	}

	@Test
	public void recordingCopiesDeviceLogUntilStopped() throws Exception {
		LogCore core = initCore();
		// onStartCommand starts recording just as startRecord does, so the buffer lines reach the
		// file.
		core.onStartCommand();
		Device.await("device log in the file", () -> syncedLog().contains(Device.BUFFER_LINES));

		assertTrue(core.stopRecord());
		// A stop is complete only after the pass writes its end line, the reader child has exited
		// and the stop toast is posted, checked in that order.
		Device.await("reader ended", () -> syncedLog().contains("logrecord ended"));
		Device.await("reader process ended", () -> Device.readers() == 0);
		Device.await("stop toast", () -> Constants.MSG_STOPRECORD_SUCCESS.equals(ShadowToast.getTextOfLatestToast()));

		// The line appended after the restart shows that the new reader copies output written
		// after the old one stopped.
		assertTrue(core.startRecord());
		Device.appendBuffer("01-01 00:00:01.000 1 1 I Boot: after restart\n");
		Device.await("new line copied", () -> syncedLog().contains("after restart"));
		Device.await("start toast", () -> Constants.MSG_STARTRECORD_SUCCESS.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void stopRightAfterStartEndsThePass() throws Exception {
		// Stopping before the reader has copied anything must still end the pass and its child
		// process.
		LogCore core = initCore();
		assertTrue(core.startRecord());
		assertTrue(core.stopRecord());
		Device.await("reader ended", () -> syncedLog().contains("logrecord ended"));
		Device.await("reader process ended", () -> Device.readers() == 0);
	}

	@Test
	public void hourlyRestartReadsOffTheMainThread() throws Exception {
		initCore().startRecord();
		// Each poll kills the running readers; once the core has spent its retries it writes
		// LOGCAT_PROCESS_EXIST_UNUSUAL immediately before the end line.
		Device.await("reader retries spent", () -> {
			Device.endReaders();
			return syncedLog().endsWith(Constants.LOGCAT_PROCESS_EXIST_UNUSUAL + "logrecord ended");
		});

		// Ends a reader that blocks the main looper, so that the failure shows instead of a hang.
		Thread watchdog = new Thread(() -> {
			try {
				Thread.sleep(3000);
				Device.endReaders();
			} catch (InterruptedException e) {
			}
		});
		watchdog.start();
		// Advancing the looper clock by an hour runs the core's scheduled restart.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
		// Stops the watchdog so it cannot kill the new reader that the next line counts.
		watchdog.interrupt();
		// Exactly one reader must be alive after the hour, which fails if the watchdog had to kill
		// a reader that blocked the looper.
		Device.await("hourly reader running", () -> Device.readers() == 1);
	}

	@Test
	public void startAndStopFailBeforeInit() {
		// Before init, start, stop and release all report false.
		LogCore core = newLogCore();
		assertFalse(core.startRecord());
		assertFalse(core.stopRecord());
		assertFalse(core.release());
	}

	@Test
	public void getLogHandsBackTheFileOnceThenTheBuffer() throws Exception {
		LogCore core = initCore();
		core.I("Tag", "first entry");

		// The first getLog(-1) returns the whole log file and deletes it.
		String log = core.getLog(-1);
		assertTrue(log, log.endsWith(" I Tag: first entry\n"));
		assertFalse(logFile().exists());

		// With the file gone, getLog falls back to the device buffer that logcat prints.
		assertEquals(Device.BUFFER_LINES, core.getLog(-1));
		// A positive size keeps the tail: the last 9 characters of "device log line two\n" are
		// "line two\n", from getLog and getLogFromLogcatBuffer alike.
		assertEquals("line two\n", core.getLog(9));
		assertEquals("line two\n", core.getLogFromLogcatBuffer(9));

		// A new entry recreates the file, and an XLog entry lands in the same file with both of
		// its id fields equal to the JVM's pid.
		core.I("Tag", "second entry");
		XLog.i("Tag", "own entry");
		long pid = ProcessHandle.current().pid();
		log = core.getLog(-1);
		assertTrue(log, log.matches("[^\n]* I Tag: second entry\n[^\n]* " + pid + " " + pid + " I Tag: own entry\n"));
	}

	@Test
	public void levelShortcutsWriteOneLineEach() throws Exception {
		LogCore core = initCore();
		core.V("T", "v");
		core.D("T", "d");
		core.I("T", "i");
		core.W("T", "w");
		core.E("T", "e", new IllegalStateException("boom"));
		core.A("T", "a");

		// Each shortcut writes one line with its own level letter, and E writes the throwable's
		// trace on the lines after it, so lines[5] holds the exception's first line.
		String[] lines = syncedLog().split("\n");
		assertTrue(lines[0].endsWith(" V T: v"));
		assertTrue(lines[1].endsWith(" D T: d"));
		assertTrue(lines[2].endsWith(" I T: i"));
		assertTrue(lines[3].endsWith(" W T: w"));
		assertTrue(lines[4].endsWith(" E T: e"));
		assertEquals("java.lang.IllegalStateException: boom", lines[5]);
		// The A entry follows the multi-line trace, so it is checked at the end of the trimmed
		// text instead of by index.
		assertTrue(syncedLog().trim().endsWith(" A T: a"));

		XLog.e("T", "x", new IllegalStateException("xlog boom"));
		assertTrue(syncedLog().contains(" E T: x\njava.lang.IllegalStateException: xlog boom\n"));
	}

	@Test
	public void addToLogcatGoesToAndroidLog() throws Exception {
		LogCore core = newLogCore();
		// The fourth flag true sends entries to Android's log instead of the file: the file stays
		// empty, W maps to WARN and the message gains a trailing newline.
		core.init(app, true, null, true, false);
		core.W("LogcatTag", "to logcat");

		assertEquals("", syncedLog());
		ShadowLog.LogItem item = ShadowLog.getLogsForTag("LogcatTag").get(0);
		assertEquals(Log.WARN, item.type);
		assertEquals("to logcat\n", item.msg);
	}

	@Test
	public void configIsIgnoredBeforeInit() {
		// Before init the config is ignored, so the flag keeps the false it got from
		// parseJson("{}") in LogRecordCase.
		newLogCore().setJSCongfig("{\"logrecord_upload_only_buffer\":true}");
		assertFalse(JsonParseUtils.isUploadOnlyBuffer());
	}

	@Test
	public void configSetsSizesAndUploadOnlyBuffer() throws Exception {
		LogCore core = initCore();
		// The record maxsize cuts getLog's result to 5 characters although the entry line is
		// longer.
		core.setJSCongfig("{\"logcat_upload_record_maxsize\":5}");
		core.I("T", "0123456789");
		assertEquals(5, core.getLog(-1).length());

		core.init(app, true, null, false, false);
		// With upload-only-buffer set, entries are no longer written to the file.
		core.setJSCongfig("{\"logrecord_upload_only_buffer\":true}");
		core.I("T", "dropped");
		assertEquals("", syncedLog());

		// A config that lacks the upload-only key sets it back to false, while the tracker and
		// sampling keys land in JsonParseUtils' static fields.
		core.setJSCongfig("{\"tracker_maxsize\":2,\"tracker_intervaltime\":9,\"mac_sampling\":\"1,3\"}");
		assertFalse(JsonParseUtils.isUploadOnlyBuffer());
		assertEquals(2, JsonParseUtils.sTrackerMaxSize);
		assertEquals(9, JsonParseUtils.sIntervalTime);
		assertEquals("1,3", JsonParseUtils.sMacSampling);
	}

	@Test
	public void readOnceConfigStopsReaderAfterOneChunk() throws Exception {
		LogCore core = initCore();
		// With this key the reader copies one chunk and ends without a stop call.
		core.setJSCongfig("{\"logrecord_readlog_no_looper\":true}");
		core.startRecord();
		Device.await("reader ended by itself", () -> syncedLog().contains("logrecord ended"));
	}

	@Test
	public void releaseStopsReaderAndClosesLog() throws Exception {
		LogCore core = initCore();
		core.startRecord();
		Device.await("recording", () -> syncedLog().contains(Device.BUFFER_LINES));

		// Release ends the reader child and closes the log, so a later entry never reaches the
		// file.
		assertTrue(core.release());
		Device.await("reader process ended", () -> Device.readers() == 0);
		core.I("T", "after release");
		assertFalse(syncedLog().contains("after release"));
	}

	@Test
	public void sizeStringKeepsTheEnd() {
		// getSizeString keeps the last n characters: -1 or a size above the length gives the whole
		// text, and 3 gives "def".
		assertEquals("abcdef", FileHelper.getSizeString("abcdef", -1));
		assertEquals("def", FileHelper.getSizeString("abcdef", 3));
		assertEquals("abcdef", FileHelper.getSizeString("abcdef", 10));
	}

	@Test
	public void assignFileReadsFrontOrEnd() throws Exception {
		File file = new File(app.getFilesDir(), "part.txt");
		Files.write(file.toPath(), "0123456789".getBytes(StandardCharsets.UTF_8));

		// getAssignFile reads n bytes from the front or the end of a 10-byte file, and a size of
		// 40 returns all 10.
		assertEquals("0123", FileHelper.getAssignFile(file, 4, Constants.LOGFILE_FRONT));
		assertEquals("6789", FileHelper.getAssignFile(file, 4, Constants.LOGFILE_END));
		assertEquals("0123456789", FileHelper.getAssignFile(file, 40, Constants.LOGFILE_END));
	}
}
