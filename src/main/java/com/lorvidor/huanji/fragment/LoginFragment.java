/*
 * Login screen that accepts a work number and either finishes locally or calls StoreAPI.login in
 * the background. initViews pre-checks the protocol box, makes the links in the protocol texts
 * clickable and wires the two buttons. Every path that succeeds or skips finishes the host
 * activity, first starting MainActivity with type 2 when Constants.openMainAfterLogin is set and
 * then clearing that flag so this happens only once. Login state is stored through SettingSPUtils.
 */
package com.lorvidor.huanji.fragment;

import android.annotation.SuppressLint;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.lorvidor.main.MainActivity;
import com.lorvidor.main.R;
import com.lorvidor.main.util.Constants;
import com.lorvidor.main.util.util;
import com.lorvidor.page.base.BaseFragment;
import com.lorvidor.page.util.SettingSPUtils;
import com.lorvidor.page.util.StoreAPI;
import com.lorvidor.util.StringUtil;
import com.xuexiang.xpage.annotation.Page;
import com.xuexiang.xpage.enums.CoreAnim;
import com.xuexiang.xui.utils.WidgetUtils;
import com.xuexiang.xui.widget.dialog.MiniLoadingDialog;
import com.xuexiang.xui.widget.edittext.materialedittext.MaterialEditText;
import com.xuexiang.xui.widget.textview.supertextview.SuperButton;
import com.xuexiang.xutil.app.ActivityUtils;
import com.xuexiang.xutil.tip.ToastUtils;

import org.json.JSONObject;

@Page(anim = CoreAnim.none)
@SuppressLint("NonConstantResourceId")
public class LoginFragment extends BaseFragment {
    @BindView(R.id.et_phone_number)
    public MaterialEditText phoneNumber;

    @BindView(R.id.btn_login)
    public SuperButton btnLogin;

    @BindView(R.id.btn_notlogin)
    public SuperButton btnNotLogin;

    @BindView(R.id.cb_protocol)
    public CheckBox cbProtocol;

    @BindView(R.id.tv_user_protocol)
    public TextView tv_user_protocol;

    @BindView(R.id.tv_privacy_protocol)
    public TextView tv_privacy_protocol;

    @BindView(R.id.ivLogo)
    public ImageView ivLogo;

    public MiniLoadingDialog loadingDialog;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_login;
    }

    /**
     * Static, so it is shared by all instances; it holds the time of the last accepted click.
     */
    public static long lastClickTime = 0;

    /**
     * A click counts as fast when it comes less than 500 ms after the last accepted one, and
     * rejected clicks don't move lastClickTime. For example, with clicks at 1000, 1300 and 1600
     * ms, the first is accepted, 1300 is rejected (300 ms), and 1600 is accepted (600 ms).
     */
    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 500L) {
            return true;
        }
        else {
            lastClickTime = time;
            return false;
        }
    }

    @Override
    public void initViews() {
        final String pkg = getActivity() != null ? getActivity().getPackageName() : "";

        // The logo shows only under one fixed package name; an empty name from a detached fragment
        // hides it.
        if (!"com.pomelo.huanji".equals(pkg)){
            ivLogo.setVisibility(View.GONE);
        } else {
            ivLogo.setVisibility(View.VISIBLE);
        }

        cbProtocol.setChecked(true);
        tv_user_protocol.setMovementMethod(LinkMovementMethod.getInstance());
        tv_privacy_protocol.setMovementMethod(LinkMovementMethod.getInstance());
        btnNotLogin.setOnClickListener(this::onSkipLoginClick);
        btnLogin.setOnClickListener(this::onLoginClick);
    }

    /**
     * Leaves without logging in and without changing the stored login state.
     */
    private void onSkipLoginClick(View v){
        if (Constants.openMainAfterLogin) {
            ActivityUtils.startActivity(MainActivity.class, "type", 2);
            Constants.openMainAfterLogin = false;
        }
        getActivity().finish();
    }

    private void onLoginClick(View v) {
        if (isFastClick()) {
            return;
        }
        if (!cbProtocol.isChecked()) {
            ToastUtils.toast("请阅读并确认协议！");
            return;
        }

        String str = phoneNumber.getText().toString();
        if (StringUtil.isEmpty(str)) {
            ToastUtils.toast("请输入工号!");
            phoneNumber.requestFocus();
            return;
        }
        // The button stays disabled until a failure branch enables it again; on success the
        // activity finishes instead.
        btnLogin.setClickable(false);

        if (str.equals("654321")) { // 固定工号，跳过联网登录
            if (Constants.openMainAfterLogin) {
                ActivityUtils.startActivity(MainActivity.class, "type", 2);
                Constants.openMainAfterLogin = false;
            }
            // Both the logged-in and local-login flags are set here, while the network path below
            // sets only logged-in.
            SettingSPUtils.getInstance().setLoggedIn(true);
            SettingSPUtils.getInstance().setLocalLogin(true);
            getActivity().finish();
            return;
        }
        loadingDialog = WidgetUtils.getMiniLoadingDialog(getContext());
        loadingDialog.show();

        util.runAsync(getActivity(), new util.APICallIntf() {
            // Filled in loadInBackground and read in onSuccess; it stays null when login returned
            // nothing.
            JSONObject response = null;

            @Override
            public void loadInBackground() {
                response = StoreAPI.login(str, "");
            }
            @Override
            public void onSuccess() {
                // Both failure branches enable the button again and close the loading dialog: [1]
                // marks a missing response, and [2] marks a response that checkResult rejects,
                // shown with its errmsg.
                if (response == null) {
                    ToastUtils.toast("登录失败![1]");
                    btnLogin.setClickable(true);
                    loadingDialog.dismiss();
                    return;
                }
                if (StoreAPI.checkResult("login", response) == false) {
                    ToastUtils.toast("登录失败: " + response.optString("errmsg") + "![2]");
                    btnLogin.setClickable(true);
                    loadingDialog.dismiss();
                    return;
                }
                loadingDialog.dismiss();
                // Login data is saved before MainActivity starts and before the logged-in flag is
                // set.
                Constants.saveLoginInfo(response);
                if (Constants.openMainAfterLogin) {
                    ActivityUtils.startActivity(MainActivity.class, "type", 2);
                    Constants.openMainAfterLogin = false;
                }
                SettingSPUtils.getInstance().setLoggedIn(true);
                // The activity may be gone by the time this callback runs, so finish is guarded.
                if (getActivity() != null){
                    getActivity().finish();
                }
            }
        });
    }
}
