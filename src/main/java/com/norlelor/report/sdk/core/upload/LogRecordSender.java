/*
 * Queues log-report uploads onto one worker thread and runs each in two steps: a form post through
 * FeedbackSender or TrackerSender, then a gzip-compressed body handed to that sender's update. The
 * body holds header text, extra info, and log, crash or trace files, and is built only when both
 * upload extras are supplied. Two busy flags gate entry. The feedback flag guards manual feedback
 * recorders, while the tracker flag guards sendFeedback, error and auto-feedback recorders; crash
 * recorders claim no flag. Failure, exception and callback paths release the flag they hold, and
 * results reach the caller's IFeedbackResultListener on the main looper.
 */
package com.norlelor.report.sdk.core.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.norlelor.report.core.upload.IFeedbackResultListener;
import com.norlelor.report.core.upload.config.UploadExtraInfo;
import com.norlelor.report.core.upload.config.UploadOption;
import com.norlelor.report.core.upload.feedback.Feedback;
import com.norlelor.report.core.upload.recorder.Recorder;
import com.norlelor.report.core.upload.recorder.RecorderLogType;
import com.norlelor.report.core.upload.recorder.RecorderType;
import com.norlelor.report.core.upload.tracker.Tracker;
import com.norlelor.report.sdk.config.Constants;
import com.norlelor.report.sdk.config.LogRecordSetting;
import com.norlelor.report.sdk.core.upload.config.UploadExtraInfoImpl;
import com.norlelor.report.sdk.core.upload.config.UploadOptionImpl;
import com.norlelor.report.sdk.core.upload.feedback.FeedbackForm;
import com.norlelor.report.sdk.core.upload.feedback.FeedbackSender;
import com.norlelor.report.sdk.core.upload.feedback.IFeedbackCallback;
import com.norlelor.report.sdk.core.upload.tracker.ITrackerCallback;
import com.norlelor.report.sdk.core.upload.tracker.TrackerForm;
import com.norlelor.report.sdk.core.upload.tracker.TrackerSender;
import com.norlelor.report.sdk.helper.FileHelper;
import com.norlelor.report.sdk.helper.JsonParseUtils;
import com.norlelor.report.sdk.helper.LogRecordPreference;
import com.norlelor.report.sdk.helper.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

public class LogRecordSender {
	private static final String TAG = "LogRecordSender";
	/**
	 * Name segment written between the two separators in the feedback upload header, right after
	 * the form response info.
	 */
	private final String UPDATE_FEEDBACK_NAME = "speed_test";
	private final String UPDATE_FEEDBACK_SEPARATION = "&=fb=&";
	/**
	 * The tracker header is bizType, info and UPDATE_TRACKER_NAME, each followed by this
	 * separator, so the header ends with it before any crash file bytes.
	 */
	private final String UPDATE_TRACKER_SEPARATION = "&=naja=&";
	private final String UPDATE_TRACKER_NAME = "log_content";
	/**
	 * Busy flag for the tracker path; true means idle. sendFeedback and
	 * interceptTrackerSendComplete set it false, and resetTrackerSenderValue sets it back.
	 */
	private boolean isTrackerSendComplete = true;
	/**
	 * Busy flag for manual feedback recorders, claimed in interceptFeedbackSendComplete and
	 * released by resetFeedbackSenderValue, including from notifyFeedbackSuccess when no listener
	 * is given.
	 */
	private boolean isFeedbackSendComplete = true;
	// thread pool
	private static final int POOL_SIZE = 1;

	private static LogRecordSender mInstance = new LogRecordSender();
	private Context mContext;
	/**
	 * Holds the compressed body of the upload being built; each content builder replaces it before
	 * passing it, with its gzip wrapper, to updateLog.
	 */
	private ByteArrayOutputStream mBaos;
	/**
	 * With one thread, queued uploads run one after another in submission order. If a task throws,
	 * the pool starts a fresh thread, so the index in the name keeps counting, e.g. Tracker2/1.
	 */
	private ExecutorService mExecutor = Executors.newFixedThreadPool(POOL_SIZE,
			new ThreadFactory() {
				// single worker thread
				private AtomicInteger mThreadIndex = new AtomicInteger(0);

				@Override
				public Thread newThread(Runnable r) {
					String threadName = "Tracker" + mThreadIndex.incrementAndGet() + "/"
							+ POOL_SIZE;
					return new Thread(r, threadName);
				}

			});

