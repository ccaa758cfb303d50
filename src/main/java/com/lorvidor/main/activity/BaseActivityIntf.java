/*
 * Serves as the default screen delegate: no layout, no lifecycle work and no back handling.
 * BaseActivity calls these methods at the matching points of its own lifecycle, and subclasses
 * override only what they need.
 */
package com.lorvidor.main.activity;

import android.os.Bundle;

import com.lorvidor.main.base.BaseActivity;

/**
 * 界面代理：宿主 BaseActivity 加载 getLayoutId() 的布局、绑定本类的控件，并转发生命周期和返回键
 */
public class BaseActivityIntf {

    public BaseActivity activity;

    public BaseActivityIntf(BaseActivity activity) {
        this.activity = activity;
    }

    public int getLayoutId() {
        // 0 is not a layout id; subclasses return their real layout.
        return 0;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    /**
     * @return true 表示已处理
     */
    public boolean onBackPressed() {
        // Returning false lets BaseActivity fall through to its own back handling.
        return false;
    }
}
