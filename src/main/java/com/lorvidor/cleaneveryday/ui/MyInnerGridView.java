/*
 * Adds nothing to CustomGridView, so it also measures to full height and shows every cell.
 */
package com.lorvidor.cleaneveryday.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 放在 ScrollView 里的图片网格，和 CustomGridView 一样撑开显示全部格子
 */
public class MyInnerGridView extends CustomGridView {

    public MyInnerGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
