/*
 * Gathers the log module's file paths, size limits, setting keys, status messages and upload
 * response codes as static fields. Two fields are mutable: LogCore.init and
 * LogCore.isBoxMemoryEnough overwrite MMPA_LAST_RENAMED_TEMP_LOG_PATH and MMAP_LOG_PATH at
 * runtime, so the empty string and the /sdcard default only hold until then. LogCore appends the
 * path suffixes to the app's files directory to build the current log, temp and last-temp file
 * names.
 */
package com.norlelor.report.sdk.config;

public class Constants {
    /** Log存放的路径 */
    public static String MMAP_LOG_PATH = "/sdcard/galalog.txt";
    /** Log存放的路径后缀 */
    public static final String MMAP_LOG_PATH_SUFFIX = "/galalog.txt";
    /** Log临时存放的路径后缀 */
    public static final String MMAP_LOG_TEMP_FILE_PATH__SUFFIX = "/galalog.txt.temp";
    /** Log最后一个临时文件最后改成的路径后缀 */
    public static final String MMAP_LAST_LOG_TEMP_FILE_PATH_SUFFIX = "/galalog.txt.lasttemp";
    /**
     * Stays empty until LogCore.init finds a leftover temp file; it then holds the files-directory
     * path ending in the last-temp suffix that the old temp file was renamed to.
     */
    public static String MMPA_LAST_RENAMED_TEMP_LOG_PATH = "";
    /** 默认上传logcat文件大小4M */
    public static final int DEFAULT_UPLOAD_LOGCATFILE_SIZE = 4 * 1024 * 1024;
    /**
     * Upper bound for the logcat upload size: 100 * 1024 * 1024 = 104857600 bytes, 25 times the
     * 4194304-byte default above.
     */
    public static final int MAX_UPLOAD_LOGCATFILE_SIZE     = 100 * 1024 * 1024;
    /** logcat前开始与末尾开始标识 */
    public static final int LOGFILE_FRONT               = 0;
    /**
     * Pairs with LOGFILE_FRONT to select which end of a file to take; LogCore.getLog passes
     * LOGFILE_FRONT to FileHelper.getAssignFile.
     */
    public static final int LOGFILE_END                 = 1;
    /** 每次调用写入logcat内容的检测 */
    public static final int WRITE_LOGCATFILE_CHECK      = 500 * 1024;
    /** 写Log日志的开关 */
    public static final String LOGRECORD_ENABLE                      = "logrecord_enable";
    /**
     * Key strings for logcat reader state; each field holds only the key text.
     */
    public static final String KEY_LOGCAT_READER_EXIST               = "key_logcat_reader_exist";
    public static final String KEY_LOGCAT_PID                        = "logcat_pid";
    public static final String KEY_LOGCAT_ERROR_SENDNUM              = "key_logcat_error_sendnum";
    public static final String KEY_LOGCAT_ERROR_DATE                 = "key_logcat_error_date";
    public static final String KEY_LOGCAT_ERROR_PRETIME              = "key_logcat_error_pretime";
    public static final int    LOGCAT_RETRY_TIMES                    = 5;
    /**
     * 3600 * 1000 = 3600000, one hour when counted in milliseconds.
     */
    public static final int    LOGCAT_READER_RESTART_TIME            = 3600 * 1000;
    
    public static final String LOGCAT_PROCESS_EXIST_UNUSUAL          = ">>>>>>>>>>>>>>>>>>logcat_process_exist_unusual>>>>>>>>>>>>>>>>>>>> \n";
    /** 新的log记录的头部信息 */
    public static final String SEPARATOR_LOGCAT_START                = "*************************Logcat Begin*************************\n";
    /** 新的log记录的尾部信息 */
    public static final String SEPARATOR_LOGCAT_END                  = "\n*************************Logcat End*************************\n\n";
    
    /**
     * The trace end marker opens with a newline so it sits on its own line, and unlike the logcat
     * end marker it adds no blank line after it.
     */
    public static final String SEPARATOR_TRACE_START                 = "*************************Trace Begin*************************\n";
    public static final String SEPARATOR_TRACE_END                   = "\n*************************Trace End*************************\n";
    
