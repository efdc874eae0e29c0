package com.norlelor.report.core.log;

import android.content.Context;

public interface ILogCore {
	boolean init(Context context, boolean isMainProcess, ILogListener listener, boolean isAddToLogcat, boolean isMemoryOnly);

	boolean startRecord();

	boolean stopRecord();

	void onStartCommand();

	/** Up to size characters of the log, -1 for all. */
	String getLog(long size);

	void snapShot();
}
