/*
 * Lists every file under external storage, since a null filter accepts everything and no folders
 * are given.
 */
package com.lorvidor.cleaneveryday;

/**
 * 所有文件：存储里的全部文件
 */
public class FileBrowser extends FileListActivity {

    public FileBrowser() {
        super("所有文件", null);
    }
}
