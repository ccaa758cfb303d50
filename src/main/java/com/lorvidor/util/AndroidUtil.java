/*
 * Static device checks: the API level, a stored permission flag, and whether the build
 * manufacturer is in TARGET_MANUFACTURERS.
 */
package com.lorvidor.util;

import android.os.Build;

import com.lorvidor.page.util.SettingSPUtils;

public class AndroidUtil {

    // 目标机型的厂商
    public static final String[] TARGET_MANUFACTURERS = {"HUAWEI"};

    /**
     * Android 6.0 起需要运行时申请权限
     */
    public static boolean needPermissionCheck() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * 是否需要获取“读取已安装应用列表”权限（HuanjiMainFragment.checkPermissions 标记的 getInstalledPackages）
     */
    public static boolean needAppListPermission() {
        // False until something stores true under the key getInstalledPackages.
        return SettingSPUtils.getInstance().getBoolean("getInstalledPackages", false);
    }

    /**
     * 是否为目标厂商的机型
     */
    public static boolean isTargetDevice() {
        for (String manufacturer : TARGET_MANUFACTURERS) {
            // Case is ignored, so a manufacturer reported in another case still matches.
            if (manufacturer.equalsIgnoreCase(Build.MANUFACTURER)) {
                return true;
            }
        }
        return false;
    }
}
