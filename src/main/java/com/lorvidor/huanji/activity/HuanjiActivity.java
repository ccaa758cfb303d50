/*
 * Builds the bottom tab bar of the main screen and sends each tab tap to a fragment shown in the
 * wrapped BaseActivity. onCreate registers receivers after the base setup. onPostCreate adds two
 * or three tabs, depending on whether the stored "rApkNames" setting is non-empty, and then shows
 * the main fragment directly. The tab listener reuses that same flag, so a tab index always maps
 * to the fragment whose tab was added at that position.
 */
package com.lorvidor.huanji.activity;

import android.os.Bundle;

import com.google.android.material.tabs.TabLayout;
import com.lorvidor.huanji.fragment.HuanjiHomeFragment;
import com.lorvidor.huanji.fragment.HuanjiMainFragment;
import com.lorvidor.huanji.fragment.nphone.RecoveryFragment;
import com.lorvidor.main.R;
import com.lorvidor.main.activity.MainActivityIntf;
import com.lorvidor.main.base.BaseActivity;
import com.lorvidor.main.util.Constants;
import com.lorvidor.page.util.SettingSPUtils;
import com.lorvidor.util.LogUtil;
import com.lorvidor.util.StringUtil;
import com.xuexiang.xui.utils.WidgetUtils;

public class HuanjiActivity extends MainActivityIntf {

    public HuanjiActivity(BaseActivity act) {
        super(act);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceivers();
    }

    @Override
    public void onResume() {
        // The shared resumeFlag is reset on every resume, before the base class's onResume runs.
        Constants.resumeFlag = false;
        super.onResume();
    }

    @Override
    public void onPostCreate() {
        super.onPostCreate();
        // The first tab's label is the app name with every occurrence of "助手" removed, because
        // String.replace replaces all matches.
        String appName = this.activity.getResources().getString(R.string.app_name).replace("助手", "");
        WidgetUtils.addTabWithoutRipple(mTabLayout, appName, R.drawable.selector_icon_tabbar_category);

        // The recovery tab exists only when the stored "rApkNames" string is non-empty. The
        // listener below captures this flag, so tab positions match the tabs added here.
        boolean hasRecoveryTab = !StringUtil.isEmpty(SettingSPUtils.getInstance().getString("rApkNames",""));
        LogUtil.log("hasRecoveryTab: " + hasRecoveryTab);
        if (hasRecoveryTab) {
            WidgetUtils.addTabWithoutRipple(mTabLayout, "待恢复应用", R.drawable.selector_icon_tabbar_fine);
        }

        WidgetUtils.addTabWithoutRipple(mTabLayout, "我的", R.drawable.selector_icon_tabbar_home);
        WidgetUtils.setTabLayoutTextFont(mTabLayout);
        Bundle bundle = new Bundle();
        bundle.putInt("pos", 0);
        // The first fragment is shown here with pos 0 because the listener is registered only
        // after the tabs are added, so adding tabs never reaches it.
        this.activity.showFragment(HuanjiMainFragment.class,bundle);

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                if (position == 0) {
                    HuanjiActivity.this.activity.switchFragment(HuanjiMainFragment.class);
                } else if (position == 1) {
                    // With three tabs, index 1 is the recovery tab, opened fresh with hasPrev set
                    // to false. With two tabs, index 1 is "我的".
                    if (hasRecoveryTab) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("hasPrev", false);
                        HuanjiActivity.this.activity.showFragment(RecoveryFragment.class,bundle);
                    }else{
                        HuanjiActivity.this.activity.switchFragment(HuanjiHomeFragment.class);
                    }

                } else {
                    // This branch is reached only when three tabs exist, where index 2 is "我的".
                    HuanjiActivity.this.activity.switchFragment(HuanjiHomeFragment.class);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    @Override
    public int getLayoutId() {
        return R.layout.huanji_activity_main;
    }
}
