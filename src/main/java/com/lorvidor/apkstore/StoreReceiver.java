/*
 * Listens for package broadcasts and hands the package name of a newly installed or updated app to
 * InstallUtil.onPackageAdded. Other actions are dropped, as are the ADDED half of an update and
 * intents without data.
 */
package com.lorvidor.apkstore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lorvidor.huanji.install.InstallUtil;

/**
 * 应用的广播接收器：只处理软件安装和更新，交给安装跟踪；其他广播不处理
 */
public class StoreReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        boolean added = Intent.ACTION_PACKAGE_ADDED.equals(action);
        boolean replaced = Intent.ACTION_PACKAGE_REPLACED.equals(action);
        if (!added && !replaced) {
            return;
        }

        // 更新时先收到带 EXTRA_REPLACING 的 ADDED，再收到 REPLACED，只处理后者
        if (added && intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            return;
        }

        Uri data = intent.getData();
        if (data == null) {
            return;
        }
        // Package broadcasts carry a package: URI, so the scheme-specific part is the bare package
        // name.
        InstallUtil.onPackageAdded(context, data.getSchemeSpecificPart());
    }
}
