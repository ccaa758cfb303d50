/*
 * Shows the phone-transfer home screen. initViews wires the old-phone, new-phone and
 * install-for-another-phone entries to their pages and sets up the title bar, whose left text
 * entry leads to TopAppFragment and whose optional right action starts MainActivity. Opening
 * TopAppFragment goes through a permission gate: checkPermissions sends the user to the
 * Permissions activity once, later clicks start Permissions for a result with request code 10002,
 * and onActivityResult either opens the page or lists the refused permissions in a dialog that
 * leads to system settings. onResume resets the shared install status and shows or hides the left
 * entry from static Constants state.
 */
package com.lorvidor.huanji.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;

import com.lorvidor.huanji.fragment.common.Permissions;
import com.lorvidor.huanji.install.InstallUtil;
import com.lorvidor.main.MainActivity;
import com.lorvidor.main.R;
import com.lorvidor.main.util.Constants;
import com.lorvidor.main.util.util;
import com.lorvidor.page.base.BaseFragment;
import com.lorvidor.page.model.TopApp;
import com.lorvidor.page.util.SettingSPUtils;
import com.lorvidor.util.AndroidUtil;
import com.lorvidor.util.LogUtil;
import com.xuexiang.xpage.annotation.Page;
import com.xuexiang.xpage.enums.CoreAnim;
import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.dialog.materialdialog.DialogAction;
import com.xuexiang.xui.widget.dialog.materialdialog.MaterialDialog;
import com.xuexiang.xui.widget.shadow.ShadowTextView;
import com.xuexiang.xutil.XUtil;
import com.xuexiang.xutil.app.ActivityUtils;

/**
 * 换机主页面
 */
@Page(name = "蜜柚换机助手", anim = CoreAnim.none)
@SuppressLint("NonConstantResourceId")
public class HuanjiMainFragment extends BaseFragment{

    @BindView(R.id.phone_id_text)
    public TextView mPhoneIdText;

    @BindView(R.id.version_text)
    public TextView mVersionText;

    @BindView(R.id.old_phone_btn)
    public ShadowTextView mOldPhoneBtn;

    @BindView(R.id.new_phone_btn)
    public ShadowTextView mNewPhoneBtn;

    @BindView(R.id.new_app_text)
    public TextView mNewAppText;

    /**
     * Null until initViews assigns it from initTitle; onResume, setupTitleBar and
     * showFeaturedEntry all dereference it.
     */
    public TitleBar titleBar = null;

    @Override
    public int getLayoutId() {
        return R.layout.huanji_fragment_main_app;
    }

    private void openOldPhoneSend(View v){
        openPage(OPhoneSendFragment.class);
    }

    private void openNewPhoneRecv(View v){
        openPage(NPhoneRecvFragment.class);
    }

    private void openAppRCode(View v){
        openPage(AppRCodeFragment.class);
    }

