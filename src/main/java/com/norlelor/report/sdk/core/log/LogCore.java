/*
 * Sets up and drives the app's log recording. init checks that the data partition has at least 100
 * MB free and derives the log and temp file paths under the app files directory. In the main
 * process it then starts the XLog engine with a LogcatController; in other processes it schedules
 * a LogcatClient connection five seconds later. startRecord and stopRecord go to the controller in
 * the main process and to ServiceHelper elsewhere, reporting each outcome to the optional
 * ILogListener. Log calls funnel through addlog, and getLog flushes XLog, returns the head of the
 * log file and deletes it, falling back to the logcat buffer.
 */
package com.norlelor.report.sdk.core.log;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.Log;

import com.norlelor.report.core.log.ILogCore;
import com.norlelor.report.core.log.ILogListener;
import com.norlelor.report.sdk.config.Constants;
import com.norlelor.report.sdk.config.LogRecordSetting;
import com.norlelor.report.sdk.core.log.messenger.LogcatClient;
import com.norlelor.report.sdk.helper.FileHelper;
import com.norlelor.report.sdk.helper.JsonParseUtils;
import com.norlelor.report.sdk.helper.ilog.GalaLogUtils;
import com.norlelor.report.sdk.helper.logcat.RuntimeHelper;
import com.norlelor.report.sdk.helper.logcat.ServiceHelper;
import com.norlelor.report.sdk.helper.logcat.XLogUtis;
import com.norlelor.video.log.XLog;

import java.io.File;

public class LogCore implements ILogCore {
    private String TAG = "LogCore";
    // 系统上下文
    private volatile Context mContext;
    // 用于记录log的c写入文件路径
    private String mLogpath;
    // 临时log文件路径
    private String mLogTempFilePath;
    // 主进程
    private boolean misMainProcess;
    /**
     * Created only in the main process after XLog init succeeds. It is null otherwise and after
     * release, which is why most methods null-check it.
     */
    private LogcatController mLogcatController;
    /**
     * Set by init: true sends addlog output to Android logcat, false sends it to XLog.
     */
    private boolean misAddToLogcat = false;
    // 初始化是否成功
    private volatile boolean mIsInitedSuccess = false;
    ///  logcat 状态监听
    private ILogListener mLogListener;
    
    /**
     * Four-argument form; passes isMemoryOnly = false to the full init.
     */
    public boolean init(Context context, boolean isMainProcess, ILogListener listener, boolean isAddToLogcat) {
        return init(context, isMainProcess, listener, isAddToLogcat, false);
    }
    
    
    /**
     * Returns true only when free space suffices and, in the main process, XLog init succeeds.
     * Non-main processes report true before the delayed client connection has even been attempted.
     */
    @Override
    public boolean init(Context context, boolean isMainProcess, ILogListener listener, boolean isAddToLogcat, boolean isMemoryOnly) {
        Log.v(TAG, "init() ");
        Log.v(TAG, "isMainProcess = " + isMainProcess);
        // Fields are stored first because the delayed runnable and every later call read them.
        mContext = context;
        this.misMainProcess = isMainProcess;
        this.mLogListener = listener;
        this.misAddToLogcat = isAddToLogcat;
        
        //生成临时文件路径
        mLogTempFilePath = mContext.getFilesDir().getAbsolutePath() + Constants.MMAP_LOG_TEMP_FILE_PATH__SUFFIX;
        Log.i(TAG , "mLogTempFilePath = " + mLogTempFilePath);
        //如果已存在临时文件，保存为上次临时文件
        File tempFile = new File(mLogTempFilePath);
        // A temp file left from the previous run is moved aside to the last-temp name, and that
        // path is published in Constants so the old content is kept rather than reused.
        if (tempFile.exists())
        {
            Constants.MMPA_LAST_RENAMED_TEMP_LOG_PATH = mContext.getFilesDir().getAbsolutePath() + Constants.MMAP_LAST_LOG_TEMP_FILE_PATH_SUFFIX;
            File lastRenamedTempFile = new File(Constants.MMPA_LAST_RENAMED_TEMP_LOG_PATH);
            tempFile.renameTo(lastRenamedTempFile);
        }

        // The settings singleton gets the context before its upload max size is read below.
        LogRecordSetting.getInstance().setContext(mContext);
        // This check must come first: on success it also assigns mLogpath, which the XLog init
        // below uses. On failure nothing is started and init returns false.
        if (isBoxMemoryEnough()) {
            if (isMainProcess) {
                Log.i(TAG, "mLogpath = " + mLogpath);
                // The cast narrows the long max size to int, which keeps any value up to
                // Integer.MAX_VALUE, such as the 104857600-byte upper limit in Constants.
                boolean isInited = XLogUtis.init(mLogpath, (int)LogRecordSetting.getInstance().getUploadLogcatRecordMaxSize(), isMemoryOnly);
                if (isInited) {
                    // An existing controller is reused, so calling init twice keeps a single
                    // controller.
                    if (mLogcatController == null)
                    {
                        mLogcatController = new LogcatController(context);
                    }
                    if (null != mLogListener) {
                        mLogListener.initSuccess();
                    }
                } else {
                    if (null != mLogListener) {
                        mLogListener.initFail();
                    }
                }
                mIsInitedSuccess = isInited;
            } else {
                Log.v(TAG, "LogcatClient begin");
                // Handler() binds to the calling thread's Looper, so this branch needs init called
                // on a thread that has one; the connect runs 5000 ms later on that thread.
                new Handler().postDelayed(new Runnable() {
                    
                    @Override
                    public void run() {
                        LogcatClient.initialize(mContext);
                        LogcatClient.instance().connect();
                        Log.v(TAG, "LogcatClient conect");
                    }
                }, 5000);
                // Set to true at once, before the delayed connect has run or succeeded.
                mIsInitedSuccess = true;
            }
        } else {
            mIsInitedSuccess = false;
        }
        return mIsInitedSuccess;
    }
    
