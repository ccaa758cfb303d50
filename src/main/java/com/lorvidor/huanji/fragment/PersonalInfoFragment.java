/*
 * A page that shows a single text entry, which opens the personal-information collection list in a
 * form page.
 */
package com.lorvidor.huanji.fragment;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;

import com.lorvidor.main.R;
import com.lorvidor.page.base.BaseFragment;
import com.xuexiang.xpage.annotation.Page;

/**
 * 个人信息收集清单入口
 */
@Page(name = "个人信息")
public class PersonalInfoFragment extends BaseFragment {

    @BindView(R.id.tvPersonalInfoList)
    public TextView tvPersonalInfoList;

    @Override
    public int getLayoutId() {
        return R.layout.huanji_fragment_personal_info;
    }

    @Override
    public void initViews() {
        initTitle();
        // FormFragment receives a page title and the name of the JSON asset to render, and is
        // opened for result with request code -1.
        tvPersonalInfoList.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putString("pageName", "个人信息收集清单");
            bundle.putString("jsonName", "personal_info.json");
            openPageForResult(FormFragment.class, bundle, -1);
        });
    }
}