    /** 默认上传trace的最大字节数 */
    public static final long DEFAULT_UPLOAD_TRACE_SIZE = 100 * 1024;
    /** trace上传记录文件最大值的配置键 */
    public static final String KEY_TRACE_UPLOAD_RECORD_FILE_MAXSIZE  = "trace_upload_record_maxsize";
    /**
     * Logcat counterpart of the trace record max size key above.
     */
    public static final String KEY_LOGCAT_UPLOAD_RECORD_FILE_MAXSIZE  = "logcat_upload_record_maxsize";
    public static final String KEY_LOGRECORD_UPLOAD_ONLY_BUFFER                      = "logrecord_upload_only_buffer";
    /** 读取log时是否不使用looper的配置键 */
    public static final String KEY_LOGRECORD_READLOG_NO_LOOPER                      = "logrecord_readlog_no_looper";
    /**  LOG模块初始化成功 */
    public static final String MSG_INIT_SUCCESS                      = "LOG模块初始化成功";
    /** LOG模块初始化失败 */
    public static final String MSG_INIT_FAIL                         = "LOG模块初始化失败";
    /**  LOG模块释放成功 */
    public static final String MSG_RELEASE_SUCCESS                   = "LOG模块释放成功";
    /** LOG模块释放失败 */
    public static final String MSG_RELEASE_FAIL                      = "LOG模块释放失败";
    /** 日志记录启动成功 */
    public static final String MSG_STARTRECORD_SUCCESS               = "日志记录启动成功";
    /** 日志记录启动失败 */
    public static final String MSG_STARTRECORD_FAIL                  = "日志记录启动失败";
    /**  日志记录停止成功 */
    public static final String MSG_STOPRECORD_SUCCESS                = "日志记录停止成功";
    /**  日志记录停止失败 */
    public static final String MSG_STOPRECORD_FAIL                   = "日志记录停止失败";
    /**  日志发送中 */
    public static final String MSG_SENDREPORT_SENDING                = "日志发送中";
    /**  日志发送成功 */
    public static final String MSG_SENDREPORT_SUCCESS                = "日志发送成功";
    /**  日志发送失败 */
    public static final String MSG_SENDREPORT_FAIL                   = "日志发送失败";
    /**  请等待本次反馈信息上传后，再开始记录，谢谢 */
    public static final String MSG_LASTSEND_NOTCOMPLETE              = "请等待本次反馈信息上传后，再开始记录，谢谢";
    /**  网络诊断推送 */
    public static final String MSG_NETDINOSE_PUSH                    = "网络诊断推送";
    /**  logRecored 上传 */
    public static final String MSG_FEEDBACK                          = "logRecored 上传";
    
    /**
     * Failure texts for the upload path; unlike the status messages above, these are in English.
     */
    public static final String MSG_UPLOAD_FROM_NULL                                                                  = "report form is null";
    public static final String MSG_UPLOAD_RESPONSE_NULL                                                              = "report response is null"; 
    /**
     * The response codes are Strings, not ints, so they must be compared with equals rather than
     * ==.
     */
    public static final String MSG_UPLOAD_RESPONSE_SUCCESS_CODE                                              = "A00000";
    public static final String MSG_UPLOAD_RESPONSE_INTERNAL_EXCEPTION_CODE                = "-300";
    public static final String MSG_UPLOAD_RESPONSE_ERROR_INFO                                               = "response error info";
    public static final String MSG_UPLOAD_RESPONSE_SUCCESS_WITHOUT_ID         = "response success but id is not exist";
    public static final String MSG_UPLOAD_RESPONSE_JSONEXCEPTION                                     = "report json exception";
    

    /**
     * Upload types 1 and 2 occupy separate bits, so both can be set in one int with | and tested
     * with &.
     */
    public static final int UPLOAD_FEEDBACK                        = 0x00000001;
    public static final int UPLOAD_TRACKER                         = 0x00000002;
}