	/**
	 * mInstance is created when the class loads, so the null branch runs only if the field has
	 * been cleared.
	 */
	public static LogRecordSender getInstance() {
		if (mInstance == null) {
			mInstance = new LogRecordSender();
		}
		return mInstance;
	}

	/**
	 * Stores the Context that the worker passes to FileHelper, LogRecordSetting and
	 * LogRecordPreference; call it before any upload reaches those steps.
	 */
	public void init(Context context) {
		this.mContext = context;
	}

	/**
	 * Sends a feedback form and, on success, uploads its log content.
	 * 
	 * @param extraInfo
	 * @param option
	 * @param feedback
	 * @param feedbackResultListener
	 */
	public void sendFeedback(final UploadExtraInfo extraInfo,
			final UploadOption option, final Feedback feedback,
			final IFeedbackResultListener feedbackResultListener) {
		Log.v(TAG, "isTrackerSendComplete = " + isTrackerSendComplete);
		// This entry shares the tracker busy flag, not the feedback one. While a tracker send runs
		// it reports lastsendNotComplete. Once it starts, the flag stays false until its send is
		// over, however it ended.
		if (!isTrackerSendComplete) {
			if (feedbackResultListener != null) {
				feedbackResultListener.lastsendNotComplete();
			}
		} else {
			// Claiming the flag on the caller's thread, before queuing, makes a second call that
			// comes before this task runs see it busy.
			isTrackerSendComplete = false;
			if (feedbackResultListener != null) {
				feedbackResultListener.beginsendLog();
			}
			if (mExecutor != null) {
				mExecutor.execute(new Runnable() {
					
					@Override
					public void run() {
						try {
							sendFeedbackForm(extraInfo, option, feedback,
									feedbackResultListener);
						} finally {
							resetTrackerSenderValue();
						}
					}
				});
			}
		}
	}

	/**
	 * Posts the form, then decides whether to upload logs. With both extras present the log body
	 * is uploaded unless the form failed and a listener was given; a null listener, as in the
	 * second send from sendRecorder, goes on to updateFeedbackContent whatever the code. Without
	 * extras only the form is sent, the feedback flag is released and the listener hears the form
	 * result.
	 */
	private void sendFeedbackForm(final UploadExtraInfo extraInfo,
			final UploadOption option, final Feedback feedback,
			final IFeedbackResultListener feedbackResultListener) {
		// The brief picks which log file updateFeedbackContent reads; sendRecorder sets it to
		// LOGRECORD_LAST_FEEDBACK for the renamed temp log.
		String recorderLogType = feedback.getBrief();
		final FeedbackForm mFeedbackForm = FeedbackSender.getInstance()
				.getForm(feedback);
		ResponseEntity entity = FeedbackSender.getInstance().sendFeedbackForm(
				mFeedbackForm);

		if (extraInfo != null && option != null) {
			if (!entity.getCode().equals(Constants.MSG_UPLOAD_RESPONSE_SUCCESS_CODE) && feedbackResultListener != null) {
				resetFeedbackSenderValue();
				notifyFeedbackFailed(entity.getCode(), feedbackResultListener);
			} else {
				updateFeedbackContent(recorderLogType, entity, extraInfo, option,
						feedbackResultListener);
			}
		} else {
			resetFeedbackSenderValue();
			if (feedbackResultListener != null) {
				if (!entity.getCode().equals(Constants.MSG_UPLOAD_RESPONSE_SUCCESS_CODE)) {
					notifyFeedbackFailed(entity.getCode(), feedbackResultListener);
				} else {
					notifyFeedbackSuccess(entity.getInfo(), entity.getIp(),
							feedbackResultListener);
				}
			}
		}
	}

