/*
 * Hosts the app's main screen through the HuanjiActivity delegate and, right after creation, may
 * open one page on top of the current tab. The "type" extra selects that page: 1 opens login, 0
 * opens the top-app list, and any other value, including a missing extra, opens nothing.
 */
package com.lorvidor.main;

import android.os.Bundle;

import com.lorvidor.huanji.activity.HuanjiActivity;
import com.lorvidor.huanji.fragment.LoginFragment;
import com.lorvidor.huanji.fragment.TopAppFragment;
import com.lorvidor.main.activity.BaseActivityIntf;
import com.lorvidor.main.base.BaseActivity;
import com.lorvidor.page.base.BaseFragment;

/**
 * 主界面，界面代理是 HuanjiActivity。
 * 附加参数 type：1 打开登录页，0 打开精品页，2 只显示主界面
 */
public class MainActivity extends BaseActivity {

    @Override
    public BaseActivityIntf createDelegate() {
        return new HuanjiActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra defaults to 2, which opens no extra page.
        int type = getIntent().getIntExtra("type", 2);
        if (type == 1) {
            openPageOnTab(LoginFragment.class);
        } else if (type == 0) {
            openPageOnTab(TopAppFragment.class);
        }
    }

    private void openPageOnTab(Class<? extends BaseFragment> clazz) {
        // Transactions still pending after super.onCreate are run first, so the tab placed in
        // fragment_container can be found. The cast expects a BaseFragment there, and that
        // fragment opens the page on top of itself.
        getSupportFragmentManager().executePendingTransactions();
        BaseFragment tab = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        tab.openPage(clazz);
    }
}
