/*
 * Supplies the report components for a plugin host, and each getter builds and returns a new
 * instance, so repeated calls never share or cache an object. The class keeps no state of its own.
 * Only the message handler is handed other objects: it takes the upload core and listener that the
 * caller passes in.
 */
package com.norlelor.report.sdk;

import android.content.Context;

import com.norlelor.report.ILogRecordFeature;
import com.norlelor.report.core.log.ILogCore;
import com.norlelor.report.core.multiprocess.IMultiProcess;
import com.norlelor.report.core.upload.IUploadCore;
import com.norlelor.report.core.upload.config.UploadExtraInfo;
import com.norlelor.report.core.upload.config.UploadOption;
import com.norlelor.report.msghandler.IMsgHandlerCore;
import com.norlelor.report.msghandler.IMsgHandlerListener;
import com.norlelor.report.sdk.core.log.LogCore;
import com.norlelor.report.sdk.core.multiprocess.MultiProcessProxy;
import com.norlelor.report.sdk.core.upload.UploadCore;
import com.norlelor.report.sdk.core.upload.config.UploadExtraInfoImpl;
import com.norlelor.report.sdk.core.upload.config.UploadOptionImpl;
import com.norlelor.report.sdk.scene.MsgHandlerCore;
import com.norlelor.sdk.plugin.AbsFeature;
import com.norlelor.sdk.plugin.AbsPluginProvider;

public class LogRecordFeature extends AbsFeature implements ILogRecordFeature {

	public LogRecordFeature(Context context, AbsPluginProvider provider, int feature) {
		super(context, provider, feature);
	}

	@Override
	public UploadExtraInfo getUploadExtraInfo() {
		return new UploadExtraInfoImpl();
	}
	
	@Override
	public UploadOption getUploadOption() {
		return new UploadOptionImpl();
	}
	
	/**
	 * A caller that needs one log core across calls must keep the returned object, since each call
	 * makes a new one.
	 */
	@Override
	public ILogCore getLogCore() {
		return new LogCore();
	}
	
	@Override
	public IUploadCore getUploadCore() {
		return new UploadCore();
	}
	
	@Override
	public IMultiProcess getMultiProcess() {
		return new MultiProcessProxy();
	}
	
	/**
	 * Nothing is created here for the handler: it uses exactly the upload core and listener given,
	 * so callers obtain the core first, typically from getUploadCore.
	 */
	@Override
	public IMsgHandlerCore getMsgHandlerCore(IUploadCore uploadCore, IMsgHandlerListener msgHandlerListener) {
		return new MsgHandlerCore(uploadCore, msgHandlerListener);
	}


	
	
}
