/*
 * Static helpers for the cleaning pages. They check the network and storage permissions and prompt
 * the user when a check fails, read screen size and memory, and format byte sizes and durations.
 * They also look up and delete files, build dialogs from a given layout, and save a cleaned amount
 * per page. The memory helpers and recordCleanedSize read StaticVarUtil.appContext, so that
 * context must be set before they are called.
 */
package com.lorvidor.cleaneveryday.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lorvidor.cleaneveryday.model.FileInfo;
import com.lorvidor.main.R;
import com.lorvidor.util.DensityUtil;
import com.lorvidor.util.StaticVarUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Locale;

/**
 * 清理页面用到的工具方法
 */
public class Util {

    // 清理页面要读写存储
    private static final String[] STORAGE_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * 网络是否可用，不可用时提示
     */
    public static boolean checkNetState(Context context) {
        // The check is delegated to the browser module's Util, whose simple name clashes with this
        // class, so the call is fully qualified.
        if (com.lorvidor.browser.util.Util.isNetworkAvailable(context)) {
            return true;
        }
        Toast.makeText(context, "网络不可用，请检查网络", Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * 是否已有存储权限，没有时向用户申请
     */
    public static boolean checkPermission(Context context) {
        // Stops at the first permission not granted and requests the whole array at once, so the
        // user sees one prompt. The grant result arrives later through the Activity's permission
        // callback with request code 1, so false only means the permissions were missing when this
        // was called.
        for (String permission : STORAGE_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                // A non-Activity context cannot show the system prompt, so the caller gets false
                // and no request is made.
                if (context instanceof Activity) {
                    ActivityCompat.requestPermissions((Activity) context, STORAGE_PERMISSIONS, 1);
                }
                return false;
            }
        }
        return true;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dp2px(Context context, int dp) {
        return DensityUtil.dp2px(dp);
    }

    /**
     * A fresh MemoryInfo is queried on every call, so getTotalMemory and getAvailableMemory read
     * the system separately.
     */
    private static ActivityManager.MemoryInfo getMemoryInfo() {
        ActivityManager am = (ActivityManager) StaticVarUtil.appContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info;
    }

    /**
     * 总内存（字节）
     */
    public static long getTotalMemory() {
        return getMemoryInfo().totalMem;
    }

    /**
     * 可用内存（字节）
     */
    public static long getAvailableMemory() {
        return getMemoryInfo().availMem;
    }

    /**
     * 字节数转成 B/KB/MB/GB
     */
    public static String formatFileSize(long size) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double value = size;
        int unit = 0;
        // Divides by 1024 until the value is below 1024 or the unit reaches TB. For example, 1536
        // becomes 1.5 with unit KB. Zero and negative sizes skip the loop and stay in B.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // The pattern #.## keeps at most two decimals and drops trailing zeros, so 1048576 prints
        // as 1MB; the decimal separator follows the default locale.
        return new DecimalFormat("#.##").format(value) + units[unit];
    }

    /**
     * 毫秒转成 分:秒（满一小时为 时:分:秒）
     */
    public static String formatDuration(int duration) {
        // Milliseconds below a whole second are truncated, so 999 prints 00:00. For example,
        // 3725000 ms is 3725 s, which reaches 3600 and prints 1:02:05.
        int seconds = duration / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        // Under an hour both parts are zero-padded, so 65000 ms prints 01:05; Locale.US keeps the
        // digits ASCII whatever the device language.
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static boolean deleteFile(String path) {
        // A null path returns false without touching the file system; File.delete also returns
        // false for a missing file or a non-empty directory.
        return path != null && new File(path).delete();
    }

    /**
     * 不可取消的加载对话框
     */
    public static Dialog createLoadingDialog(Context context, int layoutRes) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(layoutRes);
        return dialog;
    }

    /**
     * 确认对话框：tv_cancle 是确定，tv_quit 是取消
     */
    public static Dialog createConfirmDialog(Activity activity, int layoutRes, String title, String msg,
                                             String ok, String cancel, View.OnClickListener onOk,
                                             View.OnClickListener onCancel) {
        Dialog dialog = new Dialog(activity);
        // The views are looked up only after setContentView, so the layout must hold tv_title,
        // tv_content, tv_cancle and tv_quit as TextViews, or the casts and setText calls fail.
        dialog.setContentView(layoutRes);
        ((TextView) dialog.findViewById(R.id.tv_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.tv_content)).setText(msg);
        TextView okView = dialog.findViewById(R.id.tv_cancle);
        okView.setText(ok);
        okView.setOnClickListener(onOk);
        TextView cancelView = dialog.findViewById(R.id.tv_quit);
        cancelView.setText(cancel);
        cancelView.setOnClickListener(onCancel);
        return dialog;
    }

    /**
     * 文件信息，文件不存在时为 null
     */
    public static FileInfo getFileInfo(String path) {
        return getFileInfo(path, 0);
    }

    public static FileInfo getFileInfo(String path, int duration) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        // isFile is false both for directories and for paths that do not exist, so both give null
        // rather than an empty FileInfo.
        if (!file.isFile()) {
            return null;
        }
        FileInfo info = new FileInfo();
        info.filePath = path;
        info.fileName = file.getName();
        info.fileSize = file.length();
        info.duration = duration;
        return info;
    }

    /**
     * 记下某个页面清理的数量
     */
    public static void recordCleanedSize(long cleanedSize, String page) {
        // Values are kept in the private "clean" preferences, keyed by page; putLong replaces the
        // page's earlier value rather than adding to it, and apply writes asynchronously.
        StaticVarUtil.appContext.getSharedPreferences("clean", Context.MODE_PRIVATE).edit()
                .putLong(page, cleanedSize).apply();
    }
}
