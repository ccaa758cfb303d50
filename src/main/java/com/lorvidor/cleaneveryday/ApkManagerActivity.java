/*
 * Lists every file under storage whose lowercased name ends in .apk, so .APK also matches.
 */
package com.lorvidor.cleaneveryday;

/**
 * 安装包清理：存储里的 apk 文件
 */
public class ApkManagerActivity extends FileListActivity {

    public ApkManagerActivity() {
        super("安装包清理", file -> file.getName().toLowerCase().endsWith(".apk"));
    }
}