    /**
     * 判断data目录的剩余空间是否满足需求条件<br/>
     * 当核心空间不足时不能记录日志  <br/>
     * 
     * @return true:满足记录条件  false：不满足
     */
    public boolean isBoxMemoryEnough() {
        // 检查是否data空间小于100M
        boolean bRet =  false;
        //data/目录检查
        File dataFile = Environment.getDataDirectory();
        // StatFs reports block size and free block count for the partition holding this path.
        StatFs statfs = new StatFs(dataFile.getPath());

        long averageBlockSize = statfs.getBlockSize();
        // 获取DATA空间的空闲块数
        long freeBlocks = statfs.getFreeBlocks();
        // 计算DATA空间剩余空间
        long totalFreeSpace = freeBlocks * averageBlockSize;
        Log.v(TAG , "data剩余空间大小：" + totalFreeSpace);
        
        // With 4096-byte blocks and 25600 free blocks, the free space is 104857600 bytes, exactly
        // 100 * 1024 * 1024, which passes because the test is >=; one block fewer fails.
        if (totalFreeSpace >= 100 * 1024 * 1024) { // 100M
            Log.v(TAG, "data大小充足，可以记录log");
            bRet = true;
            // mLogpath and the shared Constants.MMAP_LOG_PATH are set only on success, so after a
            // failed check getLog keeps reading the /sdcard default path.
            mLogpath = mContext.getFilesDir().getAbsolutePath() + Constants.MMAP_LOG_PATH_SUFFIX;
            Constants.MMAP_LOG_PATH = mLogpath;
        } else {
            Log.v(TAG, "data大小不足，无法记录log");
            bRet = false;
        }

        return bRet;
    }
    
    @Override
    public boolean startRecord() {
        Log.v(TAG, "startRecord() ");
        Log.v(TAG, "isMainProcess = " + misMainProcess);
        boolean isSuccess = false;
        // The main process counts as started as soon as the controller exists.
        if (misMainProcess){ 
            if ( mLogcatController != null) {
                 mLogcatController.onStartCommand();
                 isSuccess = true;
            }
        } else {
            // Other processes delegate to ServiceHelper and report its result.
            isSuccess = ServiceHelper.startService(misMainProcess, mContext);
        }
        if (isSuccess) {
            if (null != mLogListener) {
                mLogListener.onStartRecordSuccess();
            }
        } else {
            if (null != mLogListener) {
                mLogListener.onStartRecordFail();
            }
        }
        return isSuccess;
    }

    @Override
    public boolean stopRecord() {
        Log.v(TAG, "stopRecord misMainProcess = " +misMainProcess);
        boolean isSuccess = false;
        if (misMainProcess) {
            
            // Same split as startRecord. release relies on this branch calling onDestory before it
            // sets the controller to null.
            if ( mLogcatController != null) {
                mLogcatController.onDestory();
                isSuccess = true;
           }
        } else {
            isSuccess = ServiceHelper.stopService(misMainProcess, mContext);
        }
        if (isSuccess) {
            if (null != mLogListener) {
                mLogListener.onStopRecordSuccess();
            }
        } else {
            if (null != mLogListener) {
                mLogListener.onStopRecordFail();
            }
        }
        return isSuccess;
    }
    
