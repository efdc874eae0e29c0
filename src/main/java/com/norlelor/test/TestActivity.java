/*
 * Drives the log and report cores from a test screen, through five buttons and a MENU-key gesture.
 * onCreate builds the upload, log, multiprocess and message-handler cores and stores them in
 * fields, and onClick and dispatchKeyEvent then call into them, so onCreate must run before any
 * handler. The send methods share one feedbackExtraInfo and one feedbackOption, re-parsing fresh
 * maps into them before each recorder is sent. Two background threads time a million log writes,
 * one with a lock and one without. Two HTTP helpers gzip file contents and POST them, turning any
 * failure into a status string or "-100".
 */
package com.norlelor.test;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.norlelor.report.R;
import com.norlelor.report.core.log.ILogCore;
import com.norlelor.report.core.log.ILogListener;
import com.norlelor.report.core.multiprocess.IMultiProcess;
import com.norlelor.report.core.upload.IUploadCore;
import com.norlelor.report.core.upload.config.UploadExtraInfo;
import com.norlelor.report.core.upload.config.UploadOption;
import com.norlelor.report.core.upload.recorder.Recorder;
import com.norlelor.report.core.upload.recorder.RecorderLogType;
import com.norlelor.report.core.upload.recorder.RecorderType;
import com.norlelor.report.msghandler.IMsgHandlerCore;
import com.norlelor.report.msghandler.IMsgHandlerListener;
import com.norlelor.report.sdk.core.log.DefaultLogCatListener;
import com.norlelor.report.sdk.core.log.LogCore;
import com.norlelor.report.sdk.core.multiprocess.MultiProcessProxy;
import com.norlelor.report.sdk.core.upload.UploadCore;
import com.norlelor.report.sdk.core.upload.config.UploadExtraInfoImpl;
import com.norlelor.report.sdk.core.upload.config.UploadOptionImpl;
import com.norlelor.report.sdk.helper.logcat.XLogUtis;
import com.norlelor.report.sdk.scene.DefaultMsgHandlerListener;
import com.norlelor.report.sdk.scene.MsgHandlerCore;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class TestActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "LogRecord/TestActivity ";
    static {
        // Runs once when the class is first initialized, before onCreate or any other instance
        // code; if the library cannot be loaded, class initialization fails with an
        // UnsatisfiedLinkError.
        System.loadLibrary("xlog");
    }

    /**
     * sendTrackerLog is bound to the sendCrash view id, so its clicks arrive in onClick under the
     * sendCrash case.
     */
    private Button sendTrackerLog, sendFeedback, sendLogResult, sendError, saveFile;
    ILogCore mLogCore;
    IUploadCore mUploadCore;
    IMsgHandlerCore mMsgHandlerCore;
    IMultiProcess mMultiProcess;
    IMsgHandlerListener mMsgHandlerListener;
    ILogListener mLogListener;
    /**
     * Cleared by the sendLogResult click.
     */
    private boolean flag = true;

    protected static String URL_FEEDBACK_S = "http://feedback.example/f/b/s.html";
    protected static String URL_FEEDBACK_P = "http://feedback.example/f/b/p.html";
    protected static String VRS_CDN_SERVER = "http://data.video.example/";
    /**
     * Number of quick MENU releases in a row that toggles recording in dispatchKeyEvent.
     */
    private final int COUNT_TIMES = 5;
    /**
     * Length of the current run of quick MENU releases; it restarts at 1 whenever a gap exceeds
     * 500 ms.
     */
    private int tempCount = 1;
    /**
     * Monitor taken around every single write in the synchronized timing loop, so that loop pays
     * one lock per write.
     */
    private Object lock = new Object();
    /**
     * Time of the last MENU release in milliseconds; 0 means none seen yet, so the first press can
     * never count as quick.
     */
    private long tempTimes = 0;
    /**
     * Local record of whether startRecord or stopRecord was called last; the log core itself is
     * never asked.
     */
    private boolean isServiceRunning;
    /**
     * When false, dispatchKeyEvent skips the MENU gesture and just passes every key on.
     */
    private boolean mIsLogRecordEnable = true;
    public boolean isLogRecordEnable() {
		return mIsLogRecordEnable;
	}

	public void setLogRecordEnable(boolean mIsLogRecordEnable) {
		this.mIsLogRecordEnable = mIsLogRecordEnable;
	}

	/**
	 * Reused by sendCrash, sendError and sendFeedback; each call parses new maps into these two
	 * objects before sending, so a send sees only the values from its own call.
	 */
	UploadExtraInfo feedbackExtraInfo;
    UploadOption feedbackOption;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "TestActivity onCreate");
        setContentView(R.layout.activity_main);
        
        // binding
        sendTrackerLog = findViewById(R.id.sendCrash);
        sendFeedback = findViewById(R.id.sendFeedback);
        sendLogResult = findViewById(R.id.sendLogResult);
        sendError = findViewById(R.id.sendError);
        saveFile = findViewById(R.id.saveFile);
        
        // setOnclickListener
        sendError.setOnClickListener(this);
        sendTrackerLog.setOnClickListener(this);
        sendFeedback.setOnClickListener(this);
        sendLogResult.setOnClickListener(this);
        saveFile.setOnClickListener(this);
        
        // init UploadCore LogCore MsgHandlerCore
        mUploadCore = new UploadCore();
        // The upload core must exist before MsgHandlerCore is built, because it is passed to that
        // constructor.
        mLogCore = new LogCore();
        mMultiProcess = new MultiProcessProxy();
        {
            mMsgHandlerListener = new DefaultMsgHandlerListener(this);
            mMsgHandlerCore = new MsgHandlerCore(mUploadCore, mMsgHandlerListener);
        }
        mLogListener = new DefaultLogCatListener(this);
        // The log core is initialized before onStartCommand is called on it; later calls to
        // getLog, snapShot, startRecord and stopRecord use this instance.
        mLogCore.init(this, true, mLogListener, false, false);
        mLogCore.onStartCommand();
        
        // init mUploadCore
        mUploadCore.init(this, "com.norlelor");

        // build UploadExtraInfo UploadOption
        feedbackExtraInfo = new UploadExtraInfoImpl();
        // Created empty here; their contents come from the maps parsed in the send methods.
        feedbackOption = new UploadOptionImpl();

    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.sendCrash:
            Log.v(TAG, " sendCrash");
            // Runs off the UI thread so a million writes do not block the screen, and logs the
            // elapsed milliseconds when done.
            new Thread(new Runnable() {
                @Override
                public void run() {
                	long time = System.currentTimeMillis();
                	Log.v(TAG, "normal");
                    // Each iteration writes the same fixed string with no lock, giving the
                    // baseline time to compare with the synchronized loop.
                    for (int i = 0; i < timesCount; i++) {
                        XLogUtis.write("的卡是的斯蒂芬斯蒂芬asd啊实打实的啊实打实的" );
                    }     
                	Log.v(TAG, "cost time  = " + (System.currentTimeMillis() - time));
                }
            }).start();

            break;
        case R.id.sendFeedback:
            Log.v(TAG, " seedFeedback");
            new Thread(new Runnable() {
                @Override
                public void run() {
                	long time = System.currentTimeMillis();
                	Log.v(TAG, "synchronized");
                    // The counter is advanced inside the synchronized block, so each of the
                    // timesCount writes takes and releases the lock once.
                    for (int i = 0; i < timesCount; ) {
                    	synchronized (lock) {
                            XLogUtis.write("的卡是的斯蒂芬斯蒂芬asd啊实打实的啊实打实的" );
       
                    		i++;
						}
                    }     
                	Log.v(TAG, "cost time  = " + (System.currentTimeMillis() - time));
                }
            }).start();
            break;
        case R.id.sendLogResult:
        	long time = System.currentTimeMillis();
            // Runs on the UI thread; the time taken and the returned text are both written to
            // logcat.
            String line = mLogCore.getLog(-1);
        	Log.v(TAG, "getlogcat cost = " + (System.currentTimeMillis() - time));
        	Log.v(TAG, "line = " +  line);
            
            
            flag = false;
            Log.v(TAG, " sendLogResult ");
            break;
        case R.id.sendError:
            Log.v(TAG, "sendError normal");
            sendError();
            break;
        case R.id.saveFile:
            saveFile();
            break;
        default:
            break;
        }
    }

    private void saveFile() {
        // Delegates straight to the log core's snapShot.
        mLogCore.snapShot();
    }

    /**
     * Builds a crash recorder with the same extra-info keys as the other send methods; its option
     * map uses the ISUPLOADGALABUFFER key where sendError and sendFeedback use a different buffer
     * key.
     */
    private void sendCrash() {

        Map<String, Object> ExtraMap = new HashMap<String, Object>();
        ExtraMap.put("TVAPIRECORD", "ASDASD");
        ExtraMap.put("APKINFO", "extraInfo");
        ExtraMap.put("CDNINFO", "cdn");
        ExtraMap.put("CLOG", "Clog");

        // Parsed into the shared field, replacing the values a previous send left there.
        feedbackExtraInfo.parseUploadExtraInfoMap(ExtraMap);
        
        Map<String, Object> OptionMap = new HashMap<String, Object>();
        OptionMap.put("ISUPLOADLOGCAT", true);
        OptionMap.put("ISUPLOADGALABUFFER", true);
        OptionMap.put("ISNORMALREPORT", true);
        OptionMap.put("ISUPLOADTRACE", true);
        feedbackOption.parseUploadOptionMap(OptionMap);

        // The builder takes recorder type, log type, then four fixed test strings; an empty
        // key-value map is attached before build.
        Recorder crashRecorder = new Recorder.RecorderBuilder(RecorderType._CRASH, RecorderLogType.CRASH_REPORT_DEFAULT, "4.2.3.11.1" ,
                "xiaasdomi", "1223344555", "127.0.0.1").setKeyValueMaps(new HashMap<String, String>())
                .build();
        mUploadCore.sendRecorder(feedbackExtraInfo, feedbackOption, crashRecorder, null);
    }

    /**
     * Same flow as sendCrash but with the _ERROR recorder type; it is reached from the sendError
     * button.
     */
    private void sendError() {


        Map<String, Object> ExtraMap = new HashMap<String, Object>();
        ExtraMap.put("TVAPIRECORD", "ASDASD");
        ExtraMap.put("APKINFO", "extraInfo");
        ExtraMap.put("CDNINFO", "cdn");
        ExtraMap.put("CLOG", "Clog");

		Map<String, Object> OptionMap = new HashMap<String , Object>();
        OptionMap.put("ISUPLOADLOGCAT", true);
        OptionMap.put("ISUPLOADIQIYIBUFFER", true);
        OptionMap.put("ISNORMALREPORT", true);
        OptionMap.put("ISUPLOADTRACE", true);
        
        feedbackExtraInfo.parseUploadExtraInfoMap(ExtraMap);
        feedbackOption.parseUploadOptionMap(OptionMap);

        Recorder feedbackRecorder = new Recorder.RecorderBuilder(RecorderType._ERROR, RecorderLogType.CRASH_REPORT_DEFAULT, "4.2.3.11.1" ,
                "xiaasdomi", "1223344555", "127.0.0.1").setKeyValueMaps(new HashMap<String, String>())
                .build();
        mUploadCore.sendRecorder(feedbackExtraInfo, feedbackOption, feedbackRecorder, null);
    }

    /**
     * Same flow as sendError but with the _FEEDBACK recorder type.
     */
    public void sendFeedback() {


        Map<String, Object> ExtraMap = new HashMap<String, Object>();
        ExtraMap.put("TVAPIRECORD", "ASDASD");
        ExtraMap.put("APKINFO", "extraInfo");
        ExtraMap.put("CDNINFO", "cdn");
        ExtraMap.put("CLOG", "Clog");

		Map<String, Object> OptionMap = new HashMap<String, Object>();
        OptionMap.put("ISUPLOADLOGCAT", true);
        OptionMap.put("ISUPLOADIQIYIBUFFER", true);
        OptionMap.put("ISNORMALREPORT", true);
        OptionMap.put("ISUPLOADTRACE", true);
        feedbackExtraInfo.parseUploadExtraInfoMap(ExtraMap);
        feedbackOption.parseUploadOptionMap(OptionMap);

        Recorder feedbackRecorder = new Recorder.RecorderBuilder(RecorderType._FEEDBACK, RecorderLogType.CRASH_REPORT_DEFAULT, "4.2.3.11.1" ,
                "xiaasdomi", "1223344555", "127.0.0.1").setKeyValueMaps(new HashMap<String, String>())
                .build();
        mUploadCore.sendRecorder(feedbackExtraInfo, feedbackOption, feedbackRecorder, null);
    }

    /**
     * Makes one POST of the gzipped file to strurl; a non-2xx status returns that code as a
     * string, and any exception returns "-100".
     */
    private String requestByPost(String strurl, File file) {
        Log.d(TAG, "HTTP Post url: " + strurl);
        String msg = null;
        String result = null;
        // The bound of 1 means a single attempt, with no retry.
        for (int i = 0; i < 1; i++) {
            HttpURLConnection pc = null;
            try {

                pc = (HttpURLConnection) new URL(strurl).openConnection();
                pc.setDoOutput(true);
                pc.setUseCaches(false);
                pc.setRequestProperty("Content-type",
                        "application/octet-stream");
                // A chunk length of 0 asks HttpURLConnection for its default chunk size, so the
                // body length need not be known up front.
                pc.setChunkedStreamingMode(0);
                pc.setRequestMethod("POST");
                pc.setRequestProperty("Accept-Charset", "utf-8");
                pc.setRequestProperty("contentType", "utf-8");
                pc.setRequestProperty("Content-Encoding", "gzip");
                pc.setRequestProperty("Accept-Encoding", "identity");
                // The body is gzipped once, below, as Content-Encoding says.
                OutputStream os = new BufferedOutputStream(pc.getOutputStream());

                // The whole file is read into memory in 1 KB reads before compression.
                FileInputStream in = new FileInputStream(file);

                ByteArrayOutputStream bout = new ByteArrayOutputStream();
                byte[] tempByte = new byte[1024];
                int len = in.read(tempByte);
                while (len != -1) {
                    bout.write(tempByte, 0, len);
                    len = in.read(tempByte);
                }
                in.close();
                // bytes keeps the raw copy, because reset below empties bout for reuse as the gzip
                // target.
                byte[] bytes = bout.toByteArray();

                // The gzip copy of the file's bytes takes the place of the raw bytes.
                bout.reset();
                GZIPOutputStream gzip = new GZIPOutputStream(bout);
                Log.v(TAG, new String(bytes));
                gzip.write(bytes);

                if (gzip != null) {
                    // finish writes the gzip trailer; without it bout would hold a truncated
                    // stream.
                    gzip.finish();
                    gzip.close();
                }
                
                bout.close();
                // After close, bout holds only the compressed bytes, which replace the raw copy in
                // bytes.
                bytes = bout.toByteArray();
                ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
                // The compressed bytes are copied to the request in blocks of up to 100 KB.
                byte[] buffer = new byte[102400];
                len = bis.read(buffer);
                while(len!=-1){
                	os.write(buffer,0,len);
                	len = bis.read(buffer);
                }
                // Closing flushes the buffered body and ends the request.
                os.close();
                
                long time = System.currentTimeMillis();

                Log.v(TAG, "cost time = " + (System.currentTimeMillis() - time));

                // Reading the response body forces the request to complete; each line goes to the
                // debug log.
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(pc.getInputStream()));
                String str2 = null;
                while ((str2 = reader.readLine()) != null) {
                    Log.d(TAG, "in.read(): " + str2);
                }
                reader.close();
                int statusCode = pc.getResponseCode();
                msg = pc.getResponseMessage();
                Log.d(TAG, "code: " + statusCode);
                Log.d(TAG, "getContentEncoding: " + pc.getContentEncoding());
                Log.d(TAG, "message: " + msg);
                // Only codes 200 to 299 count as success; for example 204 returns at once, while
                // 404 leaves "404" in result.
                if (statusCode >= 200 && statusCode < 300) {
                    Log.d(TAG, "code is " + statusCode);
                    Log.d(TAG, "HTTP Post Response: " + (pc.getHeaderFields()));
                    Log.d(TAG, "HTTP Post Response: " + (msg));

                    return result;
                } else {
                    result = String.valueOf(statusCode);
                }
            } catch (UnsupportedEncodingException e) {
                result = "-100";
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                result = "-100";
                e.printStackTrace();
            } catch (IOException e) {
                result = "-100";
                e.printStackTrace();
            } catch (Exception e) {
                result = "-100";
                e.printStackTrace();
            } finally {
                // Runs on every path, including the success return, so the connection is always
                // released.
                if (pc != null) {
                    pc.disconnect();
                }
            }
        }

        Log.d("Feedback", "return " + msg);
        return result;
    }

    /**
     * Builds a fresh client per call with a 3 s connect timeout, an 8 s read timeout, an 8192-byte
     * socket buffer and redirects followed.
     */
    private DefaultHttpClient getHttpClient() {
        HttpParams httpParams = new BasicHttpParams();
        // 设置连接超时
        HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
        // 设置读取服务器返回数据流超时
        HttpConnectionParams.setSoTimeout(httpParams, 8000);
        // 设置socket缓存
        HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
        // 设置是否允许重定向
        HttpClientParams.setRedirecting(httpParams, true);
        return new DefaultHttpClient(httpParams);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Both POST helpers declare their own loop variable i, which shadows this field inside their
     * loops.
     */
    int i = 0;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    	// With recording disabled, every key goes straight to the framework.
    	if(!isLogRecordEnable()){
    		return super.dispatchKeyEvent(event);
    	}
        // five MENU presses, each within 500 ms of the previous, toggle recording
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU
                && event.getAction() == KeyEvent.ACTION_UP) {
            long tempCurrenttime = System.currentTimeMillis();
            // Example: releases at 0, 300, 600, 900 and 1200 ms count 1 to 5, and the fifth
            // toggles recording; a release after 1800 ms resets the count to 1.
            if (tempCurrenttime - tempTimes <= 500 && tempTimes != 0) {
                tempCount++;
                Log.v(TAG, "tempCount = " + tempCount);
                // The check is for equality, so a sixth quick release makes the count 6 and does
                // not toggle again until a slow press resets it.
                if (tempCount == COUNT_TIMES) {
                    Log.v(TAG, "isServiceRunning = " + isServiceRunning);
                    // Alternates start and stop on each completed gesture, using the local flag
                    // rather than the log core's state.
                    if (!isServiceRunning) {
                        isServiceRunning = true;
                        Log.v(TAG, " startRecord ");
                        mLogCore.startRecord();

                    } else {
                        isServiceRunning = false;
                        Log.v(TAG, " stopRecord ");
                        mLogCore.stopRecord();
                    }

                }
            } else {
                tempCount = 1;
                Log.v(TAG, "tempCount = " + tempCount);
            }

            // Updated on every MENU release, whether or not it counted as quick, so each gap is
            // measured from the previous release.
            tempTimes = tempCurrenttime;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Instance initializers run during construction, so this value is set before any click starts
     * the timing loops.
     */
    private int timesCount = 1000000;

    /**
     * Sends file1 then file2 as one gzip stream and makes up to two attempts; on a 2xx response it
     * returns the body decoded as UTF-8.
     */
    private String requestByPostClient(String strurl, File file1, File file2) {
        HttpPost httppost = null;
        Log.d(TAG, "HTTP Post url: " + strurl);
        String resultstr = null;
        // A new HttpPost and a new client are built for each attempt, so a failed attempt leaves
        // nothing behind for the retry.
        for (int i = 0; i < 2; i++) {
            httppost = new HttpPost(strurl);
            httppost.setHeader("Content-Encoding", "gzip");
            DefaultHttpClient httpclient = getHttpClient();
            try {
                FileInputStream in1 = new FileInputStream(file1);
                FileInputStream in2 = new FileInputStream(file2);
                ByteArrayOutputStream bout = new ByteArrayOutputStream();
                // Both files are written into this one compressor, so the server decompresses a
                // single body that is file1's bytes followed by file2's.
                GZIPOutputStream gzip = new GZIPOutputStream(bout);
                byte[] tempByte = new byte[1024];
                int len = in1.read(tempByte);
                while (len != -1) {
                    gzip.write(tempByte, 0, len);
                    len = in1.read(tempByte);
                }
                in1.close();

                len = in2.read(tempByte);
                while (len != -1) {
                    gzip.write(tempByte, 0, len);
                    len = in2.read(tempByte);
                }
                in2.close();

                // finish and close must run before toByteArray, or the trailer would be missing
                // from gzippedBytes.
                if (gzip != null) {
                    gzip.finish();
                    gzip.close();
                }
                byte[] gzippedBytes = bout.toByteArray();
                bout.close();
                // The entity wraps the in-memory compressed bytes with their exact length, and
                // setChunked below makes the client send them with chunked transfer encoding.
                InputStreamEntity reqEntity = new InputStreamEntity(
                        new ByteArrayInputStream(gzippedBytes),
                        gzippedBytes.length);
                reqEntity.setContentType("application/octet-stream");
                reqEntity.setChunked(true);
                httppost.setEntity(reqEntity);

                // Blocks until the response arrives, or until the connect or read timeout from
                // getHttpClient throws into the catch blocks below.
                final HttpResponse response = httpclient.execute(httppost);

                int statusCode = response.getStatusLine().getStatusCode();
                Log.d(TAG, "code: " + statusCode);
                // Only codes 200 to 299 return at once; any other code is stored as text, and the
                // loop tries once more.
                if (statusCode >= 200 && statusCode < 300) {
                    Log.d(TAG, "code is " + statusCode);
                    resultstr = EntityUtils.toString(response.getEntity(),
                            "UTF-8");
                    Log.d(TAG, "HTTP Post Response: " + (resultstr));

                    return resultstr;
                } else {
                    // If both attempts fail, the caller gets the last attempt's status string, or
                    // "-100" if that attempt threw.
                    resultstr = String.valueOf(statusCode);
                }
            } catch (UnsupportedEncodingException e) {
                resultstr = "-100";
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                resultstr = "-100";
                e.printStackTrace();
            } catch (IOException e) {
                resultstr = "-100";
                e.printStackTrace();
            } catch (Exception e) {
                resultstr = "-100";
                e.printStackTrace();
            }
        }

        // Reached only after two attempts without a 2xx response.
        Log.d("Feedback", "return " + resultstr);
        return resultstr;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
