/*
 * Builds a titleless dialog that sits at the top of the window and holds a title line and a
 * content line, which callers fill through the two setters.
 */
package com.lorvidor.huanji.fragment.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

import com.lorvidor.main.R;

/**
 * 申请权限时在顶部说明权限用途的对话框
 */
public class PermissionDesDialog extends Dialog {

    public TextView tvTitle;
    public TextView tvContent;

    public PermissionDesDialog(Context context) {
        super(context);
        // This must come before setContentView, because window features cannot be requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.permission_des_dialog);
        tvTitle = findViewById(R.id.tvTitle);
        tvContent = findViewById(R.id.tvContent);
        // The window is checked for null before its gravity is changed.
        if (getWindow() != null) {
            getWindow().setGravity(Gravity.TOP);
        }
    }

    public void setTitleText(String title) {
        tvTitle.setText(title);
    }

    public void setContentText(String content) {
        tvContent.setText(content);
    }
}
