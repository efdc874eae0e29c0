package com.norlelor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.norlelor.report.sdk.core.upload.feedback.FeedbackSender;
import com.norlelor.sdk.plugin.AbsPluginProvider;
import com.norlelor.stub.FeedbackServer;
import com.norlelor.video.plugin.PluginProvider;

import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * The host's and the device's part, shared by the tests and the start: the feedback server
 * stand-in, free space on /data, the device log buffer and trace file, and the plug-in host.
 */
public final class Device {
	public static final String BUFFER_LINES = "01-01 00:00:00.000 1 1 I Boot: device log line one\n"
			+ "01-01 00:00:00.001 1 1 W Boot: device log line two\n";
	public static final String TRACE = "----- pid 1 at 2026-01-01 -----\n\"main\" prio=5 tid=1 Native\n";
	/** 25600 blocks of 4096 bytes: the 100 MiB that LogCore needs. */
	public static final int ENOUGH_BLOCKS = 25600;

	private static FeedbackServer sServer;

	private Device() {
	}

	/** Prepares the device and the host for one run, with the given app as the host's context. */
	public static FeedbackServer prepare(Application app) throws IOException {
		if (sServer == null) {
			sServer = new FeedbackServer();
		}
		FeedbackSender.URL_FEEDBACK_S = sServer.url(FeedbackServer.FORM_PATH);
		FeedbackSender.URL_FEEDBACK_P = sServer.url(FeedbackServer.CONTENT_PATH);
		FeedbackSender.VRS_CDN_SERVER = sServer.url("/");
		setFreeBlocks(ENOUGH_BLOCKS);
		setBuffer(BUFFER_LINES);
		File trace = new File(Environment.getDataDirectory(), "anr/traces.txt");
		trace.getParentFile().mkdirs();
		Files.write(trace.toPath(), TRACE.getBytes(StandardCharsets.UTF_8));
		AbsPluginProvider.setHost(app, System.getProperty("native.dir"));
		return sServer;
	}

	/** Makes and initialises the plug-in as the host does, which loads libxlog.so. */
	public static PluginProvider loadPlugin() {
		PluginProvider provider = new PluginProvider();
		provider.initialize();
		return provider;
	}

	public static void setFreeBlocks(int freeBlocks) {
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 2 * ENOUGH_BLOCKS, freeBlocks, freeBlocks);
	}

	/** Replaces the device log buffer that the logcat stand-in prints. */
	public static void setBuffer(String text) throws IOException {
		Files.write(bufferFile(), text.getBytes(StandardCharsets.UTF_8));
	}

	public static void appendBuffer(String text) throws IOException {
		Files.write(bufferFile(), text.getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
	}

	private static java.nio.file.Path bufferFile() {
		return new File(System.getenv("LOGCAT_BUFFER")).toPath();
	}

	public static String read(File file) {
		try {
			return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
		} catch (IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	/** The logcat stand-ins still running for this process. */
	public static long readers() {
		return readerProcesses().count();
	}

	/** Ends the logcat stand-ins, as when the device's logcat exits by itself. */
	public static void endReaders() {
		readerProcesses().forEach(ProcessHandle::destroy);
	}

	private static Stream<ProcessHandle> readerProcesses() {
		return ProcessHandle.current().children().filter(p -> p.info().command().orElse("").endsWith("tail"));
	}

	/** Runs the main looper's due work until the condition holds, for at most 20 s. */
	public static void await(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("timed out waiting for " + what);
	}
}
