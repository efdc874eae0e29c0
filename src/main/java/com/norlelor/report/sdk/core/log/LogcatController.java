package com.norlelor.report.sdk.core.log;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;

import com.norlelor.report.sdk.config.Constants;
import com.norlelor.report.sdk.config.LogRecordSetting;
import com.norlelor.report.sdk.core.log.reader.LogcatReader;
import com.norlelor.report.sdk.helper.JsonParseUtils;
import com.norlelor.report.sdk.helper.logcat.XLogUtis;

import java.io.File;
import java.io.IOException;

/**
 * Copies logcat output into the log file on a worker thread. Writing stops for good once free
 * space on /data falls under 50 MB.
 */
public class LogcatController{
	private static final String TAG = "LogRecord/LogcatController";
	public boolean mIsKilled = false;
	private Context mContext;
	private Thread mLogcatThread;
	
    /**
     * Shared by every read. Only the first `line` bytes of each read are written.
     */
    private byte[] mBuffer = new byte[10240];
    private LogcatReader mLogcatReader;
    
    private int mLogSize = 0;
    private boolean mIsEnableWrite = true;
    
    private String mDataPathStr;
    private StatFs mDataFs;
	 
	public LogcatController(Context context){
		mContext = context;
		
	}
	
	public void OnCreate(){
		Log.v(TAG, "OnCreate");
	}
	
	public void onStartCommand()
	{
		Log.v(TAG, "onStartCommand");
		
		    File data = Environment.getDataDirectory();
	        mDataPathStr = data.getPath();
	        mDataFs = new StatFs(mDataPathStr);
		    
		    
			// Only one reader thread runs at a time. A repeat start command while it is alive is
			// ignored.
			if (mLogcatThread != null && mLogcatThread.isAlive()){
				Log.e(TAG, "mLogcatThread.isAlive()~~~");
			}else{
				Log.e(TAG, "mLogcatThread.is null~~~");
				// A new start clears the kill flag, so an earlier stop does not end this pass.
				mIsKilled = false;
				mLogcatThread = new Thread(new Runnable() {

					@Override
					public void run() {

						try {
							
						 writeLogcatLine(Constants.LOGCAT_RETRY_TIMES);
						} catch (Exception e) {
							Log.v(TAG, "onStart unexpected IOException", e);
							XLogUtis.write(getException(e));
						} finally {
							// However the loop ends, normally or by exception, the logcat process
							// is stopped.
							killProcess();
							XLogUtis.write("logrecord ended");
						}
					}

				});

				mLogcatThread.start();
			}
	}

	/**
	 * Bound to the Looper of the thread that constructs the controller. The hourly message starts
	 * a reader thread, so the blocking read never runs on that Looper. writeLogcatLine(0) makes
	 * one pass, because times becomes 1 >= 0, and then schedules the next hourly run.
	 */
	Handler mHandler = new Handler(){
	         @Override
	         public void handleMessage(Message msg) {
	                 switch (msg.what) {
	                 case MSG_EXCUTE_LOGCAT_PROCESS:
                            mIsKilled = false;
                            mLogcatThread = new Thread(new Runnable() {
                                public void run() {
                                    writeLogcatLine(0);
                                }
                            });
                            mLogcatThread.start();
	                        break;
	                 }
	                 super.handleMessage(msg);
	         }	         
	};
	
	 static final private int MSG_EXCUTE_LOGCAT_PROCESS = 100;
	 
