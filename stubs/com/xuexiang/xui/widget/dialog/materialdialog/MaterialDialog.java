// Stand-in for XUI's MaterialDialog: a plain dialog with a title, content and positive/negative buttons.
package com.xuexiang.xui.widget.dialog.materialdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

public class MaterialDialog extends Dialog {

    private final Builder mBuilder;

    protected MaterialDialog(Builder builder) {
        super(builder.mContext);
        mBuilder = builder;
        setCancelable(builder.mCancelable);
        setCanceledOnTouchOutside(builder.mCancelable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Context context = getContext();
        int padding = dp(20);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, dp(8));

        if (mBuilder.mTitle != null) {
            TextView title = new TextView(context);
            title.setText(mBuilder.mTitle);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setPadding(0, 0, 0, dp(12));
            root.addView(title);
        }
        if (mBuilder.mContent != null) {
            TextView content = new TextView(context);
            content.setText(mBuilder.mContent);
            content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            root.addView(content);
        }

        // 按钮：右对齐，否定在左、肯定在右
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        buttons.setPadding(0, dp(12), 0, 0);
        if (mBuilder.mNegativeText != null) {
            Button negative = addButton(buttons, mBuilder.mNegativeText, DialogAction.NEGATIVE, mBuilder.mOnNegative);
            if (mBuilder.mNegativeColorSet) {
                negative.setTextColor(mBuilder.mNegativeColor);
            }
        }
        if (mBuilder.mPositiveText != null) {
            addButton(buttons, mBuilder.mPositiveText, DialogAction.POSITIVE, mBuilder.mOnPositive);
        }
        root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(root);
    }

    private Button addButton(LinearLayout parent, String text, final DialogAction action,
                             final SingleButtonCallback callback) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(v -> {
            if (callback != null) {
                callback.onClick(MaterialDialog.this, action);
            }
            // 按下任一按钮后关闭
            dismiss();
        });
        parent.addView(button);
        return button;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getContext().getResources().getDisplayMetrics());
    }

    /**
     * 按钮点击回调
     */
    public interface SingleButtonCallback {
        void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which);
    }

    public static class Builder {
        private final Context mContext;
        private String mTitle;
        private String mContent;
        private boolean mCancelable = true;
        private String mPositiveText;
        private String mNegativeText;
        private int mNegativeColor;
        private boolean mNegativeColorSet;
        private SingleButtonCallback mOnPositive;
        private SingleButtonCallback mOnNegative;

        public Builder(@NonNull Context context) {
            mContext = context;
        }

        /** 标题 */
        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        /** 内容 */
        public Builder content(String content) {
            mContent = content;
            return this;
        }

        /** 是否可取消（返回键、点外部） */
        public Builder cancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        /** 肯定按钮文字 */
        public Builder positiveText(String text) {
            mPositiveText = text;
            return this;
        }

        /** 肯定按钮回调 */
        public Builder onPositive(SingleButtonCallback callback) {
            mOnPositive = callback;
            return this;
        }

        /** 否定按钮文字 */
        public Builder negativeText(String text) {
            mNegativeText = text;
            return this;
        }

        /** 否定按钮文字颜色 */
        public Builder negativeColor(@ColorInt int color) {
            mNegativeColor = color;
            mNegativeColorSet = true;
            return this;
        }

        /** 否定按钮回调 */
        public Builder onNegative(SingleButtonCallback callback) {
            mOnNegative = callback;
            return this;
        }

        /** 创建并显示 */
        public MaterialDialog show() {
            MaterialDialog dialog = new MaterialDialog(this);
            dialog.show();
            return dialog;
        }
    }
}