	private void updateFeedbackContent(String recorderLogType,
			final ResponseEntity entity, final UploadExtraInfo extraInfo,
			final UploadOption option,
			final IFeedbackResultListener feedbackResultListener) {
		Log.v(TAG, "updateFeedbackContent");

		try {
			// extraInfo and option must be the Impl classes. Another implementation throws
			// ClassCastException here, which is reported as a failed upload.
			final UploadExtraInfoImpl extraInfoTemp = (UploadExtraInfoImpl) extraInfo;
			final UploadOptionImpl optionTemp = (UploadOptionImpl) option;

			// CDN info comes from FeedbackSender only when the caller left it empty, so a supplied
			// value is kept.
			if (TextUtils.isEmpty(extraInfoTemp.getCDNInfo())) {
				extraInfoTemp.setCDNInfo(FeedbackSender.getInstance()
						.getCDNInfo());
			}
			// A non-empty ads log is replaced by FileHelper.getSizeString of it with 200L before
			// the extra info is turned into text below.
			if (!TextUtils.isEmpty(extraInfoTemp.getAdsLog())) {
				extraInfoTemp.setmAdsLog(FileHelper.getSizeString(
						extraInfoTemp.getAdsLog(),
						200L));
			}
			StringBuilder sb = new StringBuilder();

			// The gzip stream wraps mBaos, so everything written below lands compressed in mBaos;
			// updateLog receives both, the raw buffer as its outputStream.
			mBaos = new ByteArrayOutputStream();
			GZIPOutputStream gzip = new GZIPOutputStream(mBaos);

			// Example: info abc gives abc&=fb=&speed_test&=fb=& followed by the extra info's text.
			sb.append(entity.getInfo()).append(UPDATE_FEEDBACK_SEPARATION)
					.append(UPDATE_FEEDBACK_NAME)
					.append(UPDATE_FEEDBACK_SEPARATION);

			sb.append(extraInfo.toString());

			FileHelper.writeStringToOutputStream(sb.toString(), gzip);

			String logFilePath = null;
			// Example: brief equal to LOGRECORD_LAST_FEEDBACK reads the renamed temp log; any
			// other brief, including null, reads the mmap log.
			if (TextUtils.equals(recorderLogType,
					RecorderLogType.LOGRECORD_LAST_FEEDBACK.toString())) {
				logFilePath = Constants.MMPA_LAST_RENAMED_TEMP_LOG_PATH;
			} else {
				logFilePath = Constants.MMAP_LOG_PATH;
			}
			FileHelper.writeLogFileToOutputStream(mContext, gzip, logFilePath);
			if (optionTemp.isUploadTrace()) {
				Log.i(TAG, "writeTraceFileToOutputStream ");
				FileHelper.writeTraceFileToOutputStream(mContext, gzip);
			}
			updateLog(entity, feedbackResultListener, gzip, mBaos, Constants.UPLOAD_FEEDBACK);

		} catch (Exception e) {
			// Any exception, such as a failed cast or a stream error, releases the feedback flag
			// and reports the code -100.
			e.printStackTrace();
			resetFeedbackSenderValue();
			notifyFeedbackFailed("-100", feedbackResultListener);
		}
	}