	 /**
	  * Makes repeatTimes reader passes, at least one, then schedules another pass one hour later.
	  * It returns without rescheduling when killed, when writing is disabled, or in single-read
	  * mode.
	  */
	 private void writeLogcatLine(int repeatTimes)
	 {	 
	    try {
	    	int times = 0;
	    	
	    	while(true){
	    		Log.v(TAG, " repeat  Times =  " + times);
	    		XLogUtis.write(" repeat  Times =  " + times);
	    		
	    		
				initializeReader(mContext);				
				LogRecordSetting.getInstance().setLogcatReaderExist(mContext, true);

				while (true) {// read logcat
					// -1 means the reader has ended. After a kill the pass ends; otherwise logcat
					// exited unusually, the inner loop exits and the outer loop starts a fresh reader.
					int line = mLogcatReader.readContent(mBuffer);

					if (line == -1)
					{
						if(!mIsKilled){
							LogRecordSetting.getInstance().setLogcatReaderExist(mContext, false);
							Log.v(TAG, " handler start,mLogcatReader line  is null,logcat exit unusual");
							XLogUtis.write(Constants.LOGCAT_PROCESS_EXIST_UNUSUAL);
							Log.v(TAG, " isServiceExitUnusual = true");
						}else{
							return;
						}
						break;
					}
					else
					{
					    // The check runs before the write, so the chunk that trips the limit is
					    // not written.
					    checkDataSize(line);

						if(mIsEnableWrite){
							XLogUtis.write(mBuffer, line);
												
							//如果配置为单次读取，则直接返回
							if(JsonParseUtils.isReadLogNoLooper()){
								Log.v(TAG, " JsonParseUtils.isReadLogNoLooper() =  ture");
								return;
							}
							
						}else{
							XLogUtis.write("mIsEnableWrite  is false ");
							return;
							
						}
						
						
					}
								
					if (mIsKilled){
						Log.v(TAG, " writeLogcatLine iskilled ");
					    return;
					    
					}
				}
				
				times ++;
				if(times >= repeatTimes)
				{
					sendDelayedExcute();
				    break;
				}
	    	}
	    	
		} catch (IOException e) {
			e.printStackTrace();
		}
	 }
	    
	 private void checkDataSize(int line){
		 
		 	//检测集体存储, 超过一定大小, 判断磁盘大小, 若磁盘剩余大小<50M, 则不写入
		    mLogSize += line;
			// Example: after 512,000 bytes the counter resets to 0 and free space is checked.
			// Nothing in this class sets mIsEnableWrite back to true.
			if(mLogSize >= Constants.WRITE_LOGCATFILE_CHECK)
			{
				mLogSize = 0;

				if(!isBoxMemoryEnough())
				{
					mIsEnableWrite = false;				
				}	
			}
	 }

	
	 private boolean isBoxMemoryEnough(){
		 boolean result = false;
		 
		 // restat refreshes the cached figures. Without it, the first stat taken in onStartCommand
		 // would be reused.
		 mDataFs.restat(mDataPathStr);
		
		  // 获得data分区剩余空间大小
		long  sizes =  (long)mDataFs.getFreeBlocks() * mDataFs.getBlockSize();

		if (sizes >= (50*1024*1024))
	    {
			result = true;
	    }
	    else
	    {
	    	result = false;
	    	Log.v(TAG, "data大小不足，无法继续写入" + ", sizes = " + sizes);
	    	
	    }
	    
		return result;
	 }
	 
		
		
		/**
		 * Posts after 3,600,000 ms (one hour). The runnable then sends MSG_EXCUTE_LOGCAT_PROCESS
		 * to the same handler.
		 */
		public void sendDelayedExcute(){ //一小时后再次循环
			Log.v(TAG, " sendDelayedExcute ");
	        mHandler.postDelayed(new Runnable() {
	            public void run() {
	                Message msg = new Message();
	                msg.what = MSG_EXCUTE_LOGCAT_PROCESS;
	                mHandler.sendMessage(msg);
	            }
	        }, Constants.LOGCAT_READER_RESTART_TIME) ;
		}	    
	    

	 
	 
	 private void initializeReader(Context context) throws IOException {
	     // Leaves the kill flag alone: a stop that came before this reader existed still ends the
	     // pass after its first chunk. The start and the hourly restart clear the flag.
	     mLogcatReader = new LogcatReader(context);
	 }
	 
	 public void onDestory(){
	 	Log.v(TAG, "OnDestory ");
	 	// Drops any queued restart, the posted hourly Runnable and its message, before killing the
	 	// reader.
	 	mHandler.removeCallbacksAndMessages(null);
	 	killProcess();
		 
	 }
	 
	 /**
	  * mIsKilled is set even when no reader exists yet. The thread reference is dropped without
	  * interrupting the thread.
	  */
	 public void killProcess()
	 {
		Log.i(TAG, "killProcess mIsKilled = " + mIsKilled);
		try {
			if(mLogcatReader != null)
			{
				Log.v(TAG, "mLogcatReader is not null ");
				mLogcatReader.killQuietly();
			}
			mIsKilled = true;
			
			if(mLogcatThread != null)
			{
				mLogcatThread = null;
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	 }
	 
	private String getException(Exception ex){
	     StringBuffer sb = new StringBuffer();
	     sb.append("FATAL Exception: " + ex.getMessage() + "\n");
	     StackTraceElement[] elements = ex.getStackTrace();
	     for(int i=0;i<elements.length;i++){
	             sb.append(elements[i].toString() + "\n");
	     }
	     return sb.toString();
	}
	 
	 
}
