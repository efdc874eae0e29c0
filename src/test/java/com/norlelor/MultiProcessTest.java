/*
 * Checks LogCore in a process other than the main one, where recording is forwarded to the main
 * process through LRProxyService over a bound connection held by LogcatClient.
 * registerProxyService registers the service and its action with the package manager and supplies
 * its binder for bind calls. The listener records each start and stop outcome in order, so the
 * tests can check both which callbacks fired and the sequence.
 */
package com.norlelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.norlelor.report.core.log.ILogListener;
import com.norlelor.report.project.logrecord.LRProxyService;
import com.norlelor.report.sdk.core.log.LogCore;
import com.norlelor.report.sdk.core.log.messenger.LogcatClient;
import com.norlelor.report.sdk.helper.logcat.ServiceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class MultiProcessTest extends LogRecordCase {
	private final List<String> heard = new ArrayList<>();

	private final ILogListener listener = new ILogListener() {
		public void initSuccess() {
			heard.add("initSuccess");
		}

		public void initFail() {
			heard.add("initFail");
		}

		public void onStartRecordSuccess() {
			heard.add("startSuccess");
		}

		public void onStartRecordFail() {
			heard.add("startFail");
		}

		public void onStopRecordSuccess() {
			heard.add("stopSuccess");
		}

		public void onStopRecordFail() {
			heard.add("stopFail");
		}
	};

	/** The OS's part: the host app's proxy service answers its action and can be bound. */
	private ComponentName registerProxyService() {
		ComponentName component = new ComponentName(app, LRProxyService.class);
		ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
		packageManager.addServiceIfNotPresent(component);
		packageManager.addIntentFilterForService(component,
				new IntentFilter(app.getPackageName() + ".project.logrecord.LRProxyService"));
		// The service is created so its binder can be handed out directly when the client binds.
		LRProxyService service = Robolectric.buildService(LRProxyService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(component, service.onBind(new Intent()));
		return component;
	}

	private String mainLog() {
		new LogCore().snapShot();
		return Device.read(new File(app.getFilesDir(), "galalog.txt"));
	}

	@Test
	public void otherProcessRecordsThroughProxyService() throws Exception {
		registerProxyService();
		LogCore core = new LogCore();
		// Init with false marks another process; before the client connects, startRecord fails and
		// the listener hears startFail.
		assertTrue(core.init(app, false, listener, false));
		assertFalse(core.startRecord());

		// Binding completes only after the looper runs, so the start is repeated once the client
		// reports it is connected.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Device.await("client connected", () -> LogcatClient.instance().isConnected());
		assertTrue(core.startRecord());
		// The device log reaches the main process's log file, not a file of this process.
		Device.await("main process copies the device log", () -> mainLog().contains(Device.BUFFER_LINES));
		assertTrue(core.stopRecord());
		Device.await("reader ended", () -> Device.readers() == 0);
		assertEquals(List.of("startFail", "startSuccess", "stopSuccess"), heard);

		// Releasing a main-process core drops LogcatClient's connection.
		LogCore mainCore = newLogCore();
		mainCore.init(app, true, null, false);
		assertTrue(mainCore.release());
		assertFalse(LogcatClient.instance().isConnected());
	}

	@Test
	public void withoutProxyServiceNothingConnects() {
		LogCore core = new LogCore();
		// Without the service nothing binds, stop fails and neither init callback fires, so
		// stopFail is all that is heard.
		core.init(app, false, listener, false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

		assertFalse(LogcatClient.instance().isConnected());
		assertFalse(core.stopRecord());
		assertEquals(List.of("stopFail"), heard);
	}

	@Test
	public void mainProcessStartsProxyServiceByExplicitIntent() {
		// startService fails while no service answers the action, and once the service is
		// registered it starts by an explicit component.
		assertFalse(ServiceHelper.startService(true, app));

		ComponentName component = registerProxyService();
		assertTrue(ServiceHelper.startService(true, app));
		assertEquals(component, shadowOf(app).getNextStartedService().getComponent());
		assertTrue(ServiceHelper.stopService(true, app));
	}
}
