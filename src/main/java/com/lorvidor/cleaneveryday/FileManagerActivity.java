/*
 * Lists files of at least 10 * 1024 * 1024 = 10485760 bytes, so a file of exactly 10 MB is
 * included.
 */
package com.lorvidor.cleaneveryday;

/**
 * 大文件清理：存储里 10MB 以上的文件
 */
public class FileManagerActivity extends FileListActivity {

    public FileManagerActivity() {
        super("大文件清理", file -> file.length() >= 10 * 1024 * 1024);
    }
}
