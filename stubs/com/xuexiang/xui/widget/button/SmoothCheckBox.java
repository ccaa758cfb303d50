// Stand-in for XUI's SmoothCheckBox: a plain CheckBox that also takes setChecked(checked, animate).
package com.xuexiang.xui.widget.button;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class SmoothCheckBox extends CheckBox {

    public SmoothCheckBox(Context context) {
        super(context);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置选中状态（没有动画，animate 不起作用）
     */
    public void setChecked(boolean checked, boolean animate) {
        // animate is ignored here; XUI animates the tick when true.
        setChecked(checked);
    }
}
