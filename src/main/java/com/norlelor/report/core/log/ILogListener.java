package com.norlelor.report.core.log;

/**
 * Told the outcome of each LogCore init, start and stop.
 */
public interface ILogListener {
	void initSuccess();

	void initFail();

	void onStartRecordSuccess();

	void onStartRecordFail();

	void onStopRecordSuccess();

	void onStopRecordFail();
}
