// Stand-in for XUI's WidgetUtils: small helpers for tabs, window background, loading dialog and lists.
package com.xuexiang.xui.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import androidx.annotation.DrawableRes;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.xuexiang.xui.adapter.recyclerview.XLinearLayoutManager;
import com.xuexiang.xui.widget.dialog.MiniLoadingDialog;

public final class WidgetUtils {

    private WidgetUtils() {
    }

    /**
     * 添加一个带文字和图标的 Tab（无点击水波纹）
     */
    public static TabLayout.Tab addTabWithoutRipple(TabLayout tabLayout, CharSequence title, @DrawableRes int icon) {
        tabLayout.setTabRippleColor(null);
        TabLayout.Tab tab = tabLayout.newTab().setText(title).setIcon(icon);
        tabLayout.addTab(tab);
        return tab;
    }

    /**
     * 设置 Tab 文字字体：没有自定义字体，保持默认
     */
    public static void setTabLayoutTextFont(TabLayout tabLayout) {
    }

    /**
     * 清除窗口背景，减少过度绘制
     */
    public static void clearActivityBackground(Activity activity) {
        activity.getWindow().setBackgroundDrawable(null);
    }

    /**
     * @return 新的加载框（未显示）
     */
    public static MiniLoadingDialog getMiniLoadingDialog(Context context) {
        return new MiniLoadingDialog(context);
    }

    /**
     * 竖直列表，项之间留 dividerHeight（px）高的透明分割线
     */
    public static void initRecyclerView(RecyclerView recyclerView, int dividerHeight) {
        recyclerView.setLayoutManager(new XLinearLayoutManager(recyclerView.getContext()));
        if (dividerHeight > 0) {
            GradientDrawable divider = new GradientDrawable();
            divider.setColor(Color.TRANSPARENT);
            divider.setSize(0, dividerHeight);
            DividerItemDecoration decoration = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
            decoration.setDrawable(divider);
            recyclerView.addItemDecoration(decoration);
        }
    }
}