	/**
	 * Same decision as sendFeedbackForm but releases the tracker flag; the crash file is passed on
	 * so updateTrackerContent can append and delete it.
	 */
	private void sendTrackerForm(final UploadExtraInfo extraInfo,
			final UploadOption option, final Tracker tracker,
			final IFeedbackResultListener feedbackResultListener,File file) {
		
		final TrackerForm mTrackerForm = TrackerSender.getInstance().getForm(
				tracker);
		ResponseEntity entity = TrackerSender.getInstance().sendTrackerForm(
				mTrackerForm);
		if (extraInfo != null && option != null) {

			if (!entity.getCode().equals(Constants.MSG_UPLOAD_RESPONSE_SUCCESS_CODE) && feedbackResultListener != null) {
				Log.v(TAG, "responseEntity getFailCode() = "
						+ entity.getCode());
				resetTrackerSenderValue();
				notifyFeedbackFailed(entity.getCode(), feedbackResultListener);
			} else {
				updateTrackerContent(tracker, entity, extraInfo, option,
						feedbackResultListener,file);
			}
		} else {
			Log.v(TAG, "responseEntity getFailCode() = " + entity.getCode());
			resetTrackerSenderValue();
			if (feedbackResultListener != null) {
				if (!entity.getCode().equals(Constants.MSG_UPLOAD_RESPONSE_SUCCESS_CODE)) {
					notifyFeedbackFailed(entity.getCode(), feedbackResultListener);
				} else {
					notifyFeedbackSuccess(entity.getInfo(), entity.getIp(),
							feedbackResultListener);
				}
			}
		}

	}

	private void updateTrackerContent(final Tracker tracker,
			final ResponseEntity entity, final UploadExtraInfo extraInfo,
			final UploadOption option,
			final IFeedbackResultListener feedbackResultListener,
			final File file) {

		Log.v(TAG, "updateTrackerContent()");
		try {

			// These casts throw ClassCastException for other implementations, which the catch
			// below reports as -100.
			UploadExtraInfoImpl extraInfoTemp = (UploadExtraInfoImpl) extraInfo; 
			UploadOptionImpl optionTemp = (UploadOptionImpl) option;
			
			writeCDNinfo(tracker, extraInfoTemp);
			StringBuilder sb = new StringBuilder();
			
			mBaos = new ByteArrayOutputStream(); // 字节数组输出流，数据将被存于字节数组中
			GZIPOutputStream gzip = new GZIPOutputStream(mBaos); // 压缩类，得到压缩输出流
			
			
			// Body order is header, crash file bytes (crash only), extra info text, log part, then
			// the trace file when asked. Example: a crash tracker with info abc starts with its
			// bizType, &=naja=&, abc, &=naja=&, log_content, &=naja=&.
			sb.append(tracker.getBizType()).append(UPDATE_TRACKER_SEPARATION)
			.append(entity.getInfo()).append(UPDATE_TRACKER_SEPARATION)
			.append(UPDATE_TRACKER_NAME).append(UPDATE_TRACKER_SEPARATION);
	
			FileHelper.writeStringToOutputStream(sb.toString(), gzip);
			
			writeCrashFile(tracker, gzip, file);
			
			FileHelper.writeStringToOutputStream(extraInfoTemp.toString(), gzip);
			
			writeMmapLog(tracker, gzip);
			
			if (optionTemp.isUploadTrace()) {
				writeTraceInfo(tracker,gzip);
			}

			updateLog(entity, feedbackResultListener, gzip, mBaos, Constants.UPLOAD_TRACKER);

		} catch (Exception e) {
			e.printStackTrace();
			resetTrackerSenderValue();
			notifyFeedbackFailed("-100", feedbackResultListener);
		}

	}

	/**
	 * Feedback trackers never carry the trace file, even when the option asks for it; every other
	 * biz type appends it.
	 */
	private void writeTraceInfo(Tracker tracker, GZIPOutputStream gzip) {
		Log.v(TAG, "writeTraceFileToOutputStream");
		switch (tracker.getBizType()) {
		case _BIZTYPE_FEEDBACK:

			Log.v(TAG, "no need to save trace info");
			break;
		default:
			FileHelper.writeTraceFileToOutputStream(mContext, gzip);
			break;
		}
	}

	/**
	 * Feedback and crash trackers skip CDN info; other types fill it from TrackerSender only when
	 * it is empty.
	 */
	private void writeCDNinfo(Tracker tracker,UploadExtraInfoImpl extraInfoTemp) {
		Log.v(TAG, "writeCDNinfo ");
		switch (tracker.getBizType()) {
		case _BIZTYPE_FEEDBACK:
		case _BIZTYPE_CRASH:
			Log.v(TAG, "crash not save cdninfo ");
			break;
		default:
			if (TextUtils.isEmpty(extraInfoTemp.getCDNInfo())) {
				extraInfoTemp.setCDNInfo(TrackerSender.getInstance()
						.getCDNInfo());
			}
			break;
		}
	}