    /**
     * Order matters: the kill flag and process kill come first, stopRecord still needs the
     * controller, and only then is it nulled. With no controller, as in a non-main process, the
     * first dereference throws, so the catch returns false without releasing XLog or disconnecting
     * the client.
     */
    public boolean release() {
        Log.v(TAG, "release() ");
        boolean isSuccess = false;
        try {
            mLogcatController.mIsKilled = true;
            ///  释放log进程
            mLogcatController.killProcess();
             /// 停止记录
            stopRecord();
            //   释放log引擎
            XLogUtis.release();
            mLogcatController = null;
            LogcatClient client =   LogcatClient.instance();
            // The client is checked for null and for an open connection before disconnecting.
            if (client != null && client.isConnected()) {
                LogcatClient.instance().disconnect();
            }
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
            isSuccess = false;
        }
        return isSuccess;
    }
    
    /**
     * These lifecycle hooks are forwarded to the controller; without one they only log.
     */
    public void onCreate() {
        Log.v(TAG, "onCreate");
        if (mLogcatController != null) {
            mLogcatController.OnCreate();
        } else {
            Log.v(TAG, "mLogcatController is null");
        }
    }

    @Override
    public void onStartCommand() {
        Log.v(TAG, "onStartCommand");
        if (mLogcatController != null) {
            mLogcatController.onStartCommand();
        } else {
            Log.v(TAG, "mLogcatController is null");
        }
    }

    public void onDestroy() {
        Log.v(TAG, "onDestroy");
        if (mLogcatController != null) {
            mLogcatController.onDestory();
        } else {
            Log.v(TAG, "mLogcatController is null");
        }
    }

    /**
     * The size argument caps only the returned string; the file read itself is capped by the
     * configured upload max size.
     */
    @Override
    public String getLog(long size) {
        String result = "";
        // Flushes XLog first so the file holds the buffered lines before it is read.
        XLog.sync();
        File tempFile = new File(Constants.MMAP_LOG_PATH);
        if (tempFile != null && tempFile.exists()) {
            // Reads from the front up to the upload max size, then deletes the file. A second call
            // therefore finds no file and returns the logcat buffer instead.
            result = FileHelper.getAssignFile(tempFile, LogRecordSetting.getInstance().getUploadLogcatRecordMaxSize(), Constants.LOGFILE_FRONT);
            FileHelper.deleteFile(tempFile);
        } else {
            result = RuntimeHelper.getLogcatBuffer();
        }
        return FileHelper.getSizeString(result, size);
    }
    
    /**
     * 获取最近logcat缓存的log日志
     */
    public String getLogFromLogcatBuffer(long size) {
        // Skips the log file and XLog entirely.
        return FileHelper.getSizeString(RuntimeHelper.getLogcatBuffer(), size);
    }
    

    @Override
    public void snapShot() {
        Log.v(TAG, "snapShot()");
        XLog.sync();
    }

    public void setJSCongfig(String JsonConfig) {
        // The config is dropped, not queued, when init has not succeeded.
        if (!mIsInitedSuccess) {
            Log.i(TAG, "LogCore is not inited, do not setJSCongfig");
            return;
        }
        JsonParseUtils.parseJson(JsonConfig, mContext);
    }
    
    /** 
     * 添加日志，写入logcat或XLog
     */
    public void addlog(String level, String tag, String msg, Throwable tr) {
        if (misAddToLogcat) {
            // Log.getStackTraceString(null) gives an empty string, so a call without a throwable
            // still ends in a newline.
            Log.println(GalaLogUtils.getPriority(level), tag, msg + "\n" + Log.getStackTraceString(tr));
        } else {
            // On the XLog path each structured entry gets its own trailing newline, so entries
            // stay one per line.
            String mDataText = GalaLogUtils.convertToGalaLogStructure(mContext, level, tag, msg, tr);
            XLogUtis.write(mDataText + "\n");
        }
    }
    
    /**
     * Two-argument forms pass a null throwable. Every level letter goes to addlog, which maps it
     * through GalaLogUtils.getPriority when writing to logcat.
     */
    public void V(String tag, String msg) {
        V(tag, msg, null);
    }
    
    public void D(String tag, String msg) {
        D(tag, msg, null);
    }
    
    public void I(String tag, String msg) {
        I(tag, msg, null);
    }
    
    public void W(String tag, String msg) {
        W(tag, msg, null);
    }
    
    public void E(String tag, String msg) {
        E(tag, msg, null);
    }
    
    public void A(String tag, String msg) {
        A(tag, msg, null);
    }

    public void V(String tag, String msg, Throwable tr) {
        addlog("V", tag, msg,  tr);
    }

    public void D(String tag, String msg, Throwable tr) {
        addlog("D", tag, msg,  tr);
    }

    public void I(String tag, String msg, Throwable tr) {
        addlog("I", tag, msg,  tr);
    }

    public void W(String tag, String msg, Throwable tr) {
        addlog("W", tag, msg,  tr);
    }

    public void E(String tag, String msg, Throwable tr) {
        addlog("E", tag, msg,  tr);
    }

    public void A(String tag, String msg, Throwable tr) {
        addlog("A", tag, msg,  tr);
    }
}
