/*
 * Lists every file in the data folders of three short-video apps beneath storage, with no filter.
 */
package com.lorvidor.cleaneveryday;

/**
 * 抖音西瓜快手等清理：这些短视频应用目录下的文件
 */
public class ShortVideoActivity extends FileListActivity {

    public ShortVideoActivity() {
        super("抖音西瓜快手等清理", null, "Android/data/com.ss.android.ugc.aweme",
                "Android/data/com.ss.android.article.video", "Android/data/com.smile.gifmaker");
    }
}
