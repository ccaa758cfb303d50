/*
 * Downloads store packages into the app's private files/apk folder one at a time, opens the system
 * installer for each, and finishes the bookkeeping once a package shows up as installed. install()
 * copies the list and queues it on a single daemon thread. For each app, downloadAndInstall
 * reports the status through Constants.setInstallStatus, records the package in pendingInstalls
 * and posts startInstaller to the main thread. onPackageAdded drops the pending entry, resets the
 * status if that package was the tracked one, deletes the file and reports to the store only for
 * packages that were pending.
 */
package com.lorvidor.huanji.install;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.lorvidor.main.util.Constants;
import com.lorvidor.page.model.BaseAppInfo;
import com.lorvidor.page.model.TopApp;
import com.lorvidor.page.util.StoreAPI;
import com.lorvidor.util.LogUtil;
import com.lorvidor.util.StaticVarUtil;
import com.xuexiang.xutil.XUtil;
import com.xuexiang.xutil.tip.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 从商店下载安装包，交给系统安装器安装，并跟踪安装结果
 */
public class InstallUtil {

    // 安装方式：系统安装器打开安装包（ACTION_VIEW）
    public static final int defaultInstallType = 0;
    // 安装方式：ACTION_INSTALL_PACKAGE
    public static final int packageInstallType = 1;

    // 安装状态
    public static final int idleStatus = 0;
    /**
     * These values are passed to Constants.setInstallStatus as the app moves from idle to
     * downloading to installing, and back to idle.
     */
    public static final int downloadingStatus = 1;
    public static final int installingStatus = 2;

    public static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    // 安装包保存在 files/apk/ 下，FileProvider 的 authority 为 包名 + ".fileprovider"
    public static final String APK_DIR = "apk";
    /**
     * This suffix must match the authority declared for the FileProvider, or getUriForFile rejects
     * the file.
     */
    public static final String PROVIDER_SUFFIX = ".fileprovider";

    // 已交给安装器、还没装好的软件：包名 -> 商店编号
    private static final Map<String, Integer> pendingInstalls = new ConcurrentHashMap<>();

    // 逐个下载
    private static ExecutorService downloader;

    /**
     * Each package maps to one fixed file, for example files/apk/com.example.app.apk, so a new
     * download of the same package overwrites the old file.
     */
    public static File getApkFile(Context context, String packageName) {
        return new File(new File(context.getFilesDir(), APK_DIR), packageName + ".apk");
    }

    public static void install(Activity activity, BaseAppInfo app) {
        install(activity, Collections.singletonList(app));
    }

    /**
     * 后台逐个下载，下载好一个就交给系统安装器
     */
    public static void install(final Activity activity, List<? extends BaseAppInfo> apps) {
        // The list is copied so that changes the caller makes after this call do not reach the
        // background loop.
        final List<BaseAppInfo> list = new ArrayList<>(apps);
        // The executor has a single thread, so downloads from several install() calls run one
        // after another in call order, and a failed download only skips its own app.
        getDownloader().execute(() -> {
            for (BaseAppInfo app : list) {
                downloadAndInstall(activity, app);
            }
        });
    }

    private static void downloadAndInstall(final Activity activity, final BaseAppInfo app) {
        // A null activity falls back to the application context kept in StaticVarUtil, so file
        // paths still resolve.
        Context context = activity != null ? activity.getApplicationContext() : StaticVarUtil.appContext;
        Constants.setInstallStatus(app.id, 0, app.packageName, downloadingStatus);

        final File apk = getApkFile(context, app.packageName);
        // On failure the status goes back to idle with an empty package, and the app never enters
        // pendingInstalls.
        if (!StoreAPI.downloadApk(app.packageName, apk)) {
            LogUtil.log("下载失败: " + app.packageName);
            Constants.setInstallStatus(0, 0, "", idleStatus);
            ToastUtils.toast("下载失败：" + app.name);
            return;
        }

        // The package is recorded before the installer opens, so onPackageAdded can match it when
        // the system reports the install.
        pendingInstalls.put(app.packageName, app.id);
        // The second argument is 0 when the download starts and 100 once the file is saved.
        Constants.setInstallStatus(app.id, 100, app.packageName, installingStatus);
        // Opening the installer is posted to the main thread, while the download loop goes on with
        // the next app.
        XUtil.getMainHandler().post(() -> startInstaller(activity, apk));
    }

    /**
     * 打开系统安装器
     */
    public static boolean startInstaller(Activity activity, File apk) {
        // An activity that is finishing is not used to start the installer; the application
        // context is used instead.
        Context context = activity != null && !activity.isFinishing() ? activity : StaticVarUtil.appContext;
        try {
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, context.getPackageName() + PROVIDER_SUFFIX, apk);
            } else {
                uri = Uri.fromFile(apk);
            }

            Intent intent;
            if (Constants.installType == packageInstallType) {
                intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                intent.setData(uri);
            } else {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, APK_MIME_TYPE);
            }
            // This lets the installer read the content URI without having its own permission for
            // this app's files.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // NEW_TASK is needed when the context is the application context rather than an
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | IllegalArgumentException e) {
            LogUtil.log("无法打开安装器: " + e);
            ToastUtils.toast("无法打开安装程序");
            return false;
        }
    }

    /**
     * 有软件装好了（安装或更新）：结束跟踪，删除安装包，报告给商店
     */
    public static void onPackageAdded(Context context, final String packageName) {
        if (packageName == null) {
            return;
        }
        // remove returns the id only the first time, so each handoff to the installer is reported
        // at most once, and packages added by other means return null.
        Integer appId = pendingInstalls.remove(packageName);
        TopApp.getInstance().onInstalled(packageName);
        // The shared status is reset only when the added package is the one currently being
        // tracked.
        if (packageName.equals(Constants.installPackage)) {
            Constants.setInstallStatus(0, 0, "", idleStatus);
        }
        if (context != null) {
            // The downloaded file is deleted whether or not the package was pending; a missing
            // file is simply not deleted.
            getApkFile(context, packageName).delete();
        }

        // 只报告经本应用交给安装器的软件，一次安装报告一次
        if (appId != null) {
            // The report runs on its own thread so the caller is not blocked by the store request.
            new Thread(() -> StoreAPI.reportInstall(packageName, appId)).start();
        }
    }

    private static synchronized ExecutorService getDownloader() {
        if (downloader == null) {
            // The worker is a daemon thread, so it does not keep the process alive, and it is
            // created once under the class lock.
            downloader = Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "apk-download");
                t.setDaemon(true);
                return t;
            });
        }
        return downloader;
    }
}
