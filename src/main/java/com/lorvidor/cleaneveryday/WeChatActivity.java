/*
 * Lists every file under two WeChat folders beneath storage, with no filter.
 */
package com.lorvidor.cleaneveryday;

/**
 * 微信专清：微信目录下的文件
 */
public class WeChatActivity extends FileListActivity {

    public WeChatActivity() {
        super("微信专清", null, "tencent/MicroMsg", "Android/data/com.tencent.mm");
    }
}
