/*
 * Links push messages to host events. sendPushMessage parses content into the shared
 * HandlerMessageEntity. Each later sendHostStatus call, if that message is valid, runs a new
 * SceneExecutor for the reported module and status, using the upload core and listener given here.
 */
package com.norlelor.report.sdk.scene;

import android.util.Log;

import com.norlelor.report.core.upload.IUploadCore;
import com.norlelor.report.msghandler.IMsgHandlerCore;
import com.norlelor.report.msghandler.IMsgHandlerListener;
import com.norlelor.report.msghandler.MsgHanderEnum;

public class MsgHandlerCore implements IMsgHandlerCore {
	private IUploadCore mUploadCore;
	private IMsgHandlerListener mMsgHandlerListener;
	private final String TAG = "MsgPushCore";

	public MsgHandlerCore(IUploadCore uploadCore, IMsgHandlerListener msgPushListener){
		mUploadCore = uploadCore;
		mMsgHandlerListener = msgPushListener;
	}
	
	public void sendHostStatus(MsgHanderEnum.HOSTMODULE hostmodule, MsgHanderEnum.HOSTSTATUS hoststatus) {
			Log.v(TAG, "hostmodule = " + hostmodule + ", hoststatus = "
					+ hoststatus + " sence = "
					+ HandlerMessageEntity.getInstance().getScene());

			if (HandlerMessageEntity.getInstance().isVaild()) {
				// A fresh executor per event takes a new snapshot of the shared message, including
				// its upload count.
				SceneExecutor sceneExecutor = new SceneExecutor(hostmodule, hoststatus);
				sceneExecutor.init(mUploadCore, mMsgHandlerListener);
				sceneExecutor.executor();
			} else {
				Log.v(TAG, "push message is not vaild  ");
			}
	}

	public void sendPushMessage(String content) {
		Log.v(TAG, "push message content =  " + content);
		HandlerMessageEntity.getInstance().parsePushMessage(content);
	}
}
