package com.norlelor.report.sdk.core.log.messenger;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.norlelor.report.sdk.helper.logcat.ServiceHelper;

/**
 * Used from processes other than the main one: binds to the main process's proxy service and asks
 * it to start or stop recording.
 */
public class LogcatClient {
	private static final String TAG = "LogRecord/LogcatClient";
	/** Message codes that the proxy service answers. */
	public static final int MSG_START_RECORD = 1;
	public static final int MSG_STOP_RECORD = 2;

	private static LogcatClient mInstance = null;
	private final Context mContext;
	private Messenger mService = null;

	private final ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.v(TAG, "onServiceConnected " + name);
			mService = new Messenger(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.v(TAG, "onServiceDisconnected " + name);
			mService = null;
		}
	};

	private LogcatClient(Context context) {
		mContext = context;
	}

	public static void initialize(Context context) {
		mInstance = new LogcatClient(context);
	}

	/** Null until initialize is called. */
	public static LogcatClient instance() {
		return mInstance;
	}

	/** Binds to the one service that answers the proxy action; does nothing when none does. */
	public void connect() {
		Intent intent = new Intent(mContext.getPackageName() + ".project.logrecord.LRProxyService");
		Intent explicitIntent = ServiceHelper.createExplicitFromImplicitIntent(mContext, intent);
		if (explicitIntent != null) {
			mContext.bindService(explicitIntent, mConnection, Context.BIND_AUTO_CREATE);
		} else {
			Log.v(TAG, "no proxy service answers " + intent.getAction());
		}
	}

	public boolean isConnected() {
		return mService != null;
	}

	public void disconnect() {
		mContext.unbindService(mConnection);
		mService = null;
	}

	public void startLogRecord() {
		send(MSG_START_RECORD);
	}

	public void stopLogRecord() {
		send(MSG_STOP_RECORD);
	}

	/** Throws when not connected or when the service can't be reached. */
	private void send(int what) {
		if (mService == null) {
			throw new IllegalStateException("LogcatClient is not connected");
		}
		try {
			mService.send(Message.obtain(null, what));
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}
}
