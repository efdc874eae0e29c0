package com.norlelor.report.project.logrecord;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.norlelor.report.sdk.core.log.LogCore;
import com.norlelor.report.sdk.core.log.messenger.LogcatClient;

/**
 * Stand-in for the host app's proxy service, which answers the action
 * "<package>.project.logrecord.LRProxyService" in the main process. Started, it hands its
 * lifecycle to a main-process LogCore; bound, its Messenger runs that LogCore's startRecord and
 * stopRecord for the LogcatClient of another process.
 */
public class LRProxyService extends Service {
	private final LogCore mLogCore = new LogCore();

	private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == LogcatClient.MSG_START_RECORD) {
				mLogCore.startRecord();
			} else if (msg.what == LogcatClient.MSG_STOP_RECORD) {
				mLogCore.stopRecord();
			}
		}
	});

	@Override
	public void onCreate() {
		super.onCreate();
		mLogCore.init(this, true, null, false);
		mLogCore.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mLogCore.onStartCommand();
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		mLogCore.onDestroy();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}
}
