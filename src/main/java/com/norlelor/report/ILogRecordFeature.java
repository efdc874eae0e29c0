/*
 * Declares what the log-record feature hands the host app: parsers for upload extra info and
 * options, the log and upload cores, the multi-process handle, and a message-handler core.
 */
package com.norlelor.report;

import com.norlelor.report.core.log.ILogCore;
import com.norlelor.report.core.multiprocess.IMultiProcess;
import com.norlelor.report.core.upload.IUploadCore;
import com.norlelor.report.core.upload.config.UploadExtraInfo;
import com.norlelor.report.core.upload.config.UploadOption;
import com.norlelor.report.msghandler.IMsgHandlerCore;
import com.norlelor.report.msghandler.IMsgHandlerListener;

/**
 * What the log-record feature hands to the host app.
 */
public interface ILogRecordFeature {
	UploadExtraInfo getUploadExtraInfo();

	UploadOption getUploadOption();

	ILogCore getLogCore();

	IUploadCore getUploadCore();

	IMultiProcess getMultiProcess();

	/**
	 * The upload core is passed in, not taken from getUploadCore.
	 */
	IMsgHandlerCore getMsgHandlerCore(IUploadCore uploadCore, IMsgHandlerListener msgHandlerListener);
}
