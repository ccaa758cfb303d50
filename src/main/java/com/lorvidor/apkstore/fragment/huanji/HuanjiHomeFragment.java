/*
 * "Mine" tab showing whether a user is logged in, with a logout button and links to the about
 * page, the download QR page, the recommended-apps page and an update check. updateUserView picks
 * the layout from Constants.workId and the local-login flag that LoginFragment saves. It runs
 * again on every onResume, so a login or logout done in another screen shows up when the user
 * returns. Logout clears the stored user info and the local flag, redraws, and starts MainActivity
 * with extra "type" = 1.
 */
package com.lorvidor.apkstore.fragment.huanji;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;

import com.lorvidor.huanji.fragment.TopAppFragment;
import com.lorvidor.huanji.install.InstallUtil;
import com.lorvidor.main.MainActivity;
import com.lorvidor.main.R;
import com.lorvidor.main.util.Constants;
import com.lorvidor.main.util.UpdateUtil;
import com.lorvidor.main.util.util;
import com.lorvidor.page.base.BaseFragment;
import com.lorvidor.page.util.SettingSPUtils;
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

    @BindView(R.id.tv_id)
    public TextView tv_id;

    @BindView(R.id.btn_exchange)
    public TextView btn_exchange;

    @BindView(R.id.tvDownload)
    public TextView tvDownload;

    @BindView(R.id.viewUpdate)
    public ConstraintLayout viewUpdate;

    @BindView(R.id.tvVersion)
    public TextView tvVersion;

    @BindView(R.id.tvAbout)
    public TextView tvAbout;

    @BindView(R.id.viewApkTransfer)
    public View viewApkTransfer;

    @BindView(R.id.tvNeed)
    public TextView tvNeed;

    /**
     * Logged out means workId is 0 or less and no local login is saved. In that case the transfer
     * row and the recommended-apps entry are hidden, and the shared button becomes a blue "登录"
     * button.
     */
    public void updateUserView() {
        if (Constants.workId <= 0 && !SettingSPUtils.getInstance().isLocalLogin()) {
            iv_icon.setImageResource(R.drawable.icon_user_logout);
            tv_title.setText("点击登录");
            tv_id.setText("登录");

            viewApkTransfer.setVisibility(View.GONE);
            tvNeed.setVisibility(View.GONE);
            btn_exchange.setText("登录");
            btn_exchange.setBackgroundResource(R.drawable.shape_round_blue);
            btn_exchange.setTextColor(Color.WHITE);

            return;
        }

        iv_icon.setImageResource(R.drawable.icon_user_login);
        tv_title.setText("我的工号");

        // After a local-only login this shows whatever workId holds, for example "0".
        tv_id.setText(Constants.workId + "");

        // The extra rows are made visible only for a positive workId. A local-only login leaves
        // them as they were, which is GONE if the logged-out branch ran earlier.
        if (Constants.workId > 0) {
            viewApkTransfer.setVisibility(View.VISIBLE);
            tvNeed.setVisibility(View.VISIBLE);
        }

        btn_exchange.setText("退出");
        btn_exchange.setBackgroundResource(R.drawable.circle_f3_corner_100_size_10);
        // 0xFF999999 is an opaque grey ARGB colour for the logout label.
        btn_exchange.setTextColor(0xFF999999);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing here picks up user info changed by LoginFragment or by the logout click
        // below.
        updateUserView();
    }

    @Override
    public int getLayoutId() {
        return R.layout.huanji_fragment_mine;
    }

    @Override
    public void initViews() {
        super.initTitleBar("我的").setLeftImageDrawable(null);

        // The click does the same thing whatever the label says: it clears the user info and local
        // flag, redraws, then starts MainActivity with type 1.
        btn_exchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constants.setUserInfo(0, 0, "", InstallUtil.defaultInstallType);
                SettingSPUtils.getInstance().setLocalLogin(false);

                updateUserView();
                ActivityUtils.startActivity(MainActivity.class, "type", 1);
            }
        });

        tvAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPage(AppAboutFragment.class);
            }
        });

        tvNeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPage(TopAppFragment.class);
            }
        });


        viewUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkUpdate is given the host activity. Only when it returns false does this
                // show the toast saying the version is already the latest.
                boolean update = UpdateUtil.getInstance().checkUpdate(getHostActivity());
                if (!update){
                    ToastUtils.toast("已经是最新版本！");
                }
            }
        });

        // Set once here; unlike the user views, it is not refreshed in onResume.
        tvVersion.setText(util.getVersionName());

        tvDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPage(AppRCodeFragment.class);
            }
        });
    }
}
