/*
 * Thin subclass that only passes the hosting BaseActivity to the MainActivityIntf constructor and
 * adds no behaviour of its own.
 */
package com.lorvidor.apkstore.activity;

import com.lorvidor.main.activity.MainActivityIntf;
import com.lorvidor.main.base.BaseActivity;

/**
 * 应用商店模式的界面代理；storeMode 不为 1 时返回键不提示退出
 */
public class StoreActivity extends MainActivityIntf {

    public StoreActivity(BaseActivity activity) {
        super(activity);
    }
}
