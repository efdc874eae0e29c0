/*
 * Stand-in for libxlog.so, the native XLog writer that the plug-in host ships beside the plug-in.
 * It backs the natives of com.norlelor.video.log.XLog with a plain appending file: init opens the
 * file, writes go to it (dropped before init), a write that would pass the size starts the file
 * over empty, a write after the file was removed starts a new one at the log path, sync flushes,
 * release closes.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static FILE *logFile;
static char logPath[4096];
static long logLimit;

static void writeBytes(const char *bytes, long count)
{
    struct stat st;
    pthread_mutex_lock(&lock);
    if (logFile != NULL && count > 0) {
        if (fstat(fileno(logFile), &st) == 0 && st.st_nlink == 0) {
            logFile = freopen(logPath, "a", logFile);
        }
        if (logFile != NULL && logLimit > 0 && ftell(logFile) + count > logLimit) {
            logFile = freopen(logPath, "w", logFile);
        }
        if (logFile != NULL) {
            fwrite(bytes, 1, (size_t) count, logFile);
        }
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_com_norlelor_video_log_XLog_getpid(JNIEnv *env, jclass cls)
{
    return (jint) getpid();
}

JNIEXPORT jboolean JNICALL Java_com_norlelor_video_log_XLog_init(JNIEnv *env, jclass cls, jstring path, jint size)
{
    if (path == NULL) {
        return JNI_FALSE;
    }
    const char *chars = (*env)->GetStringUTFChars(env, path, NULL);
    pthread_mutex_lock(&lock);
    if (logFile != NULL) {
        fclose(logFile);
    }
    snprintf(logPath, sizeof(logPath), "%s", chars);
    logLimit = size;
    logFile = fopen(logPath, "a");
    if (logFile != NULL) {
        fseek(logFile, 0, SEEK_END);
    }
    jboolean opened = logFile != NULL ? JNI_TRUE : JNI_FALSE;
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, path, chars);
    return opened;
}

JNIEXPORT void JNICALL Java_com_norlelor_video_log_XLog_release(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&lock);
    if (logFile != NULL) {
        fclose(logFile);
        logFile = NULL;
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_norlelor_video_log_XLog_sync(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&lock);
    if (logFile != NULL) {
        fflush(logFile);
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_norlelor_video_log_XLog_write__Ljava_lang_String_2(JNIEnv *env, jclass cls, jstring text)
{
    if (text == NULL) {
        return;
    }
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    writeBytes(chars, (long) strlen(chars));
    (*env)->ReleaseStringUTFChars(env, text, chars);
}

JNIEXPORT void JNICALL Java_com_norlelor_video_log_XLog_write___3BI(JNIEnv *env, jclass cls, jbyteArray buf, jint count)
{
    if (buf == NULL) {
        return;
    }
    jsize length = (*env)->GetArrayLength(env, buf);
    jbyte *bytes = (*env)->GetByteArrayElements(env, buf, NULL);
    writeBytes((const char *) bytes, count < length ? count : length);
    (*env)->ReleaseByteArrayElements(env, buf, bytes, JNI_ABORT);
}

JNIEXPORT jboolean JNICALL Java_com_norlelor_video_log_XLog_logExists(JNIEnv *env, jclass cls)
{
    struct stat st;
    pthread_mutex_lock(&lock);
    jboolean exists = logPath[0] != '\0' && stat(logPath, &st) == 0 ? JNI_TRUE : JNI_FALSE;
    pthread_mutex_unlock(&lock);
    return exists;
}
