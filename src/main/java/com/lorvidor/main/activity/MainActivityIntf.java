/*
 * Drives the main screen on behalf of a BaseActivity. At creation it hides the recommend and
 * interstitial panels. On each resume it opens whichever panel the Constants flags ask for, clears
 * that flag so it fires once, and runs an update check. Each panel fetches a store page in the
 * background and shows it in a new AppPageFragment. The recommend panel adds select-all, download
 * and close controls that act on appFragment, and the fragment's callbacks keep the download
 * label's count in step. Back presses use press-twice-to-exit, and one broadcast receiver is
 * unregistered on destroy.
 */
package com.lorvidor.main.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import com.google.android.material.tabs.TabLayout;
import com.lorvidor.apkstore.StoreReceiver;
import com.lorvidor.apkstore.activity.StoreActivity;
import com.lorvidor.main.R;
import com.lorvidor.main.base.BaseActivity;
import com.lorvidor.main.util.Constants;
import com.lorvidor.main.util.UpdateUtil;
import com.lorvidor.main.util.util;
import com.lorvidor.page.fragment.AppPageFragment;
import com.lorvidor.page.util.StoreAPI;
import com.lorvidor.util.LogUtil;
import com.xuexiang.xui.utils.StatusBarUtils;
import com.xuexiang.xui.utils.WidgetUtils;
import com.xuexiang.xui.widget.button.SmoothCheckBox;
import com.xuexiang.xui.widget.button.roundbutton.RoundButton;
import com.xuexiang.xutil.tip.ToastUtils;

import java.util.Set;

import org.json.JSONObject;

@SuppressLint("NonConstantResourceId")
public class MainActivityIntf extends BaseActivityIntf {

    /**
     * Single receiver shared by every filter in registerReceivers; null until that method runs,
     * which unregisterReceivers relies on.
     */
    public StoreReceiver receiver;

    @BindView(R.id.tab_layout)
    public TabLayout mTabLayout;

    @BindView(R.id.recommend_view)
    public LinearLayout mRecommendView;

    @BindView(R.id.interstitial_view)
    public LinearLayout mInterstitialView;

    @BindView(R.id.app_fragment)
    public FrameLayout mAppFragment;

    @BindView(R.id.app_interstitialFragment)
    public FrameLayout mAppInterstitialFragment;

    @BindView(R.id.select_all_checkbox)
    public SmoothCheckBox mSelectAllCheckBox;

    @BindView(R.id.select_all_btn)
    public LinearLayout mSelectAllBtn;

    @BindView(R.id.download_btn)
    public RoundButton mDownloadBtn;

    @BindView(R.id.close_recommend_btn)
    public AppCompatImageView mCloseRecommendBtn;

    @BindView(R.id.close_interstitial_btn)
    public AppCompatImageView mCloseInterstitialBtn;

    /**
     * Null until the recommend page has loaded; each showRecommend replaces it with a new
     * fragment.
     */
    public AppPageFragment appFragment;
    public AppPageFragment interstitialFragment;

    /**
     * Time of the last back press that showed the exit toast; 0 means none yet.
     */
    public long lastBackPressTime = 0L;

    public MainActivityIntf(BaseActivity activity) {
        super(activity);
    }

    private void onCloseRecommendClick(View v) {
        mRecommendView.setVisibility(View.GONE);
    }

    /**
     * Downloads the checked apps and closes the panel.
     */
    private void onDownloadClick(View v) {

        // Before the page arrives, or with an empty selection, this does nothing and leaves the
        // panel open.
        if (appFragment == null || appFragment.getSelectedApps().size() == 0) {
            return;
        }

        appFragment.downloadSelected();

        mRecommendView.setVisibility(View.GONE);

    }

    private void onSelectAllClick(View v) {
        // The checkbox itself is not clickable, so this row keeps the box and the fragment's
        // selection in step. Before the page arrives there is nothing to select.
        if (appFragment == null) {
            return;
        }
        // Toggles from the box's current state; only checking uses the two-argument setChecked.
        if(mSelectAllCheckBox.isChecked()) {
            mSelectAllCheckBox.setChecked(false);
            appFragment.selectAll(false);
        } else {
            mSelectAllCheckBox.setChecked(true, true);
            appFragment.selectAll(true);
        }
    }

