package com.lorvidor.huanji.fragment;

import android.Manifest;

import com.lorvidor.main.R;
import com.lorvidor.page.base.BaseFragment;
import com.xuexiang.xpage.annotation.Page;

/**
 * 精品应用
 */
@Page(name = "精品")
public class TopAppFragment extends BaseFragment {

    // 进入精品前需要的权限，与 OPhoneSendFragment.permissionLabels 按下标对应
    public static final String[] permissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

    @Override
    public int getLayoutId() {
        return R.layout.huanji_fragment_top_app;
    }

    @Override
    public void initViews() {
        initTitle();
    }
}
