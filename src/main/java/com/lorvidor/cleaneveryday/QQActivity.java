/*
 * Lists every file under three QQ folders beneath storage, with no filter.
 */
package com.lorvidor.cleaneveryday;

/**
 * QQ专清：QQ 目录下的文件
 */
public class QQActivity extends FileListActivity {

    public QQActivity() {
        super("QQ专清", null, "tencent/MobileQQ", "tencent/QQfile_recv", "Android/data/com.tencent.mobileqq");
    }
}
