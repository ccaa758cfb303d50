package com.lorvidor.util;

import android.content.pm.PackageManager;
import android.os.Build;

public class AndroidUtil {

    // 读取已安装应用列表的权限（部分国产系统才有）
    public static final String GET_INSTALLED_APPS = "com.android.permission.GET_INSTALLED_APPS";

    // 目标机型的厂商
    public static final String[] TARGET_MANUFACTURERS = {"HUAWEI"};

    /**
     * Android 6.0 起需要运行时申请权限
     */
    public static boolean needPermissionCheck() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * 系统是否定义了“读取已安装应用列表”权限
     */
    public static boolean needAppListPermission() {
        if (StaticVarUtil.context == null) {
            return false;
        }
        try {
            StaticVarUtil.context.getPackageManager().getPermissionInfo(GET_INSTALLED_APPS, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 是否为目标厂商的机型
     */
    public static boolean isTargetDevice() {
        for (String manufacturer : TARGET_MANUFACTURERS) {
            if (manufacturer.equalsIgnoreCase(Build.MANUFACTURER)) {
                return true;
            }
        }
        return false;
    }
}
