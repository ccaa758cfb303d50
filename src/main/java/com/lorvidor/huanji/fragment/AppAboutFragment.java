/*
 * Shows an about page with five text links. Four of them open web pages through openPage(String),
 * which picks a URL variant from the host package name and then passes it to Utils.openUrl. The
 * fifth opens the personal-info page inside the app. The page title also depends on the host
 * package.
 */
package com.lorvidor.huanji.fragment;

import android.widget.TextView;

import butterknife.BindView;

import com.lorvidor.main.R;
import com.lorvidor.main.utils.Utils;
import com.lorvidor.page.base.BaseFragment;
import com.xuexiang.xpage.annotation.Page;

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
    @BindView(R.id.tvPersonalInfo)
    public TextView tvPersonalInfo;

    @Override
    public int getLayoutId() {
        return R.layout.huanji_fragment_appabout;
    }

    /**
     * 初始化控件
     */
    @Override
    public void initViews() {
        // 标题栏
        String packageName = getHostActivity() != null ? getHostActivity().getPackageName() : "";
        // The package name falls back to an empty string when there is no host activity, and an
        // empty name takes the "关于软件" title branch.
        if (!"com.pomelo.huanji".equals(packageName)) {
            setPageTitle("关于软件");
        } else {
            setPageTitle("关于");
        }
        initTitle();

        tvQuestion.setOnClickListener(v -> {
            openPage("https://docs.example/files/apkstore/huanji/question");
        });

        tvAboutUs.setOnClickListener(v -> {
            openPage("https://docs.example/files/apkstore/huanji/about");
        });

        tvUserAgreement.setOnClickListener(v -> {
            // 用户协议
            openPage("https://docs.example/files/apkstore/huanji/userAgreement");
        });

        tvPolicy.setOnClickListener(v -> {
            // 隐私政策
            openPage("https://docs.example/files/apkstore/huanji/privacyPolicy");
        });

        tvPersonalInfo.setOnClickListener(v -> {
            // This is the only link that stays in the app: it opens a page class instead of a URL.
            openPage(PersonalInfoFragment.class);
        });
    }

    /**
     * Builds the final URL from a base path. One exact package keeps the bare path. Four other
     * packages append a digit from 0 to 3, in the order they are tested. Any other package,
     * including the empty fallback, also keeps the bare path. For example, ".../about" under the
     * first package tested inside the branch becomes ".../about0.html".
     */
    public final void openPage(String url) {
        String packageName = getHostActivity() != null ? getHostActivity().getPackageName() : "";
        if (!"com.pomelo.huanji".equals(packageName)) {
            if ("com.lorvidor.huanji".equals(packageName)) {
                url = url + "0";
            } else if ("com.dimension.huanji".equals(packageName)) {
                url = url + "1";
            } else if ("com.enneahedron.huanji".equals(packageName)) {
                url = url + "2";
            } else if ("com.sagacity.huanji".equals(packageName)) {
                url = url + "3";
            }
        }
        // Every branch ends with ".html" appended, whatever suffix was added before.
        url = url + ".html";
        Utils.openUrl(getContext(), url);
    }

}
