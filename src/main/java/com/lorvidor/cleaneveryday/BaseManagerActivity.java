/*
 * Base screen for the clean pages. It inflates the shared layout with a title and a select-all
 * checkbox above the fl_content area, and forwards checkbox clicks to the subclass's selectAll.
 */
package com.lorvidor.cleaneveryday;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvidor.main.R;

/**
 * 清理页面的外壳：标题栏（标题、全选框）下面是内容区 fl_content
 */
public abstract class BaseManagerActivity extends AppCompatActivity {

    private TextView titleView;
    private CheckBox selectAllBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_manager);
        titleView = findViewById(R.id.tv_title);
        selectAllBox = findViewById(R.id.cb_select_all);
        // The click listener runs after the CheckBox has toggled itself, so isChecked already
        // gives the new state to pass on.
        selectAllBox.setOnClickListener(v -> selectAll(selectAllBox.isChecked()));
    }

    /**
     * 全选框点击：全选或全不选
     */
    protected abstract void selectAll(boolean select);

    /**
     * The view fields are assigned in onCreate, so these setters only work after super.onCreate
     * has run.
     */
    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public void setSelectAllVisibility(int visibility) {
        selectAllBox.setVisibility(visibility);
    }

    public void setSelectAllChecked(boolean checked) {
        selectAllBox.setChecked(checked);
    }

    /**
     * 选择变化后刷新标题栏：全选框的文字跟着勾选状态
     */
    public void refreshTitleBar() {
        // Reads the current checked state, so call it after setSelectAllChecked to keep the label
        // in step.
        selectAllBox.setText(selectAllBox.isChecked() ? "取消全选" : "全选");
    }
}