    private void hideInterstitial(View v) {
        mInterstitialView.setVisibility(View.GONE);
    }

    @Override
    public boolean onBackPressed() {

        // With more than one back-stack entry the press is left to default handling, which pops
        // the stack.
        if (activity.getSupportFragmentManager().getBackStackEntryCount() > 1) {
            return false;
        }

        if (Constants.storeMode != 1 && this instanceof StoreActivity) {
            return false;
        }

        // A second press within two seconds exits
        long now = System.currentTimeMillis();
        // Example: a press at 10000 ms stores that time and shows the toast; one at 11500 ms is
        // 1500 ms later, under 2000, so logging is turned off and the press passes on. With
        // lastBackPressTime at 0, the first press always shows the toast.
        if (now - lastBackPressTime < 2000) {
            LogUtil.setEnabled(false);
            return false;
        }

        lastBackPressTime = now;
        // The toast asks the user to press back again to exit.
        ToastUtils.toast("再按一次退出!");
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtils.setStatusBarStyle(activity, false);

        // Both panels start hidden; onResume opens them only when the Constants flags ask.
        hideRecommendView();
        hideInterstitialView();

        StatusBarUtils.translucent(activity);
        WidgetUtils.clearActivityBackground(activity);

        // Hook that runs after the window setup; empty here, for subclasses to override.
        onPostCreate();

    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // Unregistering once removes every filter registered for receiver.
        unregisterReceivers();

    }

    /**
     * Registers the same receiver under six filters, so that one unregisterReceiver call in
     * unregisterReceivers drops them all.
     */
    public void registerReceivers() {
        // 动态注册小部件的广播接收器
        receiver = new StoreReceiver();
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("android.appwidget.action.APPWIDGET_UPDATE");
        filter1.addAction("android.appwidget.action.APPWIDGET_DELETED");
        filter1.addAction("android.appwidget.action.APPWIDGET_ENABLED");
        filter1.addAction("android.appwidget.action.APPWIDGET_DISABLED");
        filter1.addAction("android.appwidget.action.APPWIDGET_OPTIONS_CHANGED");
        activity.registerReceiver(receiver, filter1);
        // 动态注册推送的广播接收器
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("com.huawei.intent.action.PUSH_DELAY_NOTIFY");
        filter2.addAction("com.huawei.intent.action.PUSH");
        filter2.addAction("com.huawei.android.push.intent.REGISTRATION");
        filter2.addAction("com.huawei.android.push.intent.RECEIVE");
        activity.registerReceiver(receiver, filter2);
        // 动态注册电池、时间、重启广播接收器
        IntentFilter filter3 = new IntentFilter();
        filter3.addAction("android.intent.action.BOOT_COMPLETED");
        filter3.addAction("android.intent.action.BATTERY_CHANGED");
        filter3.addAction("android.intent.action.BATTERY_LOW");
        filter3.addAction("android.intent.action.BATTERY_OKAY");
        filter3.addAction("android.intent.action.BUG_REPORT");
        filter3.addAction("android.intent.action.DATE_CHANGED");
        filter3.addAction("android.intent.action.REBOOT");
        filter3.addAction("android.intent.action.MEDIA_MOUNTED");
        filter3.addAction("android.intent.action.MEDIA_REMOVED");
        activity.registerReceiver(receiver, filter3);
        // 动态注册网络变化的广播接收器
        IntentFilter filter4 = new IntentFilter();
        filter4.addAction("android.net.CONNECTIVITY_CHANGE");
        activity.registerReceiver(receiver, filter4);
        // 动态注册定时器的广播接收器
        IntentFilter filter5 = new IntentFilter();
        filter5.addAction(Intent.ACTION_TIME_TICK);
        activity.registerReceiver(receiver, filter5);
        // 动态注册安装包发生变化（安装 替换 卸载）的广播接收器
        IntentFilter filter6 = new IntentFilter();
        filter6.addAction("android.intent.action.PACKAGE_ADDED");
        filter6.addAction("android.intent.action.PACKAGE_CHANGED");
        filter6.addAction("android.intent.action.PACKAGE_REPLACED");
        filter6.addAction("android.intent.action.PACKAGE_REMOVED");
        // Package broadcasts carry a package: URI, so this filter needs the package scheme to
        // match them.
        filter6.addDataScheme("package");
        activity.registerReceiver(receiver, filter6);
    }

