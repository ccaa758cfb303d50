/*
 * Picture clean screen that puts a PicManagerFragment into the base layout's fl_content and
 * forwards select-all clicks to it.
 */
package com.lorvidor.cleaneveryday;

import android.os.Bundle;

import com.lorvidor.cleaneveryday.fragment.PicManagerFragment;
import com.lorvidor.main.R;

/**
 * 图片清理：在 fl_content 里显示 PicManagerFragment
 */
public class PicManagerActivity extends BaseManagerActivity {

    private PicManagerFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("图片清理");
        fragment = PicManagerFragment.renewInstance();
        // Runs after super.onCreate because fl_content exists only once the base layout is set.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, fragment).commit();
    }

    @Override
    protected void selectAll(boolean select) {
        fragment.selectAll(select);
    }
}
