package com.lorvidor.huanji.fragment.ophone;

import com.lorvidor.main.R;
import com.lorvidor.page.base.BaseFragment;
import com.xuexiang.xpage.annotation.Page;

/**
 * 选择要发送的软件、图片或音乐（OPhoneSendFragment.selectedModel）
 */
@Page(name = "选择发送内容")
public class SendSelectInfoFragment extends BaseFragment {

    @Override
    public int getLayoutId() {
        return R.layout.huanji_fragment_send_select;
    }

    @Override
    public void initViews() {
        initTitle();
    }
}
