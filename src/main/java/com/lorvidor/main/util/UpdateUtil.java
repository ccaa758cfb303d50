/*
 * Checks whether the store has a newer build of this app and offers to install it. checkUpdate
 * asks StoreAPI for the latest version on a worker thread and waits for the answer. It then
 * compares the store versionCode with getInstalledVersionCode. If the store build is newer, it
 * shows a dialog whose confirm button passes a BaseAppInfo to InstallUtil.install.
 */
package com.lorvidor.main.util;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;

import com.lorvidor.huanji.install.InstallUtil;
import com.lorvidor.page.model.BaseAppInfo;
import com.lorvidor.page.util.StoreAPI;
import com.xuexiang.xui.widget.dialog.materialdialog.MaterialDialog;
import com.xuexiang.xutil.tip.ToastUtils;

import org.json.JSONObject;

/**
 * 检查更新：向商店查询本应用的最新版本，与已安装的版本号比较
 */
public class UpdateUtil {

    private static UpdateUtil instance;

    /**
     * The instance is created on the first call. The method is synchronized so that calls racing
     * on that first call all get the same instance.
     */
    public static synchronized UpdateUtil getInstance() {
        if (instance == null) {
            instance = new UpdateUtil();
        }
        return instance;
    }

    /**
     * 有新版本时弹框提示更新并返回 true；已是最新返回 false。
     * 商店查询超时很短（StoreAPI.VERSION_TIMEOUT）；查不到时提示失败并返回 true，不算“已是最新”。
     */
    public boolean checkUpdate(Activity activity) {
        if (activity == null) {
            return false;
        }
        final String packageName = activity.getPackageName();
        // 界面线程不能联网：在工作线程查询并等它结束
        final JSONObject[] result = new JSONObject[1];
        Thread thread = new Thread(() -> result[0] = StoreAPI.fetchLatestVersion(packageName));
        thread.start();
        try {
            // The calling thread blocks here until the query ends, so checkUpdate returns only
            // once the answer is known.
            thread.join();
        } catch (InterruptedException e) {
            // Restores the interrupt flag. result[0] may then still be null, and the code below
            // treats that as a failed check.
            Thread.currentThread().interrupt();
        }
        JSONObject latest = result[0];
        if (latest == null) {
            ToastUtils.toast("检查更新失败，请稍后再试！");
            return true;
        }

        // A reply without versionCode reads as 0 and never counts as newer. For example, with
        // installed 12, a store value of 12 returns false and 13 shows the dialog.
        int latestCode = latest.optInt("versionCode", 0);
        if (latestCode <= getInstalledVersionCode(activity)) {
            return false;
        }

        final BaseAppInfo app = new BaseAppInfo(latest);
        // The package and label come from this app, not from the reply, so the install targets the
        // running package.
        app.packageName = packageName;
        app.name = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
        new MaterialDialog.Builder(activity)
                .title("发现新版本")
                .content("最新版本：" + latest.optString("versionName") + "\n是否现在更新？")
                .positiveText("更新")
                .onPositive((dialog, which) -> InstallUtil.install(activity, app))
                .negativeText("以后再说")
                .negativeColor(Color.GRAY)
                .onNegative((dialog, which) -> dialog.dismiss())
                .show();
        return true;
    }

    @SuppressWarnings("deprecation")
    public static int getInstalledVersionCode(Activity activity) {
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            // From API 28 the long version code is read and narrowed to int. Older releases only
            // offer the int field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return (int) info.getLongVersionCode();
            }
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns 0 when the package is not found, so any store versionCode above 0 counts as
            // newer.
            return 0;
        }
    }
}
