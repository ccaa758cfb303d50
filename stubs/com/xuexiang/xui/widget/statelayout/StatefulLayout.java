// Stand-in for XUI's StatefulLayout: shows its content, or an offline/empty message in place of it.
package com.xuexiang.xui.widget.statelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class StatefulLayout extends FrameLayout {

    /** 状态提示（离线、空），用到时才创建 */
    private TextView mStateView;
    /** 显示状态提示前，内容子 View 的可见性；为空表示正在显示内容 */
    private final Map<View, Integer> mContentVisibility = new HashMap<>();

    public StatefulLayout(Context context) {
        super(context);
    }

    public StatefulLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 显示离线状态，点击提示时重试
     */
    public void showOffline(View.OnClickListener retryListener) {
        showState("网络未连接，点击重试", retryListener);
    }

    /**
     * 显示空状态
     */
    public void showEmpty() {
        showState("暂无数据", null);
    }

    /**
     * 显示内容
     */
    public void showContent() {
        if (mStateView == null) {
            return;
        }
        mStateView.setVisibility(View.GONE);
        for (Map.Entry<View, Integer> entry : mContentVisibility.entrySet()) {
            entry.getKey().setVisibility(entry.getValue());
        }
        mContentVisibility.clear();
    }

    private void showState(String text, View.OnClickListener listener) {
        if (mStateView == null) {
            mStateView = new TextView(getContext());
            mStateView.setGravity(Gravity.CENTER);
            mStateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            addView(mStateView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        mStateView.setText(text);
        // The retry listener goes on the message text itself in this stub, which shows no image;
        // XUI's StatefulLayout shows an image, a message and a separate retry button.
        mStateView.setOnClickListener(listener);
        mStateView.setClickable(listener != null);
        if (mContentVisibility.isEmpty()) {
            // 内容正在显示：记下可见性后隐藏
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != mStateView) {
                    mContentVisibility.put(child, child.getVisibility());
                    child.setVisibility(View.GONE);
                }
            }
        }
        mStateView.setVisibility(View.VISIBLE);
    }
}
