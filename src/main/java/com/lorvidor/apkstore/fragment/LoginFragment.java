/*
 * Login screen where the user either enters as a guest or logs in by phone number. Guest entry,
 * the fixed account and a successful server login all finish the same way. If
 * Constants.openMainAfterLogin is set, MainActivity is started with extra "type" = 2 and the flag
 * is cleared. Then setEntered(true) is saved and the host activity finishes. The server path hands
 * StoreAPI.login to util.runAsync through a callback whose loadInBackground and onSuccess share
 * one result field.
 */
package com.lorvidor.apkstore.fragment;

import android.annotation.SuppressLint;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;

import com.lorvidor.huanji.install.InstallUtil;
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
import com.xuexiang.xui.widget.edittext.materialedittext.MaterialEditText;
import com.xuexiang.xui.widget.textview.supertextview.SuperButton;
import com.xuexiang.xutil.app.ActivityUtils;
import com.xuexiang.xutil.tip.ToastUtils;

import org.json.JSONObject;

@Page(anim = CoreAnim.none)
@SuppressLint("NonConstantResourceId")
public class LoginFragment extends BaseFragment  {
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

    @Override
    public int getLayoutId() {
        return R.layout.fragment_login;
    }

    /**
     * Guest entry stores no user info, so whatever Constants already holds is kept; only the
     * entered flag is persisted before closing.
     */
    private void enterAsGuest(View v) {
        // The flag is cleared right after MainActivity is started, so a later pass through any of
        // the three exit paths in the same process does not start it again.
        if (Constants.openMainAfterLogin) {
            ActivityUtils.startActivity(MainActivity.class, "type", 2);
            Constants.openMainAfterLogin = false;
        }

        SettingSPUtils.getInstance().setEntered(true);
        getHostActivity().finish();
    }

    private void loginWithPhone(View v) {
        // initViews ticks this box, so the login is stopped here only if the user unticked it.
        if (!cbProtocol.isChecked()) {
            ToastUtils.toast("请阅读并确认协议！");
            return;
        }

        final String phone = phoneNumber.getText().toString();
        if(StringUtil.isEmpty(phone)) {
            ToastUtils.toast("请输入账号!");
            phoneNumber.requestFocus();
            return;
        }

        // Fixed account: enters without the server login and marks a local login
        if (phone.equals("654321")) {
            if (Constants.openMainAfterLogin) {
                ActivityUtils.startActivity(MainActivity.class, "type", 2);
                Constants.openMainAfterLogin = false;
            }

            SettingSPUtils.getInstance().setEntered(true);
            // HuanjiHomeFragment.updateUserView reads this flag to show the logged-in layout even
            // when Constants.workId is 0 or less. No user info is set on this path.
            SettingSPUtils.getInstance().setLocalLogin(true);
            getHostActivity().finish();
            return;
        }

        // The second argument to StoreAPI.login is always an empty string. result is a field of
        // the anonymous callback so that onSuccess can read what loadInBackground stored.
        util.runAsync(getHostActivity(), new util.APICallIntf() {
            public JSONObject result = null;
            @Override
            public void loadInBackground() {
                result = StoreAPI.login(phone, "");
            }

            @Override
            public void onSuccess() {
                // A null result shows toast [1]. A reply that StoreAPI.checkResult rejects for
                // "login" shows toast [2] with the server's errmsg. The tags tell the two failures
                // apart, and neither case changes stored state.
                if (result == null) {
                    ToastUtils.toast("登录失败![1]");
                    return;
                }

                if (!StoreAPI.checkResult("login", result)) {
                    ToastUtils.toast("登录失败: " + result.optString("errmsg") + "![2]");
                    return;
                }

                // A missing uid or pid falls back to 0 and a missing name to an empty string. The
                // install type is reset to InstallUtil.defaultInstallType on every successful
                // login.
                Constants.setUserInfo(result.optInt("uid", 0), result.optInt("pid", 0), result.optString("name", ""), InstallUtil.defaultInstallType);
                if (Constants.openMainAfterLogin) {
                    ActivityUtils.startActivity(MainActivity.class, "type", 2);
                    Constants.openMainAfterLogin = false;
                }

                SettingSPUtils.getInstance().setEntered(true);
                getHostActivity().finish();
            }
        });
    }

    @Override
    public void initViews() {
        // Starting ticked means the protocol check in loginWithPhone passes unless the user clears
        // the box.
        cbProtocol.setChecked(true);

        // LinkMovementMethod makes links inside the two protocol texts respond to taps.
        tv_user_protocol.setMovementMethod(LinkMovementMethod.getInstance());
        tv_privacy_protocol.setMovementMethod(LinkMovementMethod.getInstance());

        btnNotLogin.setOnClickListener(v -> enterAsGuest(v));
        btnLogin.setOnClickListener(v -> loginWithPhone(v));
    }
}