    @Override
    public void onResume() {

        super.onResume();

        // Each flag is cleared after use, so a panel opens only on the first resume after the flag
        // is set.
        if (Constants.showRecommend) {
            showRecommend();
            Constants.showRecommend = false;
        }

        if (Constants.showInterstitial) {
            showInterstitial();
            Constants.showInterstitial = false;
        }

        // Runs the update check on every resume.
        UpdateUtil.getInstance().checkUpdate(activity);

    }

    public void hideInterstitialView() {
        mInterstitialView.setVisibility(View.GONE);
    }

    public void hideRecommendView() {
        mRecommendView.setVisibility(View.GONE);
    }

    public void onPostCreate() {

    }

    /**
     * Opens the interstitial panel at once and fills it when the interstitial page has been
     * fetched.
     */
    public void showInterstitial() {
        mInterstitialView.setVisibility(View.VISIBLE);

        mCloseInterstitialBtn.setOnClickListener(v -> hideInterstitial(v));

        util.runAsync(activity,
                new util.APICallIntf() {
                    public JSONObject data = null;

                    @Override
                    public void onSuccess() {
                        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                        // A new fragment replaces whatever the container held, so repeated calls
                        // don't stack pages.
                        interstitialFragment = new AppPageFragment();
                        interstitialFragment.setData(data, false);
                        fragmentTransaction.replace(R.id.app_interstitialFragment, interstitialFragment);
                        fragmentTransaction.commit();
                    }

                    @Override
                    public void loadInBackground() {
                        data = StoreAPI.fetchPage("interstitial");
                    }
                });

    }

    public void showRecommend() {
        mRecommendView.setVisibility(View.VISIBLE);

        // The fragment is built only when the fetch ends, while the controls below are wired right
        // away and guard against a null appFragment.
        util.runAsync(activity,
                new util.APICallIntf() {
                    public JSONObject data = null;

                    @Override
                    public void onSuccess() {
                        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                        // appFragment stays null until this fetch completes; updateDownloadButton
                        // and the panel's buttons check for that.
                        appFragment = new AppPageFragment();
                        appFragment.setData(data, false);
                        fragmentTransaction.replace(R.id.app_fragment, appFragment);
                        fragmentTransaction.commit();

                        // Sets the label from the new fragment's selection before the listener
                        // below takes over updates.
                        updateDownloadButton();

                        appFragment.setAppPageFragmentIntf(new AppPageFragment.AppPageFragmentIntf() {
                            @Override
                            public void onSelectionChanged(boolean hasSelection) {
                                updateDownloadButton();
                            }

                            @Override
                            public void onPageChanged(int page) {
                                // A page change only unchecks the select-all box.
                                mSelectAllCheckBox.setChecked(false);
                            }
                        });
                    }

                    @Override
                    public void loadInBackground() {
                        data = StoreAPI.fetchPage("recommend");
                    }
                });

        mSelectAllCheckBox.setClickable(false);

        mSelectAllBtn.setOnClickListener(v -> onSelectAllClick(v));
        mDownloadBtn.setOnClickListener(v -> onDownloadClick(v));
        mCloseRecommendBtn.setOnClickListener(v -> onCloseRecommendClick(v));

    }

    public void unregisterReceivers() {

        // Skips when registerReceivers never ran, since receiver is still null then.
        if (activity != null && receiver != null) {
            activity.unregisterReceiver(receiver);
        }

    }

    /**
     * Example: with three apps selected the label is the base text followed by " (3)"; with none
     * it is the base text alone. Does nothing before the recommend page has loaded.
     */
    public void updateDownloadButton() {

        if (appFragment == null) {
            return;
        }

        Set downloadList = appFragment.getSelectedApps();

        if (downloadList.size() == 0) {
            mDownloadBtn.setText("一键下载");
        } else {
            mDownloadBtn.setText("一键下载 (" + downloadList.size() + ")");
        }

    }

}
