/*
 * A page that marks the featured-app install session as started and then loads the store's
 * featured page into a MainAppPage view. The view must already be bound when initViews runs.
 */
package com.lorvidor.huanji.fragment;

import android.Manifest;
import android.annotation.SuppressLint;

import butterknife.BindView;

import com.lorvidor.main.R;
import com.lorvidor.page.MainAppPage;
import com.lorvidor.page.PageUtil;
import com.lorvidor.page.base.BaseFragment;
import com.lorvidor.page.model.TopApp;
import com.xuexiang.xpage.annotation.Page;

import org.json.JSONException;

/**
 * 精品应用：列出商店的精品页面，可逐个安装
 */
@Page(name = "精品")
@SuppressLint("NonConstantResourceId")
public class TopAppFragment extends BaseFragment {

    // 进入精品前需要的权限（文件存储、设备信息）
    public static final String[] permissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

    @BindView(R.id.main_page)
    public MainAppPage mMainPage;

    @Override
    public int getLayoutId() {
        return R.layout.huanji_fragment_top_app;
    }

    @Override
    public void initViews() {
        initTitle();

        // 开始精品安装：运行中主界面不再自动打开精品页
        TopApp.getInstance().start();

        try {
            // A JSONException while building the page description is swallowed, which leaves the
            // MainAppPage unloaded with no message.
            mMainPage.load(this, PageUtil.buildPage("featured", null, false));
        } catch (JSONException ignored) {
        }
    }
}
