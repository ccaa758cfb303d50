// Stand-in for XUtil's ToastUtils: shows a toast from any thread.
package com.xuexiang.xutil.tip;

import android.os.Looper;
import android.widget.Toast;

import com.xuexiang.xutil.XUtil;

public final class ToastUtils {

    private ToastUtils() {
    }

    /**
     * 短时间显示
     */
    public static void toast(String msg) {
        toast(msg, Toast.LENGTH_SHORT);
    }

    /**
     * 按给定时长显示
     */
    public static void toast(final String msg, final int duration) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(XUtil.getContext(), msg, duration).show();
        } else {
            // 非主线程时切到主线程显示
            XUtil.getMainHandler().post(() -> Toast.makeText(XUtil.getContext(), msg, duration).show());
        }
    }
}
