package com.norlelor.report.sdk.scene;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.norlelor.report.msghandler.IMsgHandlerListener;
import com.norlelor.report.sdk.config.Constants;

/**
 * Reacts to the diagnosis push by showing the Constants.MSG_NETDINOSE_PUSH text as a long Toast,
 * posted to the main looper so the callback may arrive on any thread.
 */
public class DefaultMsgHandlerListener implements IMsgHandlerListener{

	private Context mContext = null;
	public DefaultMsgHandlerListener(Context ct) {
		mContext = ct;
	}
	
	@Override
	public void executeNetdinose(String messagePushid) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(mContext, Constants.MSG_NETDINOSE_PUSH, Toast.LENGTH_LONG).show();
			}
		});		
	}
}
