/*
 * Backs the "我的" tab. It shows the login state and links to the about, required-apps and QR
 * download pages, plus an update check. refreshUserState switches the views between logged-in and
 * logged-out, using Constants.workId and the stored logged-in flag. It runs on every resume and
 * after the exit/login button is pressed. That button clears user state and then starts
 * MainActivity with type 1. Three icon taps within two seconds, accepted only while workId is
 * positive, turn on log upload mode.
 */
package com.lorvidor.huanji.fragment;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;

import com.lorvidor.huanji.install.InstallUtil;
import com.lorvidor.main.MainActivity;
import com.lorvidor.main.R;
import com.lorvidor.main.util.APKStoreApplication;
import com.lorvidor.main.util.Constants;
import com.lorvidor.main.util.UpdateUtil;
import com.lorvidor.main.util.util;
import com.lorvidor.page.base.BaseFragment;
import com.lorvidor.page.model.TopApp;
import com.lorvidor.page.util.SettingSPUtils;
import com.lorvidor.util.AndroidUtil;
import com.lorvidor.util.LogUtil;
import com.xuexiang.xpage.annotation.Page;
import com.xuexiang.xpage.enums.CoreAnim;
import com.xuexiang.xutil.app.ActivityUtils;
import com.xuexiang.xutil.tip.ToastUtils;

@Page(name = "HuanjiHome", anim = CoreAnim.none)
public class HuanjiHomeFragment extends BaseFragment {



    @BindView(R.id.iv_icon)
    public ImageView iv_icon;

    @BindView(R.id.tv_title)
    public TextView tv_title;

    @BindView(R.id.tvVersion)
    public TextView tvVersion;


    @BindView(R.id.tv_id)
    public TextView tv_id;

    @BindView(R.id.testmode)
    public TextView testmode;

    @BindView(R.id.tvDownload)
    public TextView tvDownload;

    @BindView(R.id.tvAbout)
    public TextView tvAbout;

    @BindView(R.id.tvNeed)
    public TextView tvNeed;

    @BindView(R.id.btn_exchange)
    public TextView btn_exchange;

    @BindView(R.id.viewApkTransfer)
    public View viewApkTransfer;

    @BindView(R.id.viewUpdate)
    public ConstraintLayout viewUpdate;

    @BindView(R.id.vAbout)
    public View vAbout;

    @Override
    public int getLayoutId() {
        return R.layout.huanji_fragment_mine;
    }

    /**
     * 初始化控件
     */
    @Override
    public void initViews() {
        super.initTitleBar("我的").setLeftImageDrawable(null);// 标题栏

        // When APKStoreApplication.appType is 11, the about entry and its vAbout view are hidden.
        if (APKStoreApplication.appType == 11) {
            tvAbout.setVisibility(View.GONE);
            vAbout.setVisibility(View.GONE);
        } else {
            tvAbout.setVisibility(View.VISIBLE);
            vAbout.setVisibility(View.VISIBLE);
        }


        iv_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constants.workId <= 0) return;
                // clickTimes is a sliding window: older times shift left, dropping the oldest, and
                // the newest tap goes at the end. The mode turns on when the oldest of the last
                // three taps is within clickIntervalMs of now. For example, taps at 1000, 1800 and
                // 2500 ms trigger it, because 1000 >= 2500 - 2000 = 500.
                System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
                clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
                if (clickTimes[0] >= (SystemClock.uptimeMillis() - clickIntervalMs)) {
                    LogUtil.setUploadEnabled(true);
                    LogUtil.setUploadTag(Constants.logUploadTag);
                    // Making the icon unclickable means this view turns the mode on at most once.
                    iv_icon.setClickable(false);
                    testmode.setVisibility(View.VISIBLE);
                    ToastUtils.toast("已经打开日志传输模式！", Toast.LENGTH_LONG);
                }
            }
        });

        btn_exchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // TopApp.getInstance() can return null here, so clear() runs only on an existing
                // instance.
                if (TopApp.getInstance() != null) {
                    TopApp.getInstance().clear();
                }
                // The same button reads "登录" when logged out, so this handler runs in both states.
                // It always resets user info and the stored flag, redraws the logged-out look, and
                // then opens MainActivity with type 1.
                Constants.setUserInfo(0, 0, "", InstallUtil.defaultInstallType);// 删除用户信息
                SettingSPUtils.getInstance().setLoggedIn(false);
                refreshUserState();
                ActivityUtils.startActivity(MainActivity.class, "type", 1);
            }
        });
        tvAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPage(AppAboutFragment.class);
            }
        });

        tvNeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPage(TopAppFragment.class);
            }
        });

        viewUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A true result from checkUpdate shows nothing here. Only false shows the "latest
                // version" toast.
                boolean need_update = UpdateUtil.getInstance().checkUpdate(getHostActivity());
                if (!need_update) {
                    ToastUtils.toast("已经是最新版本！");
                }
            }
        });
        String versionName = util.getVersionName();
        tvVersion.setText(versionName);

        tvDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPage(AppRCodeFragment.class);
            }
        });
    }

    /**
     * clickTimes is sized from clickCount when the field is initialised, so changing clickCount
     * later does not resize the window.
     */
    public int clickCount = 3;
    public long[] clickTimes = new long[clickCount]; //最近几次点击的时间
    public long clickIntervalMs = 2 * 1000; //点击间隔

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume shows login changes made on other screens.
        refreshUserState();
    }

    /**
     * 刷新用户状态
     */
    public void refreshUserState() {
        // The logged-in look appears if either workId is positive or the stored flag is set.
        // viewApkTransfer and tvNeed are made visible only when workId is positive; otherwise they
        // keep whatever visibility they had.
        if (Constants.workId > 0 || SettingSPUtils.getInstance().isLoggedIn()) {
            iv_icon.setImageResource(R.drawable.icon_user_login);
            tv_title.setText("我的工号");
            tv_id.setText(Constants.workId + "");
            if (Constants.workId > 0) {
                viewApkTransfer.setVisibility(View.VISIBLE);
                // On a target device, tvNeed's visibility is left unchanged by this branch.
                if (!AndroidUtil.isTargetDevice()) {
                    tvNeed.setVisibility(View.VISIBLE);
                }
            }
            btn_exchange.setText("退出");
            btn_exchange.setBackgroundResource(R.drawable.circle_f3_corner_100_size_10);
            btn_exchange.setTextColor(0xff999999);
        } else {
            iv_icon.setImageResource(R.drawable.icon_user_logout);
            tv_title.setText("点击登录");
            tv_id.setText("登录");
            viewApkTransfer.setVisibility(View.GONE);
            tvNeed.setVisibility(View.GONE);
            // 未登录
            btn_exchange.setText("登录");
            btn_exchange.setBackgroundResource(R.drawable.shape_round_blue);
            btn_exchange.setTextColor(Color.WHITE);
        }

    }
}
