/*
 * Decides, for one host event, whether the shared pushed message asks for a log upload, and
 * schedules it. executor reads scene, delay, count and version rules from HandlerMessageEntity.
 * checkMessage then requires the app version to match and maps the scene number to a host module
 * and status. While fewer uploads than count were scheduled, it posts a delayed upload on the main
 * looper when that pair equals this event's. Scene 9 instead calls the listener's diagnosis once.
 * init must run before executor, since the upload core and listener are used later.
 */
package com.norlelor.report.sdk.scene;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.norlelor.report.core.upload.IUploadCore;
import com.norlelor.report.core.upload.config.GlobalConfig;
import com.norlelor.report.core.upload.config.LogRecordConfigUtils;
import com.norlelor.report.core.upload.recorder.Recorder;
import com.norlelor.report.core.upload.recorder.RecorderLogType;
import com.norlelor.report.core.upload.recorder.RecorderType;
import com.norlelor.report.msghandler.IMsgHandlerListener;
import com.norlelor.report.msghandler.MsgHanderEnum;
import com.norlelor.report.sdk.core.upload.config.UploadExtraInfoImpl;
import com.norlelor.report.sdk.core.upload.config.UploadOptionImpl;

import java.util.Arrays;
import java.util.List;

public class SceneExecutor {
	MsgHanderEnum.HOSTMODULE mHostmodule;
	MsgHanderEnum.HOSTSTATUS mHoststatus;
	/**
	 * Set by checkSence from the scene number; they stay null for scenes 9, -1 and unknown
	 * numbers.
	 */
	MsgHanderEnum.HOSTMODULE tempHostmodule;
	MsgHanderEnum.HOSTSTATUS tempHoststatus;

	private int tempCount = 0;
	private String minversion;
	private int sence;
	private long time;
	private int count;
	private String targetversion;
	private IUploadCore mUploadCore;
	private IMsgHandlerListener mMsgPushListener;
	private MsgExtraInfoEntity msgExtraInfoEntity;
	private String messagePushid;
	private static final String TAG = "SceneExecutor";

	public SceneExecutor(MsgHanderEnum.HOSTMODULE hostmodule, MsgHanderEnum.HOSTSTATUS hoststatus) {
		mHoststatus = hoststatus;
		mHostmodule = hostmodule;
	}

	public void init(IUploadCore uploadCore,
			IMsgHandlerListener msgPushListener) {
		mUploadCore = uploadCore;
		mMsgPushListener = msgPushListener;
	}

	public void executor() {
		try {
			initMessage();
		} catch (NumberFormatException e) {
			// A message without a numeric scene or count can't run, so it is dropped.
			HandlerMessageEntity.getInstance().resetVaild();
			return;
		}
		// Only initMessage is guarded; exceptions from checkMessage, such as a non-numeric version
		// segment, reach the caller.
		checkMessage();
	}

	public void initMessage() {
		// parseInt throws NumberFormatException when scene or count is missing or not numeric,
		// because optString gives an empty string. executor() then drops the message.
		sence = Integer.parseInt(HandlerMessageEntity.getInstance().getScene());
		// time is used unchanged as the postDelayed delay, in milliseconds.
		time = HandlerMessageEntity.getInstance().getTime();
		count = Integer.parseInt(HandlerMessageEntity.getInstance().getCount());
		// This is a snapshot. The shared counter grows when an upload is scheduled, so the next
		// event sees it even before the delayed upload runs.
		tempCount = HandlerMessageEntity.getInstance().getTempCount();

		msgExtraInfoEntity = HandlerMessageEntity.getInstance()
				.getMsgExtraInfoEntity();
		// Without extra info no version rule is known, so checkVersion will return false.
		if (msgExtraInfoEntity != null) {
			minversion = msgExtraInfoEntity.minVersion;
			targetversion = msgExtraInfoEntity.targetVersion;
			messagePushid = msgExtraInfoEntity.messagePushID;
		} else {
			minversion = null;
			targetversion = null;
			messagePushid = "messagePushid is empty";
		}
		Log.v(TAG, "sence = " + sence + " ," + "time  = " + time + " , "
				+ "count = " + count + " ," + "tempCount = " + tempCount + ", "
				+ "minversion = " + minversion + ", " + "targetVersion = "
				+ ", " + "messagePushid = " + messagePushid);
	}

