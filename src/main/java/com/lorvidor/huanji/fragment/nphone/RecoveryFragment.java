/*
 * Shows the apps waiting to be restored, built from a JSON array saved in settings under
 * "rApkNames" and loaded into MainAppPage. Leaving through the title bar's back control or any key
 * press goes through a confirmation dialog, and only confirming pops the fragment.
 */
package com.lorvidor.huanji.fragment.nphone;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import butterknife.BindView;

import com.lorvidor.main.R;
import com.lorvidor.page.MainAppPage;
import com.lorvidor.page.PageUtil;
import com.lorvidor.page.base.BaseFragment;
import com.lorvidor.page.util.SettingSPUtils;
import com.lorvidor.util.StringUtil;
import com.xuexiang.xpage.annotation.Page;
import com.xuexiang.xpage.enums.CoreAnim;
import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.dialog.materialdialog.DialogAction;
import com.xuexiang.xui.widget.dialog.materialdialog.MaterialDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Page(anim = CoreAnim.none, name = "待恢复软件")
@SuppressLint("NonConstantResourceId")
public class RecoveryFragment extends BaseFragment {

    @BindView(R.id.main_page)
    public MainAppPage mMainPage;

    @Override
    public void initViews() {
        Bundle args = getArguments();
        TitleBar titleBar = initTitle();

        // hasPrev defaults to true, so only an explicit false disables the left view. Otherwise
        // the left view routes to the exit dialog.
        if (args != null && !args.getBoolean("hasPrev", true)) {
            titleBar.disableLeftView();
        } else {
            titleBar.setLeftClickListener(this::onBackClicked);
        }

        String apkInfo = SettingSPUtils.getInstance().getString("rApkNames", "");
        // A missing or empty saved value leaves the page unloaded.
        if (StringUtil.isEmpty(apkInfo)) {
            return;
        }

        // Malformed JSON throws here, is swallowed, and leaves the page unloaded.
        try {
            JSONObject config = PageUtil.buildPage("page", new JSONArray(apkInfo), true);

            mMainPage.load(this, config);
        } catch (JSONException ignored) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for every key event, consuming it, and shows the exit dialog each time.
        showExitDialog();
        return true;
    }

    private void onBackClicked(View v) {
        showExitDialog();
    }

    public static void dismissDialog(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
    }

    private void onExitConfirmed(MaterialDialog dialog, DialogAction which) {
        popToBack();
    }

    public void showExitDialog() {
        // Without an attached context no dialog can be built, so the call does nothing. The dialog
        // cannot be cancelled by tapping outside: "取消" dismisses it, and "确认" pops the fragment.
        if (getContext() == null) return;
        new MaterialDialog.Builder(getContext())
                .title("请确认!!!")
                .content("正在恢复软件!!!确认退出吗？")
                .positiveText("确认")
                .onPositive((dialog, which) -> RecoveryFragment.this.onExitConfirmed(dialog, which))
                .negativeText("取消")
                .negativeColor(Color.GRAY)
                .onNegative((dialog, which) -> dismissDialog(dialog, which))
                .cancelable(false)
                .show();
    }

    @Override
    public int getLayoutId() {
        return R.layout.huanji_fragment_recovery;
    }

}
