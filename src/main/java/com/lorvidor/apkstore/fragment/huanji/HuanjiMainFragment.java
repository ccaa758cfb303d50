/*
 * Main screen of the phone-transfer flow. The user picks the old-phone or new-phone role, and a
 * Permissions activity is started with that role's permission list. onActivityResult then opens
 * the sending or receiving page, or a permission-help page. Request code 10000 belongs to the old
 * phone and OPhoneSendFragment, 10001 to the new phone and NPhoneRecvFragment. onResume rechecks
 * TopApp, shows the left "精品" title action only for a positive Constants.workId and refreshes the
 * PID line. titleBar is set in initViews, and initTitleBar and onResume both rely on that having
 * happened first.
 */
package com.lorvidor.apkstore.fragment.huanji;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;

import com.lorvidor.huanji.fragment.NPhoneRecvFragment;
import com.lorvidor.huanji.fragment.TopAppFragment;
import com.lorvidor.huanji.fragment.common.AcccessPermissionFragment;
import com.lorvidor.huanji.fragment.common.Permissions;
import com.lorvidor.huanji.install.InstallUtil;
import com.lorvidor.main.R;
import com.lorvidor.main.util.Constants;
import com.lorvidor.main.util.util;
import com.lorvidor.page.base.BaseFragment;
import com.lorvidor.page.model.TopApp;
import com.xuexiang.xpage.annotation.Page;
import com.xuexiang.xpage.enums.CoreAnim;
import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.shadow.ShadowTextView;

@Page(name = "蜜柚换机助手", anim = CoreAnim.none)
@SuppressLint("NonConstantResourceId")
public class HuanjiMainFragment extends BaseFragment {

    @BindView(R.id.version_text)
    public TextView mVersionText;

    @BindView(R.id.phone_id_text)
    public TextView mPhoneIdText;

    @BindView(R.id.old_phone_btn)
    public ShadowTextView mOldPhoneBtn;

    @BindView(R.id.new_phone_btn)
    public ShadowTextView mNewPhoneBtn;

    @BindView(R.id.new_app_text)
    public TextView mNewAppText;

    /**
     * Stays null until initViews stores the bar returned by initTitle; initTitleBar and onResume
     * dereference it without checking.
     */
    public TitleBar titleBar = null;

    @Override
    public int getLayoutId() {
        return R.layout.huanji_fragment_main_app;
    }

    private void onOldPhoneClick(View view) {
        Intent it = new Intent(getContext(), Permissions.class);

        Bundle bundle = new Bundle();
        // The list goes under "APP_PERMISSIONS", the same key onActivityResult reads back from the
        // result extras to get the refused permissions.
        bundle.putStringArray("APP_PERMISSIONS", OPhoneSendFragment.permissions);
        it.putExtras(bundle);

        // onActivityResult matches 10000 to continue into OPhoneSendFragment or the
        // permission-help page.
        startActivityForResult(it, 10000);
    }

    private void onNewPhoneClick(View view) {
        Intent it = new Intent(getContext(), Permissions.class);

        Bundle bundle = new Bundle();
        bundle.putStringArray("APP_PERMISSIONS", NPhoneRecvFragment.permissions);
        it.putExtras(bundle);

        // 10001 is the new-phone request code and leads to NPhoneRecvFragment on success.
        startActivityForResult(it, 10001);
    }

    private void onNewAppClick(View view) {
        openPage(AppRCodeFragment.class);
    }

    private void onAppRecommendClick(View view) {
        openPage(TopAppFragment.class);
    }

    /**
     * If a TopApp instance exists but isValid returns false, user info is reset with the same call
     * the logout button in HuanjiHomeFragment makes. A null instance leaves everything unchanged.
     */
    public void checkTopApp() {
        TopApp topApp = TopApp.getInstance();
        if (topApp == null) {
            return;
        }

        if (!topApp.isValid()) {
            Constants.setUserInfo(0, 0, "", InstallUtil.defaultInstallType);
        }
    }

    public void initTitleBar() {
        titleBar.setLeftText("精品");

        // The left text action opens TopAppFragment; onResume decides whether it is visible.
        titleBar.setLeftClickListener(this::onAppRecommendClick);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 10000) { //help old
            // Any result other than RESULT_OK counts as refused, including a cancelled activity
            // that returns null data. If the extras carry a refused-permission array, it goes to
            // AcccessPermissionFragment with "type" 0 for the old phone. Otherwise that page opens
            // with no arguments.
            if (resultCode != Activity.RESULT_OK) {
                Bundle bundle = data != null ? data.getExtras() : null;
                if (bundle != null) {
                    String[] refusedPermissions = bundle.getStringArray("APP_PERMISSIONS");
                    if (refusedPermissions != null) {
                        Bundle param = new Bundle();
                        param.putInt("type", 0);
                        param.putStringArray("APP_PERMISSIONS", refusedPermissions);

                        openPage(AcccessPermissionFragment.class, "APP_PERMISSIONS", param);
                        return;
                    }
                }

                openPage(AcccessPermissionFragment.class);
                return;
            }

            // Reached only with RESULT_OK, after all requested permissions were granted.
            openPage(OPhoneSendFragment.class);
        }

        // Mirrors the 10000 branch, using "type" 1 and NPhoneRecvFragment. The two codes differ,
        // so at most one branch runs per result.
        if (requestCode == 10001) { //help new
            if (resultCode != Activity.RESULT_OK) {
                Bundle bundle = data != null ? data.getExtras() : null;
                if (bundle != null) {
                    String[] refusedPermissions = bundle.getStringArray("APP_PERMISSIONS");
                    if (refusedPermissions != null) {
                        Bundle param = new Bundle();
                        param.putInt("type", 1);
                        param.putStringArray("APP_PERMISSIONS", refusedPermissions);

                        openPage(AcccessPermissionFragment.class, "APP_PERMISSIONS", param);
                        return;
                    }
                }

                openPage(AcccessPermissionFragment.class);
                return;
            }

            openPage(NPhoneRecvFragment.class);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // checkTopApp runs before workId is read, so any reset it makes is in place when the title
        // action's visibility is decided.
        checkTopApp();

        if (Constants.workId > 0) {
            titleBar.setLeftVisible(true);
        } else {
            titleBar.setLeftVisible(false);
        }

        // Repeats the text set in initViews so that a changed Constants.phoneId shows after
        // returning to this screen.
        mPhoneIdText.setText("PID:" + Constants.phoneId);
    }

    @Override
    public void initViews() {
        titleBar = super.initTitle();
        // Removing the default left icon leaves only the "精品" text that initTitleBar sets.
        titleBar.setLeftImageDrawable(null);

        initTitleBar();

        mVersionText.setText(util.getVersionName()) ;

        mPhoneIdText.setText("PID:" + Constants.phoneId);

        mOldPhoneBtn.setOnClickListener(this::onOldPhoneClick);
        mNewPhoneBtn.setOnClickListener(this::onNewPhoneClick);

        // The link text is built from the app_name resource and leads to AppRCodeFragment, the
        // download QR page for another phone.
        mNewAppText.setText("为另一台手机安装" + getResources().getString(R.string.app_name) + " >>");
        mNewAppText.setOnClickListener(this::onNewAppClick);
    }
}
