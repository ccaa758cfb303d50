/*
 * Base class for pages stacked in one container. onCreateView puts the subclass layout under a
 * hidden title bar and binds ButterKnife to it. openPageForResult hides the current page, caps it
 * at STARTED and adds the new page under a unique tag that is also its back stack name. popToBack
 * pops that entry and, if the page was opened with a request code, calls back the opener found by
 * mOpenerTag.
 */
package com.lorvidor.page.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.xuexiang.xpage.annotation.Page;
import com.xuexiang.xui.widget.actionbar.TitleBar;

/**
 * 页面基类：标题栏 + getLayoutId() 布局，绑定控件后依次调用 initViews()、setListeners()。
 * 页面打开在同一个容器里，并进入宿主的回退栈；openPageForResult 打开的页面关闭时，
 * 把 setFragmentResult 设置的结果交给打开者的 onFragmentResult。
 */
public class BaseFragment extends Fragment {

    public TitleBar mTitleBar;
    public String mPageTitle;
    public Unbinder mUnbinder;

    // 打开本页面的页面（按 tag 查找）和请求码；-1 表示不需要返回结果
    public String mOpenerTag;
    public int mRequestCode = -1;
    public int mResultCode = Activity.RESULT_CANCELED;
    public Intent mResultData;
    // popToBack 已关闭本页面（回退栈的弹出可能还没执行）
    public boolean mPopped;

    public int getLayoutId() {
        return 0;
    }

    public void initViews() {
    }

    public void setListeners() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // The clickable root takes touches on empty areas, so they do not fall through to views
        // behind the page.
        root.setClickable(true);
        mTitleBar = new TitleBar(inflater.getContext());
        mTitleBar.setVisibility(View.GONE);
        root.addView(mTitleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Subclasses must override getLayoutId, because the base value 0 is not a layout resource.
        View content = inflater.inflate(getLayoutId(), root, false);
        // Height 0 with weight 1 lets the content take all the space under the title bar, whether
        // or not the bar is shown.
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        // Binding to the whole root lets subclass fields reach views in the layout. onDestroyView
        // unbinds them.
        mUnbinder = ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These hooks run after binding, so both can use the bound views.
        initViews();
        setListeners();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mUnbinder != null) {
            mUnbinder.unbind();
            mUnbinder = null;
        }
    }

    public FragmentActivity getHostActivity() {
        return getActivity();
    }

    public void setPageTitle(String title) {
        mPageTitle = title;
    }

    public String getPageTitle() {
        if (mPageTitle != null) {
            return mPageTitle;
        }
        // An explicit title wins. Otherwise the title is the @Page name, or an empty string when
        // the class has no annotation.
        Page page = getClass().getAnnotation(Page.class);
        return page != null ? page.name() : "";
    }

    /**
     * 显示标题栏：标题为页面名，左侧点击关闭页面
     */
    public TitleBar initTitle() {
        mTitleBar.setVisibility(View.VISIBLE);
        mTitleBar.setTitle(getPageTitle());
        mTitleBar.setLeftClickListener(v -> popToBack());
        return mTitleBar;
    }

    public TitleBar initTitleBar(String title) {
        setPageTitle(title);
        return initTitle();
    }

    public Fragment openPage(Class<? extends Fragment> clazz) {
        return openPageForResult(clazz, null, -1);
    }

    public Fragment openPage(Class<? extends Fragment> clazz, String key, Object value) {
        Bundle bundle = new Bundle();
        // Only Integer, String and Parcelable values are stored. Any other type, or null, leaves
        // the bundle without that key.
        if (value instanceof Integer) {
            bundle.putInt(key, (Integer) value);
        } else if (value instanceof String) {
            bundle.putString(key, (String) value);
        } else if (value instanceof Parcelable) {
            bundle.putParcelable(key, (Parcelable) value);
        }
        return openPageForResult(clazz, bundle, -1);
    }

    public Fragment openPageForResult(Class<? extends Fragment> clazz, Bundle bundle, int requestCode) {
        FragmentManager fm = getParentFragmentManager();
        // The page is created through the FragmentFactory. With the default factory, the class
        // needs a public no-argument constructor.
        Fragment page = fm.getFragmentFactory().instantiate(requireContext().getClassLoader(), clazz.getName());
        page.setArguments(bundle);
        if (page instanceof BaseFragment) {
            ((BaseFragment) page).mOpenerTag = getTag();
            ((BaseFragment) page).mRequestCode = requestCode;
        }
        // For example, class X opened while there is one back stack entry gets the tag
        // X#1#<nanoTime>. The time keeps two opens of the same class apart.
        String tag = clazz.getName() + "#" + fm.getBackStackEntryCount() + "#" + System.nanoTime();
        FragmentTransaction ft = fm.beginTransaction().hide(this);
        if (!mPopped) {
            // 被盖住时暂停，盖住它的页面关闭（回退栈弹出）后重新 onResume；已关闭的页面不再暂停
            ft.setMaxLifecycle(this, Lifecycle.State.STARTED);
        }
        // getId() is this page's container, so the new page is stacked in the same container.
        ft.add(getId(), page, tag)
                .addToBackStack(tag)
                .commit();
        return page;
    }

    public void setFragmentResult(int resultCode, Intent data) {
        mResultCode = resultCode;
        mResultData = data;
    }

    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * 关闭本页面；若由 openPageForResult 打开，把结果交给打开者。底部标签页关闭即退出宿主
     */
    public void popToBack() {
        if (!isAdded()) {
            return;
        }
        FragmentManager fm = getParentFragmentManager();
        // With at most one back stack entry, closing finishes the host Activity instead of
        // popping.
        if (fm.getBackStackEntryCount() <= 1) {
            requireActivity().finish();
            return;
        }
        mPopped = true;
        // popBackStack is asynchronous, so the result below reaches the opener before this page is
        // removed. mPopped marks the page as closed in the meantime.
        fm.popBackStack();
        if (mRequestCode >= 0) {
            // The opener is looked up by tag when the result is delivered. If it is gone or is not
            // a BaseFragment, the result is dropped.
            Fragment opener = fm.findFragmentByTag(mOpenerTag);
            if (opener instanceof BaseFragment) {
                ((BaseFragment) opener).onFragmentResult(mRequestCode, mResultCode, mResultData);
            }
        }
    }

    /**
     * 返回键：打开的页面默认关闭自己；底部标签页不处理
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // This uses the same entry-count test as popToBack. A tab page therefore leaves the back
        // key to the host instead of finishing it.
        if (keyCode == KeyEvent.KEYCODE_BACK && isAdded()
                && getParentFragmentManager().getBackStackEntryCount() > 1) {
            popToBack();
            return true;
        }
        return false;
    }
}
