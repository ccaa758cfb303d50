/*
 * Writes each message to the system log under TAG when enabled, and with upload on also queues it
 * for StoreAPI.uploadLog on one daemon thread, so lines reach the store in call order without
 * blocking the caller. The flags are volatile, so a change from any thread applies to the next
 * call.
 */
package com.lorvidor.util;

import android.util.Log;

import com.lorvidor.page.util.StoreAPI;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LogUtil {

    public static final String TAG = "huanji";

    // 是否输出到系统日志
    private static volatile boolean enabled = true;

    // 是否把日志上传到商店（日志传输模式）
    private static volatile boolean uploadEnabled = false;

    // 上传时附带的标记
    private static volatile String uploadTag = "";

    // 单个后台线程按顺序上传
    private static ExecutorService uploader;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void setUploadEnabled(boolean enable) {
        uploadEnabled = enable;
    }

    public static void setUploadTag(String tag) {
        uploadTag = tag == null ? "" : tag;
    }

    public static void log(String msg) {
        if (enabled) {
            Log.d(TAG, String.valueOf(msg));
        }
        if (uploadEnabled) {
            // Tag and text are captured now, so a later setUploadTag leaves queued lines
            // unchanged; a null msg is sent as "null".
            final String tag = uploadTag;
            final String line = String.valueOf(msg);
            getUploader().execute(() -> StoreAPI.uploadLog(tag, line));
        }
    }

    private static synchronized ExecutorService getUploader() {
        if (uploader == null) {
            // Created on the first upload; as a daemon thread it does not keep the JVM from
            // exiting.
            uploader = Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "log-upload");
                t.setDaemon(true);
                return t;
            });
        }
        return uploader;
    }
}