	/**
	 * Picks the log part by biz type. Feedback writes the tracker's own log content if it is
	 * non-empty. Crash writes the mmap log file, or a fixed notice line when the
	 * upload-only-buffer setting is on. Other types write the mmap log file.
	 */
	private void writeMmapLog(Tracker tracker, GZIPOutputStream gzip) {
		Log.v(TAG, "writeMmapLog ");
		switch (tracker.getBizType()) {
		case _BIZTYPE_FEEDBACK:
			String logContent = tracker.getLogContent();
			if(!StringUtils.isEmpty(logContent)){
				FileHelper.writeStringToOutputStream(logContent, gzip);
			}
			break;
		case _BIZTYPE_CRASH:
			
			boolean isUploadOnlyBuffer = LogRecordSetting.isUploadOnlyBuffer(mContext);
			Log.v(TAG, "isUploadOnlyBuffer "+isUploadOnlyBuffer);
			if(isUploadOnlyBuffer){
				FileHelper.writeStringToOutputStream("isUploadOnlyBuffer is true ,so not send logcat", gzip);
			}else{
				FileHelper.writeLogFileToOutputStream(mContext, gzip,
						Constants.MMAP_LOG_PATH);
			}
			break;
		default:

			FileHelper.writeLogFileToOutputStream(mContext, gzip,
					Constants.MMAP_LOG_PATH);
			break;
		}
	}

