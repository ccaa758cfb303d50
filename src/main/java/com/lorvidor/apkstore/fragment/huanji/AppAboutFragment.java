/*
 * About page with four text rows, each opening a fixed web page through Utils.openUrl: a questions
 * page, an about page, the user agreement and the privacy policy. initTitle sets up the title bar
 * first, then one click listener is attached per row. Nothing is loaded until a row is tapped.
 */
package com.lorvidor.apkstore.fragment.huanji;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.lorvidor.main.R;
import com.lorvidor.main.utils.Utils;
import com.lorvidor.page.base.BaseFragment;
import com.xuexiang.xpage.annotation.Page;

/**
 * 关于
 */
@Page(name = "关于")
public class AppAboutFragment extends BaseFragment {

    @BindView(R.id.tvQuestion)
    public TextView tvQuestion;

    @BindView(R.id.tvAboutUs)
    public TextView tvAboutUs;

    @BindView(R.id.tvUserAgreement)
    public TextView tvUserAgreement;

    @BindView(R.id.tvPolicy)
    public TextView tvPolicy;

    @Override
    public int getLayoutId() {
        return R.layout.huanji_fragment_appabout;
    }

    @Override
    public void initViews() {
        initTitle();

        // All four addresses share one host and static path and differ only in the final page
        // name, so moving the pages means editing all four listeners.
        tvQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getContext() is read at click time rather than captured in initViews.
                Utils.openUrl(getContext(), "https://store.example/static/apkstore/huanji/question.html");
            }
        });

        tvAboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.openUrl(getContext(), "https://store.example/static/apkstore/huanji/about.html");
            }
        });

        tvUserAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.openUrl(getContext(), "https://store.example/static/apkstore/huanji/userAgreement.html");
            }
        });

        tvPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.openUrl(getContext(), "https://store.example/static/apkstore/huanji/privacyPolicy.html");
            }
        });
    }
}
