// Stand-in for XUtil's XUtil: holds the application context and a main-thread Handler.
package com.xuexiang.xutil;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class XUtil {

    private static Context sContext;
    private static Handler sMainHandler;

    private XUtil() {
    }

    /**
     * 初始化，须在 Application.onCreate 中调用
     */
    public static void init(Application application) {
        sContext = application.getApplicationContext();
        sMainHandler = new Handler(Looper.getMainLooper());
    }

    public static Context getContext() {
        if (sContext == null) {
            throw new IllegalStateException("XUtil.init(Application) has not been called");
        }
        return sContext;
    }

    /**
     * @return ContentResolver of the application
     */
    public static ContentResolver getContentResolver() {
        return getContext().getContentResolver();
    }

    /**
     * @return Handler on the main looper
     */
    public static Handler getMainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }
}
