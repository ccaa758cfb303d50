// Stand-in for XUI's TitleBar: a plain title bar with a left part, a centred title and actions on the right.
package com.xuexiang.xui.widget.actionbar;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

public class TitleBar extends LinearLayout {

    // 左边默认的返回标记：同目录的箭头图片 + 文字
    private static final String BACK_TEXT = "返回";

    private TextView mLeftText;
    private TextView mTitleText;
    private LinearLayout mRightLayout;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The AttributeSet goes only to LinearLayout, so title bar attributes set in XML have no
        // effect in this stub, unlike XUI's TitleBar, which reads its own attributes (title, left
        // text and the like) from it.
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(dp(48));
        int padding = dp(12);

        // 左边：文字 + 左侧图片
        mLeftText = new TextView(context);
        mLeftText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mLeftText.setGravity(Gravity.CENTER_VERTICAL);
        mLeftText.setCompoundDrawablePadding(dp(4));
        mLeftText.setPadding(padding, 0, padding, 0);
        mLeftText.setSingleLine();
        mLeftText.setText(BACK_TEXT);
        setLeftImageDrawable(new BitmapDrawable(getResources(), BitmapFactory.decodeStream(TitleBar.class.getResourceAsStream("title_bar_back.png"))));
        addView(mLeftText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        // 中间：标题
        mTitleText = new TextView(context);
        mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitleText.setGravity(Gravity.CENTER);
        mTitleText.setSingleLine();
        mTitleText.setEllipsize(TextUtils.TruncateAt.END);
        addView(mTitleText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        // 右边：动作按钮
        mRightLayout = new LinearLayout(context);
        mRightLayout.setOrientation(HORIZONTAL);
        mRightLayout.setGravity(Gravity.CENTER_VERTICAL);
        addView(mRightLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * 设置标题
     */
    public TitleBar setTitle(String title) {
        mTitleText.setText(title);
        return this;
    }

    /**
     * 设置标题（字符串资源）
     */
    public TitleBar setTitle(@StringRes int resId) {
        mTitleText.setText(resId);
        return this;
    }

    /**
     * 设置左边文字
     */
    public TitleBar setLeftText(String text) {
        mLeftText.setText(text);
        return this;
    }

    /**
     * 设置左边点击
     */
    public TitleBar setLeftClickListener(View.OnClickListener listener) {
        mLeftText.setOnClickListener(listener);
        return this;
    }

    /**
     * 设置左边图片，null 时不显示图片（连同默认的返回文字）
     */
    public TitleBar setLeftImageDrawable(Drawable drawable) {
        if (drawable == null && BACK_TEXT.contentEquals(mLeftText.getText())) {
            mLeftText.setText(null);
        }
        mLeftText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        return this;
    }

    /**
     * 设置左边图片（图片资源），0 时不显示图片
     */
    public TitleBar setLeftImageResource(@DrawableRes int resId) {
        return setLeftImageDrawable(resId == 0 ? null : ContextCompat.getDrawable(getContext(), resId));
    }

    /**
     * 设置左边是否显示
     */
    public TitleBar setLeftVisible(boolean visible) {
        mLeftText.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * 禁用左边：隐藏且不响应点击
     */
    public TitleBar disableLeftView() {
        mLeftText.setOnClickListener(null);
        mLeftText.setClickable(false);
        mLeftText.setVisibility(View.GONE);
        return this;
    }

    /**
     * 在右边添加一个动作
     */
    public View addAction(final Action action) {
        // Each action becomes a text view only, because this stub's Action gives just text and a
        // click, unlike XUI's Action, which can also give an icon and its paddings.
        TextView view = new TextView(getContext());
        view.setText(action.getText());
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        view.setGravity(Gravity.CENTER);
        view.setPadding(dp(12), 0, dp(12), 0);
        view.setOnClickListener(action::performAction);
        mRightLayout.addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        return view;
    }

    /**
     * 标题栏上的动作
     */
    public interface Action {
        /** @return 显示的文字 */
        String getText();

        /** 点击时执行 */
        void performAction(View view);
    }

    /**
     * 文字动作
     */
    public abstract static class TextAction implements Action {
        private final String mText;

        public TextAction(String text) {
            mText = text;
        }

        @Override
        public String getText() {
            return mText;
        }
    }
}
