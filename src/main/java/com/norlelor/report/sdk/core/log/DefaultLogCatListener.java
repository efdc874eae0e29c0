/*
 * Reports each log-module outcome to the user as a short toast whose text is the matching
 * Constants message. Every callback funnels into show, which posts to the main looper so that a
 * callback arriving on any thread can still display its toast.
 */
package com.norlelor.report.sdk.core.log;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.norlelor.report.core.log.ILogListener;
import com.norlelor.report.sdk.config.Constants;

/**
 * Shows each outcome of the log module as a toast on the main looper.
 */
public class DefaultLogCatListener implements ILogListener {
	private Context mContext = null;

	public DefaultLogCatListener(Context ct) {
		mContext = ct;
	}

	@Override
	public void initSuccess() {
		show(Constants.MSG_INIT_SUCCESS);
	}

	@Override
	public void initFail() {
		show(Constants.MSG_INIT_FAIL);
	}

	@Override
	public void onStartRecordSuccess() {
		show(Constants.MSG_STARTRECORD_SUCCESS);
	}

	@Override
	public void onStartRecordFail() {
		show(Constants.MSG_STARTRECORD_FAIL);
	}

	@Override
	public void onStopRecordSuccess() {
		show(Constants.MSG_STOPRECORD_SUCCESS);
	}

	@Override
	public void onStopRecordFail() {
		show(Constants.MSG_STOPRECORD_FAIL);
	}

	/**
	 * Creates a new main-looper Handler on each call; the toast is built later, inside the posted
	 * Runnable, with the context stored at construction.
	 */
	private void show(final String text) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
