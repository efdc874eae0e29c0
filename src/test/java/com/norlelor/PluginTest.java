/*
 * Checks how the host loads the plug-in: initialize loads libxlog.so from the directory
 * Device.prepare set, and the provider reports fixed identity strings and one LogRecordFeature
 * under feature id 10 and none under 11. A host directory without the library makes loading log a
 * failure. The feature hands out the plug-in's cores and settings objects.
 */
package com.norlelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norlelor.report.sdk.LogRecordFeature;
import com.norlelor.report.sdk.core.log.LogCore;
import com.norlelor.report.sdk.core.multiprocess.MultiProcessProxy;
import com.norlelor.report.sdk.core.upload.UploadCore;
import com.norlelor.report.sdk.core.upload.config.UploadExtraInfoImpl;
import com.norlelor.report.sdk.core.upload.config.UploadOptionImpl;
import com.norlelor.report.sdk.scene.MsgHandlerCore;
import com.norlelor.video.log.XLog;
import com.norlelor.sdk.plugin.AbsPluginProvider;
import com.norlelor.video.plugin.PluginProvider;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class PluginTest extends LogRecordCase {

	@Test
	public void hostLoadsPluginAndItsLibrary() {
		PluginProvider provider = Device.loadPlugin();

		// XLog.getpid is served by the native library, so a pid equal to the JVM's shows that the
		// library loaded.
		assertEquals(ProcessHandle.current().pid(), XLog.getpid());
		assertEquals("logrecordplugin", provider.getId());
		assertEquals("logrecordname", provider.getName());
		assertEquals("LogRecord Plugin Test", provider.getDescription());
		assertEquals("1.61.0", provider.getHeaderVersion());
		assertEquals("82386", provider.getSvnVersion());
		// The version name joins the header version and the svn version with a dot.
		assertEquals("1.61.0.82386", provider.getVersionName());
		assertEquals(1, provider.getFeatures(10).size());
		assertTrue(provider.getFeatures(10).get(0) instanceof LogRecordFeature);
		assertTrue(provider.getFeatures(11).isEmpty());

		// The cache directory holds no library, so loading logs "Load So Failed" under the
		// plug-in's tag.
		AbsPluginProvider.setHost(app, app.getCacheDir().getPath());
		Device.loadPlugin();
		assertEquals("Load So Failed", ShadowLog.getLogsForTag("LogRecordPlugin").stream().reduce((a, b) -> b).get().msg);
	}

	@Test
	public void featureHandsOutNewCores() {
		LogRecordFeature feature = (LogRecordFeature) Device.loadPlugin().getFeatures(10).get(0);

		assertTrue(feature.getUploadExtraInfo() instanceof UploadExtraInfoImpl);
		assertTrue(feature.getUploadOption() instanceof UploadOptionImpl);
		assertTrue(feature.getLogCore() instanceof LogCore);
		assertTrue(feature.getUploadCore() instanceof UploadCore);
		assertTrue(feature.getMultiProcess() instanceof MultiProcessProxy);
		// Each getLogCore call makes a new LogCore.
		assertTrue(feature.getLogCore() != feature.getLogCore());
		assertTrue(feature.getMsgHandlerCore(new UploadCore(), null) instanceof MsgHandlerCore);
	}
}