	/**
	 * Only crash trackers append the crash file. The file is deleted after the copy attempt even
	 * when opening it failed, so each crash file is consumed once whatever the outcome.
	 */
	private void writeCrashFile(Tracker tracker, GZIPOutputStream gzip, File file) {
		Log.v(TAG, "writeCrashFile ");
		switch (tracker.getBizType()) {
		case _BIZTYPE_CRASH:
			if (file != null && file.exists()) {
				try {
					FileHelper.writeInputStreamToOutputStream(new FileInputStream(file), gzip);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				file.delete();
			}
			break;
		default:
			Log.v(TAG, "not crash ,do not save crash file ");
			break;
		}
	}

	/**
	 * Hands the gzip stream and its buffer to the sender matching type; any other type starts no
	 * upload.
	 */
	private void updateLog(final ResponseEntity entity,
			final IFeedbackResultListener feedbackResultListener,
			OutputStream filteroutputStream, OutputStream outputStream,
			int type) {
		Log.v(TAG, "Has go into uploadlog");
		// UPLOAD_TRACKER resets the tracker flag and UPLOAD_FEEDBACK the feedback flag, on both
		// outcomes.
		if (type == Constants.UPLOAD_TRACKER) {
			TrackerSender.getInstance().update(filteroutputStream,
					outputStream, new ITrackerCallback() {

						@Override
						public void onSuccess(String feedbackId) {
							 resetTrackerSenderValue();
							Log.v(TAG, " Tacker SUCCESS");
							// The id passed on comes from the upload callback, while the ip still
							// comes from the form response.
							notifyFeedbackSuccess(feedbackId, entity.getIp(),
									feedbackResultListener);
						}

						@Override
						public void onFail(String code) {
							 resetTrackerSenderValue();
							Log.v(TAG, " Tacker FAIL " + code);
							notifyFeedbackFailed(code, feedbackResultListener);
						}
					});
		} else if (type == Constants.UPLOAD_FEEDBACK) {

			FeedbackSender.getInstance().update(filteroutputStream,
					outputStream, new IFeedbackCallback() {

						@Override
						public void onSuccess(String feedbackId) {
							 resetFeedbackSenderValue();
							Log.v(TAG, " Feedback SUCCESS");
							notifyFeedbackSuccess(feedbackId, entity.getIp(),
									feedbackResultListener);
						}

						@Override
						public void onFail(String code) {
							 resetFeedbackSenderValue();
							Log.v(TAG, " Feedback FAIL " + code);
							notifyFeedbackFailed(code, feedbackResultListener);
						}
					});
		}
	}

	/**
	 * Posts the result to the main looper so listeners run on the UI thread. With no listener it
	 * releases the feedback flag instead.
	 */
	private void notifyFeedbackSuccess(final String feedbackId, final String ip,
			final IFeedbackResultListener feedbackResultListener) {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (feedbackResultListener != null) {
					feedbackResultListener.sendReportSuccess(feedbackId, ip);
				}
				else{
					resetFeedbackSenderValue();
				}
			}
		});
	}

	private void notifyFeedbackFailed(String info,
			final IFeedbackResultListener feedbackResultListener) {
		// A null code becomes the text notifyFeedbackFailed, so listeners never receive null.
		String tempInfo = info;
		if (info == null) {
			tempInfo = "notifyFeedbackFailed";
		}

		final String finalTempinfo = tempInfo;
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (feedbackResultListener != null) {
					feedbackResultListener.sendReportFailed(finalTempinfo);
				}
			}
		});
	}

	/**
	 * Public, so other classes can free the flag; it sets it without checking which send holds it.
	 */
	public void resetTrackerSenderValue() {
		Log.v(TAG, "resetTrackerSenderValue");
		isTrackerSendComplete = true;
	}

	public void resetFeedbackSenderValue() {
		Log.v(TAG, "resetFeedbackSenderValue");
		isFeedbackSendComplete = true;
	}

	/**
	 * Sends a recorder according to its type.
	 * 
	 * @param extraInfo
	 * @param option
	 * @param recorder
	 * @param feedbackResultListener
	 */
	public void sendRecorder(final UploadExtraInfo extraInfo,
			final UploadOption option, final Recorder recorder,
			final IFeedbackResultListener feedbackResultListener) {

		Log.v(TAG, "RecorderType = " + recorder.getRecorderType().toString());
		// Crash recorders need an existing, non-empty file but claim no busy flag, so they queue
		// behind whatever else is running.
		if (recorder.getRecorderType() == RecorderType._CRASH) {
			final File file = recorder.getFile();
			if (file == null) {
				Log.v(TAG, " file is null,not send Tracker,now return");
				return;
			}
			if (!file.exists()) {
				Log.v(TAG, " file is not exist,not send Tracker,now return");
				return;
			}
			if (file.length() <= 0) {
				Log.v(TAG, " file length is 0,now return");
				return;
			}
		} else if (recorder.getRecorderType() == RecorderType._FEEDBACK) {
			// A refused feedback recorder returns before anything is queued.
			if (!interceptFeedbackSendComplete(feedbackResultListener)) {
				return;
			}
		} else if (recorder.getRecorderType() == RecorderType._ERROR
				|| recorder.getRecorderType() == RecorderType._FEEDBACK_AUTO) {
			// Error and auto-feedback recorders share the tracker flag with sendFeedback. Any
			// other recorder type claims no flag.
			if (!interceptTrackerSendComplete(feedbackResultListener)) {
				return;
			}
		}

		if (mExecutor != null) {
			mExecutor.execute(new Runnable() {

				@Override
				public void run() {
					Log.v(TAG,
							">>>>> Recorder.BizType = "
									+ recorder.getRecorderType().toString());

					RecorderType type = recorder.getRecorderType();

					switch (type) {
					case _CRASH:
					case _FEEDBACK_AUTO:
						sendTrackerForm(extraInfo, option, recorder.getTracker(), feedbackResultListener,recorder.getFile());
						break;
					case _FEEDBACK:
						sendFeedbackForm(extraInfo, option, recorder.getFeedback(),
								feedbackResultListener);

						// After a manual or second feedback, a leftover renamed temp log is sent
						// as its own feedback. It reuses the same Feedback object with its brief
						// changed in place to LOGRECORD_LAST_FEEDBACK. The file is deleted only
						// after sendFeedbackForm returns, by which time updateFeedbackContent has
						// written it into the gzip body.
						RecorderLogType logType = recorder.getLogType();
						if (logType == RecorderLogType.LOGRECORD_MANUAL_FEEDBACK
								|| logType == RecorderLogType.LOGRECORD_SECOND_FEEDBACK) {
							if (!TextUtils
									.isEmpty(Constants.MMPA_LAST_RENAMED_TEMP_LOG_PATH)) {
								File renamedTempLogFile = new File(
										Constants.MMPA_LAST_RENAMED_TEMP_LOG_PATH);
								if (renamedTempLogFile.exists()) {
									Feedback feedback = recorder.getFeedback();
									feedback.setBrief(RecorderLogType.LOGRECORD_LAST_FEEDBACK.toString());
									// No listener is passed, so this send reports nothing, and its
									// success path releases the feedback flag through
									// notifyFeedbackSuccess.
									sendFeedbackForm(extraInfo, option, feedback, null);
									renamedTempLogFile.delete();
								}
							}
						}
						break;
					case _ERROR:
						// The tracker flag was claimed before queuing, so getSendTrackerFlag
						// releases it itself whenever it refuses.
						boolean flag = getSendTrackerFlag(recorder.getTracker().getMacAddress());
						if (flag) {
							sendTrackerForm(extraInfo, option, recorder.getTracker(), feedbackResultListener,recorder.getFile());
						}
						
						break;
					default:
						break;
					}

				}
			});

		}

	}


	/**
	 * Claims the feedback flag or refuses, on the caller's thread before the task is queued. A
	 * refusal calls lastsendNotComplete and a claim calls beginsendLog.
	 */
	private boolean interceptFeedbackSendComplete(
			final IFeedbackResultListener feedbackResultListener) {
		Log.v(TAG, "isFeedbackSendComplete = " + isFeedbackSendComplete);
		if (!isFeedbackSendComplete) {
			if (feedbackResultListener != null) {
				feedbackResultListener.lastsendNotComplete();
				Log.v(TAG, " feedbackResultListener.lastsendNotComplete ,now return");
				isFeedbackSendComplete = false;
			}
			return false;
		} else {

			isFeedbackSendComplete = false;
			if (feedbackResultListener != null) {
				feedbackResultListener.beginsendLog();
			}
			return true;
		}
	}

	/**
	 * Unlike the feedback check, this one calls no listener method either way.
	 */
	private boolean interceptTrackerSendComplete(
			final IFeedbackResultListener feedbackResultListener) {

		Log.v(TAG, "isTrackerSendComplete = " + isTrackerSendComplete);
		if (!isTrackerSendComplete) {
			Log.v(TAG, " feedbackResultListener.lastsendNotComplete ,now return");
			return false;
		} else {
			isTrackerSendComplete = false;
			return true;
		}
	}

	

	/**
	 * Lets an error tracker through only if its MAC is sampled, fewer than sTrackerMaxSize sends
	 * are stored for today, and more than sIntervalTime seconds have passed since the last stored
	 * send.
	 */
	private boolean getSendTrackerFlag(String mMacAddress) {
		

		// intercept Mac Address
		boolean flag = interceptMacAddress(mMacAddress);

		// Like the two limit checks below, this return frees the tracker flag.
		if (!flag) {

			Log.e(TAG, ">>>>> mac intercept is succ, don't need to send Tracker");
			resetTrackerSenderValue();
			return false;
		}
		
		int maxsize = JsonParseUtils.sTrackerMaxSize;
		int intervaltime = JsonParseUtils.sIntervalTime;
		Log.d(TAG, ">>>>>maxSize,intervalTime = " + maxsize + "," + intervaltime);
		
		// With nothing stored, the count is 0, the time 0 and the date defaults to today. A first
		// send therefore takes the same-day branch, with its interval counted from time 0.
		int curSize = LogRecordPreference.getInstance(mContext).getValue(Constants.KEY_LOGCAT_ERROR_SENDNUM, 0);
		long preTime = LogRecordPreference.getInstance(mContext).getValue(Constants.KEY_LOGCAT_ERROR_PRETIME, 0L);
		String preDate = LogRecordPreference.getInstance(mContext).getValue(Constants.KEY_LOGCAT_ERROR_DATE, StringUtils.getDate(null));
		
		String curDate = StringUtils.getDate(null);
		long   curTime = Calendar.getInstance().getTimeInMillis();
		
		Log.d("test", ">>>>>test, curSize:" + curSize);
		Log.d("test", ">>>>>test, curTime:" + curTime);
		Log.d("test", ">>>>>test, preTime:" + preTime);
		Log.d("test", ">>>>>test, preDate:" + preDate);

		if (curDate.equals(preDate)) {
			Log.d(TAG, ">>>>> preDate【in】");

			// Example: maxsize 5 with curSize 5 refuses, while curSize 4 goes on to the interval
			// check.
			if (curSize >= maxsize) {
				
				Log.e(TAG, ">>>>> send Tracker( _ERROR ) Fail -【max number limited】");
				resetTrackerSenderValue();
				return false;
			}
			
			// Milliseconds are truncated to whole seconds. A gap of 59,900 ms gives 59 and is
			// refused when intervaltime is 60; a gap of exactly 60 s is refused too because the
			// test is <=.
			int interval = (int) ((curTime-preTime)/1000);
			Log.d("test", ">>>>>interval = " + interval);
			if(interval <=intervaltime){
				
				Log.e(TAG, ">>>>> send Tracker( _ERROR ) Fail - 【interval time limited】");
				resetTrackerSenderValue();				
				return false;
			}
			
		} else {
			
			Log.d(TAG, ">>>>> preDate【out】," + curDate +"，reset date");
			
			// A new date restarts the count, and the first send of that date skips both limit
			// checks.
			LogRecordPreference.getInstance(mContext).setValue(Constants.KEY_LOGCAT_ERROR_DATE, curDate);
			curSize = 0;
		}
		
		// Count, time and date are stored only for an accepted send, so refused attempts do not
		// push the interval forward, and on a new date the count starts over.
		curSize++;
		LogRecordPreference.getInstance(mContext).setValue(Constants.KEY_LOGCAT_ERROR_DATE, curDate);
		LogRecordPreference.getInstance(mContext).setValue(Constants.KEY_LOGCAT_ERROR_SENDNUM, curSize);	
		LogRecordPreference.getInstance(mContext).setValue(Constants.KEY_LOGCAT_ERROR_PRETIME, curTime);
	
		return true;
	}

	/**
	 * Samples devices by the last decimal digit of the MAC read as one hex number. Example:
	 * 00:00:00:00:00:1F becomes 1F = 31, digit 1, sampled when the list is 1,3,5.
	 */
	private boolean interceptMacAddress(String mMacAddress) {
		
		boolean isSampled = false;
		
		String macSampling = JsonParseUtils.sMacSampling;
		Log.d(TAG, ">>>>>macSampling = " + macSampling);

		// Entries are compared as written, without trimming, so an entry " 1" never matches.
		String[] sampledDigits = macSampling.split(",");
		int macDigit = 0;

		try {

			String mac16 = mMacAddress.replaceAll(":", "");
			BigInteger mac10 = new BigInteger(mac16, 16);
			macDigit = mac10.remainder(BigInteger.valueOf(10)).intValue();
			
			Log.d(TAG, ">>>>>MAC 16 = " + mac16);
			Log.d(TAG, ">>>>>MAC 10 = " + mac10);
			Log.d(TAG, ">>>>>MAC 10,Remainder = " + macDigit);
			
		} catch (Exception e) {

			// If parsing fails, as for a null or non-hex address, macDigit stays 0, so the device
			// is sampled only when 0 is listed.
			Log.e(TAG, ">>>>>interceptMacAddress Exception");
		}
		
		
		for (String s : sampledDigits) {
			if (String.valueOf(macDigit).equals(s)) {
				
				isSampled = true;
				break;
			}
		}

		return isSampled;
	}

}