	public void checkMessage() {
		if (checkVersion() && checkSence()) {
			checkTimesAndDelay();
		}
	}

	public boolean checkVersion() {
		Log.v(TAG, " " + " targetversion = " + targetversion + " ," + "minversion = " + minversion);

		boolean bVersionall = false;

		// targetversion, when present, decides alone by exact string equality with the app
		// version, and minversion is then ignored; with neither rule the message never runs.
		if (targetversion != null) {
			if (targetversion.equals(LogRecordConfigUtils.getGlobalConfig()
					.getAppVersion())) {
				bVersionall = true;
			} else {
				bVersionall = false;
			}
		} else if (minversion != null) {
			if (compareVersion(LogRecordConfigUtils.getGlobalConfig()
					.getAppVersion(), minversion)) {
				bVersionall = true;
			} else {
				bVersionall = false;
			}
		} else {
			bVersionall = false;
		}

		return bVersionall;
	}

	/**
	 * Compares numeric segments, a missing one counting as 0, and returns true when the app is not
	 * lower. Example: "3.10.2" against "3.9" gives 10 > 9, so true. "3.1" against "3.1.5" compares
	 * 0 < 5 last, so false. A non-numeric segment throws.
	 */
	public boolean compareVersion(String apkVersion, String pushVersion) {
		// Starts true, so versions whose segments are all equal, such as "3.1" and "3.1.0", pass.
		boolean bVerionRst = true;
		
		Log.v(TAG, " " + " apkVersion = " + apkVersion + " ," + "pushVersion = " + pushVersion);
		
		List<String> apkVersionList = parseVersion(apkVersion);
		List<String> pushVersionList = parseVersion(pushVersion);
		
		// The longer list sets the loop length, so trailing segments of either side are compared
		// against 0.
		int segmentCount  = apkVersionList.size() > pushVersionList.size() ? apkVersionList.size(): pushVersionList.size();
		
		for (int iposition = 0; iposition < segmentCount; iposition ++) {
			int apkItem = iposition < apkVersionList.size() ? Integer.parseInt(apkVersionList.get(iposition)) : 0;
			int pushItem = iposition < pushVersionList.size() ? Integer.parseInt(pushVersionList.get(iposition)) : 0;
			// a higher segment decides the comparison
			if (apkItem > pushItem) {
				break;
			}
			if (apkItem < pushItem) {
				bVerionRst = false;
				break;
			}
		}

        Log.v(TAG, " " + " compareVersion = " + bVerionRst);
		
		return bVerionRst;
	}

	public List<String> parseVersion(String items) {
		// The dot is escaped because split takes a regex: "3.10.2" gives [3, 10, 2], while an
		// empty string gives one empty segment, which parseInt rejects.
		return Arrays.asList(items.split("\\."));
	}

	private boolean checkSence() {
		boolean bSceneResult = false;

		// Scene numbers 0 to 8 name the host event that should trigger an upload. -1 and 9 return
		// false, so the count check never runs for them.
		switch (sence) {
		case 9:
			excuteNetDinose();
			// The diagnosis runs once for a message.
			HandlerMessageEntity.getInstance().resetVaild();
			break;
		case -1:
			break;
		case 0:
			tempHostmodule = MsgHanderEnum.HOSTMODULE.APP;
			tempHoststatus = MsgHanderEnum.HOSTSTATUS.START;
			bSceneResult = true;
			break;
		case 1:
			tempHostmodule = MsgHanderEnum.HOSTMODULE.PLAYER;
			tempHoststatus = MsgHanderEnum.HOSTSTATUS.START;
			bSceneResult = true;
			break;
		case 2:
			tempHostmodule = MsgHanderEnum.HOSTMODULE.PLAYER;
			tempHoststatus = MsgHanderEnum.HOSTSTATUS.END;
			bSceneResult = true;
			break;
		case 3:
			tempHostmodule = MsgHanderEnum.HOSTMODULE.PLAYER;
			tempHoststatus = MsgHanderEnum.HOSTSTATUS.FAIL;
			bSceneResult = true;
			break;
		case 4:
			tempHostmodule = MsgHanderEnum.HOSTMODULE.EPG;
			tempHoststatus = MsgHanderEnum.HOSTSTATUS.START;
			bSceneResult = true;
			break;
		case 5:
			tempHostmodule = MsgHanderEnum.HOSTMODULE.EPG;
			tempHoststatus = MsgHanderEnum.HOSTSTATUS.FAIL;
			bSceneResult = true;
			break;
		case 6:
			tempHostmodule = MsgHanderEnum.HOSTMODULE.BROADCAST;
			tempHoststatus = MsgHanderEnum.HOSTSTATUS.SUCCESS;
			bSceneResult = true;
			break;
		case 7:
			tempHostmodule = MsgHanderEnum.HOSTMODULE.BROADCAST;
			tempHoststatus = MsgHanderEnum.HOSTSTATUS.FAIL;
			bSceneResult = true;
			break;
		case 8:
			tempHostmodule = MsgHanderEnum.HOSTMODULE.OPENAPI;
			tempHoststatus = MsgHanderEnum.HOSTSTATUS.START;
			bSceneResult = true;
			break;
		// Unknown scene numbers pass but leave both targets null. They schedule an upload only for
		// an event reported with null module and status, and they still invalidate the message
		// once the count is reached.
		default:
			bSceneResult = true;
			break;
		}

		return bSceneResult;
	}

