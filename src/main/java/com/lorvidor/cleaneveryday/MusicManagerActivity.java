/*
 * Music clean screen that puts a MusicManagerFragment into the base layout's fl_content and
 * forwards select-all clicks to it.
 */
package com.lorvidor.cleaneveryday;

import android.os.Bundle;

import com.lorvidor.cleaneveryday.fragment.MusicManagerFragment;
import com.lorvidor.main.R;

/**
 * 音乐清理：在 fl_content 里显示 MusicManagerFragment
 */
public class MusicManagerActivity extends BaseManagerActivity {

    private MusicManagerFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("音乐清理");
        fragment = MusicManagerFragment.recreateInstance();
        // Runs after super.onCreate because fl_content exists only once the base layout is set.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, fragment).commit();
    }

    @Override
    protected void selectAll(boolean select) {
        fragment.selectAll(select);
    }
}
