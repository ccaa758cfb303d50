package com.lorvidor.huanji.fragment.ophone;

import com.lorvidor.main.R;
import com.lorvidor.page.base.BaseFragment;
import com.xuexiang.xpage.annotation.Page;

/**
 * 旧机发送：把 OPhoneSendFragment.transferModel 发给新机
 */
@Page(name = "发送数据")
public class OldTransferFragment extends BaseFragment {

    @Override
    public int getLayoutId() {
        return R.layout.huanji_fragment_old_transfer;
    }

    @Override
    public void initViews() {
        initTitle();
    }
}