	private void checkTimesAndDelay() {
		Log.v(TAG, " " + " count = " + count + " ," + "tempCount = " + tempCount);
		Log.v(TAG, " " + " tempHostmodule = " + tempHostmodule + " ," + "tempHoststatus = " + tempHoststatus);
		Log.v(TAG, " " + " mHostmodule = " + mHostmodule + " ," + "mHoststatus = " + mHoststatus);
		// Example: with count 2, the first two matching events upload, however soon they come.
		// The next check then invalidates the message, so later events are ignored.
		if (tempCount < count) {
			// A non-matching event with quota left changes nothing.
			if ((tempHostmodule == mHostmodule)
					&& (tempHoststatus == mHoststatus)) {
				Log.v(TAG, "begin postDelayed action");
				// The shared counter grows when the upload is scheduled, not when it runs.
				HandlerMessageEntity.getInstance().addTempcount();
				// The Runnable uses this executor's messagePushid and upload core when it runs,
				// after the delay.
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						Log.v(TAG, "start postDelayed action");
						sendeLogInfo();
					}
				}, time);
			}
		} else {
			// Reached on the first event checked after the quota is used up, whether or not it
			// matches.
			HandlerMessageEntity.getInstance().resetVaild();
		}
	}

	public void sendeLogInfo() {
		Log.v(TAG, "sendeLogInfo action");

		UploadExtraInfoImpl upInfoImpl = new UploadExtraInfoImpl();
		upInfoImpl.setmApkInfo(LogRecordConfigUtils.getGlobalConfig()
				.getString() + "\n");
		// The push id travels both in the extra info text and in the Recorder.
		upInfoImpl.setmExtraInfo("messagePushid: " + messagePushid);

		UploadOptionImpl uploadOption = new UploadOptionImpl();
		// Each automatic report asks for both logcat and trace logs.
		uploadOption.setmIsUploadLogcat(true);
		uploadOption.setmIsUploadTrace(true);

		GlobalConfig globalConfig = LogRecordConfigUtils.getGlobalConfig();
		Recorder recorder = new Recorder.RecorderBuilder(
				RecorderType._FEEDBACK_AUTO, RecorderLogType.LOGRECORD_REPORT_AUTO,
				globalConfig.getAppVersion(), globalConfig.getAndroidModel(),
				globalConfig.getUuid(), "macaddress")
				.setIddRecord(globalConfig.getRecord())
				.setMessagePushID(messagePushid)
				.build();

		// Handing off to the upload core finishes this executor's work; the last argument is
		// passed as null.
		mUploadCore.sendRecorder(upInfoImpl, uploadOption, recorder, null);
	}

	public void excuteNetDinose() {
		// With no listener the diagnosis scene still invalidates the message in checkSence.
		if (mMsgPushListener != null) {
			mMsgPushListener.executeNetdinose(messagePushid);
			Log.v(TAG, "excuteNetDinose");
		}
	}
}
