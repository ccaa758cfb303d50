/*
 * Holds one installed app as a mutable record of its package, label, icon, package file and
 * version details, plus a selection flag for the send list.
 */
package com.lorvidor.huanji.model;

import android.graphics.drawable.Drawable;

/**
 * 本机安装的软件
 */
public class LocalAppInfo {

    public String packageName;      // 包名
    public String name;             // 名字
    public long size;               // 安装包大小
    /**
     * The send-selection list sets this drawable directly as the row icon, so a null icon leaves
     * the icon blank.
     */
    public Drawable icon;           // 图标
    public String apkPath;          // 安装包位置
    public int versionCode;         // 版本号
    public String versionName;      // 版本名称
    public long lastUpdateTime;     // 更新时间
    public boolean checked;         // 是否选中

    public LocalAppInfo() {
    }
}
