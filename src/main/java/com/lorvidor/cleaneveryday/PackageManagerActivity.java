/*
 * Lists archives. matches needs the whole lowercased name to end in one of these extensions, so
 * a.tar.gz matches through gz.
 */
package com.lorvidor.cleaneveryday;

/**
 * 压缩包清理：存储里的 zip、rar、7z、tar、gz 文件
 */
public class PackageManagerActivity extends FileListActivity {

    public PackageManagerActivity() {
        super("压缩包清理", file -> file.getName().toLowerCase().matches(".*\\.(zip|rar|7z|tar|gz)"));
    }
}
