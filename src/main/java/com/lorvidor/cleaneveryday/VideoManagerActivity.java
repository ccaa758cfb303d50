/*
 * Video clean screen that puts a VideoManagerFragment into the base layout's fl_content and
 * forwards select-all clicks to it.
 */
package com.lorvidor.cleaneveryday;

import android.os.Bundle;

import com.lorvidor.cleaneveryday.fragment.VideoManagerFragment;
import com.lorvidor.main.R;

/**
 * 视频清理：在 fl_content 里显示 VideoManagerFragment
 */
public class VideoManagerActivity extends BaseManagerActivity {

    private VideoManagerFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("视频清理");
        fragment = VideoManagerFragment.resetInstance();
        // Runs after super.onCreate because fl_content exists only once the base layout is set.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, fragment).commit();
    }

    @Override
    protected void selectAll(boolean select) {
        fragment.selectAll(select);
    }
}
