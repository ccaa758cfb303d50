// Stand-in for XUtil's ActivityUtils: starts an activity from the application context with one extra.
package com.xuexiang.xutil.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.xuexiang.xutil.XUtil;

import java.io.Serializable;

public final class ActivityUtils {

    private ActivityUtils() {
    }

    /**
     * 启动 Activity，并带上一个参数（按参数的实际类型放入 Intent）
     */
    public static void startActivity(Class<? extends Activity> clazz, String key, Object value) {
        Context context = XUtil.getContext();
        Intent intent = new Intent(context, clazz);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (value instanceof Integer) {
            intent.putExtra(key, (int) (Integer) value);
        } else if (value instanceof Long) {
            intent.putExtra(key, (long) (Long) value);
        } else if (value instanceof Boolean) {
            intent.putExtra(key, (boolean) (Boolean) value);
        } else if (value instanceof String) {
            intent.putExtra(key, (String) value);
        } else if (value instanceof Serializable) {
            intent.putExtra(key, (Serializable) value);
        }
        context.startActivity(intent);
    }
}
