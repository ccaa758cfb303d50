/*
 * Lists installed apps that pass util.isUserApp, except this one, with label, APK size and icon.
 * The button fires one system uninstall request per selected app, and onRestart rebuilds the list
 * when the user returns.
 */
package com.lorvidor.cleaneveryday;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.lorvidor.cleaneveryday.util.Util;
import com.lorvidor.main.util.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 软件管理：列出装上的用户应用，卸载选中的应用
 */
public class UninstallActivity extends CleanListActivity<ApplicationInfo> {

    public UninstallActivity() {
        super("软件管理");
    }

    @Override
    protected List<ApplicationInfo> loadItems() {
        List<ApplicationInfo> apps = new ArrayList<>();
        for (ApplicationInfo info : getPackageManager().getInstalledApplications(0)) {
            if (util.isUserApp(info.packageName) && !info.packageName.equals(getPackageName())) {
                apps.add(info);
            }
        }
        return apps;
    }

    @Override
    protected String itemName(ApplicationInfo item) {
        return item.loadLabel(getPackageManager()).toString();
    }

    @Override
    protected String itemDesc(ApplicationInfo item) {
        // The size is the length of the APK file at sourceDir only.
        return Util.formatFileSize(new File(item.sourceDir).length());
    }

    @Override
    protected Drawable itemIcon(ApplicationInfo item) {
        return item.loadIcon(getPackageManager());
    }

    @Override
    protected String actionText() {
        return "卸载 (" + selected.size() + ")";
    }

    /**
     * 交给系统卸载，回到本页时重新列出
     */
    @Override
    protected void onAction() {
        // The selection is not changed here; the reload in onRestart clears it and drops apps that
        // are gone.
        for (ApplicationInfo info : selected) {
            startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + info.packageName)));
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // load clears selected and asks the package manager again.
        load();
    }
}