    /**
     * Positive-button callback of the permission dialog: it opens the system details screen for
     * this app's own package so the user can grant permissions by hand, and FLAG_ACTIVITY_NEW_TASK
     * starts that screen in its own task.
     */
    private void openAppSettings(MaterialDialog dialog, DialogAction which){
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getContext().getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    // 打开精品
    private void onTopAppClick(View v){
        // checkPermissions returns true only when it has just launched Permissions, which happens
        // on the first click at most; that click stops here and a later click goes on.
        if (checkPermissions()) return;
        if (AndroidUtil.needPermissionCheck()) {
            // The APP_PERMISSIONS extra passes the permissions TopAppFragment needs, and request
            // code 10002 ties the result to onActivityResult, which opens TopAppFragment on
            // RESULT_OK.
            Intent permissionsIntent = new Intent(getContext(), Permissions.class);
            Bundle bundle = new Bundle();
            bundle.putStringArray("APP_PERMISSIONS", TopAppFragment.permissions);
            permissionsIntent.putExtras(bundle);
            startActivityForResult(permissionsIntent, 10002); // 从精品进入获取权限
        } else {
            // Without a runtime permission check the page opens directly.
            openPage(TopAppFragment.class);
        }
    }

    @Override
    public void initViews() {
        // 非本应用包名时隐藏版本号和 PID
        String pkg = getActivity() != null ? getActivity().getPackageName() : "";

        // The version and PID lines show only under one fixed package name; any other package, or
        // an empty name when no activity is attached, hides them.
        if (!"com.pomelo.huanji".equals(pkg)){
            mVersionText.setVisibility(View.GONE);
            mPhoneIdText.setVisibility(View.GONE);
        } else {
            mVersionText.setVisibility(View.VISIBLE);
            mPhoneIdText.setVisibility(View.VISIBLE);
        }

        // initTitle must run before showFeaturedEntry below, because that call adds an action to
        // titleBar; the first call adds the title action, and the later call with 500 launches
        // MainActivity after that delay.
        titleBar = super.initTitle();
        titleBar.setTitle(R.string.app_name);

        // Clearing the left image leaves the left slot to the text set in setupTitleBar.
        titleBar.setLeftImageDrawable(null);
        setupTitleBar();

        // 添加精选按钮
        showFeaturedEntry(false, 0);

        mVersionText.setText(util.getVersionName());
        mPhoneIdText.setText("PID:" + Constants.phoneId);

        mOldPhoneBtn.setOnClickListener(this::openOldPhoneSend);
        mNewPhoneBtn.setOnClickListener(this::openNewPhoneRecv);

        mNewAppText.setText("为另一台手机安装" + getResources().getString(R.string.app_name) + " >>");
        mNewAppText.setOnClickListener(this::openAppRCode);

        //延迟显示
        showFeaturedEntry(true, 500);
    }

    // 权限判断
    public boolean checkPermissions() {
        // The doGetInstalledPackages flag defaults to true and is cleared here, so Permissions is
        // launched at most once per stored preferences and every later call returns false;
        // getInstalledPackages is set for code outside this class to read.
        if (!AndroidUtil.needPermissionCheck()) return false;
        boolean doGetInstalledPackages = SettingSPUtils.getInstance().getBoolean("doGetInstalledPackages", true);

        if (doGetInstalledPackages) {
            SettingSPUtils.getInstance().putBoolean("getInstalledPackages", true);// 标记需要获取安装包权限
            SettingSPUtils.getInstance().putBoolean("doGetInstalledPackages", false);
            startActivity(new Intent(getContext(), Permissions.class));
            return true;
        }

        return false;
    }

    // 权限回调
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result of the TopAppFragment permission request is handled; any other request
        // code is ignored here.
        if (requestCode == 10002) {
            if (resultCode != Activity.RESULT_OK) {
                Bundle bundle = data != null ? data.getExtras() : null;
                if (bundle != null) {
                    String[] refusedPermissions = bundle.getStringArray("APP_PERMISSIONS");
                    if (refusedPermissions != null) {
                        // Labels are matched by position: permissionLabels[i] is taken as the
                        // label of TopAppFragment.permissions[i]. For example, if only
                        // permissions[1] was refused, the message is permissionLabels[1] followed
                        // by a newline; an empty refused array gives an empty list in the dialog.
                        String message = "";
                        for (int i = 0; i < TopAppFragment.permissions.length; i++) {
                            String permission = TopAppFragment.permissions[i];
                            String permissionLabel = OPhoneSendFragment.permissionLabels[i];
                            for (String refused : refusedPermissions) {
                                if (permission.equals(refused))
                                    message += permissionLabel + "\n";
                            }
                        }
                        showPermissionDialog(message);
                        return;
                    }
                }
                // Reached when the result has no extras or no APP_PERMISSIONS array, so a fixed
                // list of two permission groups is shown instead.
                showPermissionDialog("【设备信息权限】\n【文件存储权限】");
            } else {
                openPage(TopAppFragment.class);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        final TopApp topApp = TopApp.getInstance();

        // A TopApp instance that is not running means no install is in progress, so the shared
        // install status is set back to idle with zeros and an empty string.
        if (topApp != null && !topApp.isRunning()) {
            // 重置状态
            Constants.setInstallStatus(0, 0, "", InstallUtil.idleStatus);
        }

        // The left text entry is visible only while Constants.topAppState is positive, and this is
        // checked again on every resume.
        if (Constants.topAppState > 0) {
            titleBar.setLeftVisible(true);
        } else {
            titleBar.setLeftVisible(false);
        }

        // PID is read again from the static Constants.phoneId on every resume, not only once in
        // initViews.
        mPhoneIdText.setText("PID:" + Constants.phoneId);
    }

    // 权限提示
    public void showPermissionDialog(String perms){
        // Skipped when the fragment is detached, since the dialog needs an activity; the dialog
        // cannot be cancelled, so its only exit is the button that opens app settings.
        if (getActivity() == null) return;
        new MaterialDialog.Builder(getActivity())
                .title("权限提示")
                .cancelable(false)
                .content("您好，下列权限需要您的授权：\n" + perms)
                .positiveText("去授权")
                .onPositive(this::openAppSettings)
                .show();
    }

    // 显示精选入口
    public void showFeaturedEntry(boolean isDelay, int delayMS){
        // Returns early when the featured entry is disabled, or when TopApp has no instance or is
        // running; a delayed call checks these again when it fires.
        if (!Constants.featuredEnabled) return;
        LogUtil.log("显示精选入口");
        //判断是否运行中
        final TopApp topApp = TopApp.getInstance();
        if (topApp == null || topApp.isRunning()) return;

        // Three modes: delayed posts a call with delay 0 on the main handler, delayed with 0 or
        // less starts MainActivity with type 0 at once, and not delayed adds a title action that
        // takes the immediate path. For example, the (true, 500) call from initViews starts
        // MainActivity about 500 ms later if the checks still pass then.
        if (isDelay && delayMS > 0){
            // 延迟显示
            XUtil.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showFeaturedEntry(true, 0);
                }
            }, delayMS);
        } else if (isDelay && delayMS <= 0){
            // 马上显示
            ActivityUtils.startActivity(MainActivity.class, "type", 0);
        } else {
            // 在标题栏添加精选按钮
            titleBar.addAction(new TitleBar.TextAction("精选") {
                @Override
                public void performAction(View view) {
                    showFeaturedEntry(true, 0);
                }
            });
        }
    }

    public void setupTitleBar(){
        // The left entry opens TopAppFragment through the permission gate in onTopAppClick;
        // onResume decides whether it is visible.
        titleBar.setLeftText("精品");
        titleBar.setLeftClickListener(this::onTopAppClick);
    }
}
