/*
 * Small static helpers. They run work off the UI thread with a callback on the UI thread, read
 * this app's version name, decode a 4-byte integer and tell user-installed apps from system apps.
 * The package lookups go through StaticVarUtil.context, so they need the application to have
 * started.
 */
package com.lorvidor.main.util;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lorvidor.util.StaticVarUtil;

import java.nio.ByteBuffer;

public class util {

    /**
     * 后台调用：loadInBackground() 在工作线程执行，完成后 onSuccess() 在界面线程执行
     */
    public interface APICallIntf {
        /**
         * Both methods default to doing nothing, so a caller overrides only the step it needs.
         */
        default void loadInBackground() {
        }

        default void onSuccess() {
        }
    }

    public static void runAsync(Activity activity, APICallIntf call) {
        new Thread(() -> {
            call.loadInBackground();
            // This is posted only after loadInBackground returns. If loadInBackground throws, the
            // thread ends and onSuccess never runs.
            activity.runOnUiThread(call::onSuccess);
        }).start();
    }

    public static String getVersionName() {
        try {
            PackageInfo info = StaticVarUtil.context.getPackageManager().getPackageInfo(StaticVarUtil.context.getPackageName(), 0);
            return info.versionName != null ? info.versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 前 4 个字节，大端序（与发送端一致）
     */
    public static int bytesToInt(byte[] bytes) {
        // The array needs at least 4 bytes, or wrap throws. For example, {0, 0, 1, 2} gives 258.
        return ByteBuffer.wrap(bytes, 0, 4).getInt();
    }

    /**
     * 用户安装的应用（非系统应用，或已更新的系统应用）
     */
    public static boolean isUserApp(String packageName) {
        try {
            ApplicationInfo info = StaticVarUtil.context.getPackageManager().getApplicationInfo(packageName, 0);
            return (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                    || (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
