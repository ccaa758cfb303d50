/*
 * Connects a MainActivityIntf delegate to the activity's view. The constructor looks up ten views
 * by id (the tab bar, the recommend and interstitial panels with their containers and close
 * buttons, and the select-all and download controls) and stores them in the delegate's fields.
 * unbind() later clears every one of them, once.
 */
package com.lorvidor.main.activity;

import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.lorvidor.main.R;
import com.xuexiang.xui.widget.button.SmoothCheckBox;
import com.xuexiang.xui.widget.button.roundbutton.RoundButton;

// ButterKnife 按类名后缀 _ViewBinding 查找的绑定类
public class MainActivityIntf_ViewBinding implements Unbinder {
	public MainActivityIntf target;

	@UiThread
	public MainActivityIntf_ViewBinding(MainActivityIntf target, View source) {
		// The views are looked up in order. If an id is missing from the layout or has the wrong
		// type, findRequiredViewAsType throws and the later fields stay unset.
		this.target = target;

		target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'mTabLayout'", TabLayout.class);
		target.mRecommendView = Utils.findRequiredViewAsType(source, R.id.recommend_view, "field 'mRecommendView'", LinearLayout.class);
		target.mInterstitialView = Utils.findRequiredViewAsType(source, R.id.interstitial_view, "field 'mInterstitialView'", LinearLayout.class);
		target.mAppFragment = Utils.findRequiredViewAsType(source, R.id.app_fragment, "field 'mAppFragment'", FrameLayout.class);
		target.mAppInterstitialFragment = Utils.findRequiredViewAsType(source, R.id.app_interstitialFragment, "field 'mAppInterstitialFragment'", FrameLayout.class);
		target.mSelectAllCheckBox = Utils.findRequiredViewAsType(source, R.id.select_all_checkbox, "field 'mSelectAllCheckBox'", SmoothCheckBox.class);
		target.mSelectAllBtn = Utils.findRequiredViewAsType(source, R.id.select_all_btn, "field 'mSelectAllBtn'", LinearLayout.class);
		target.mDownloadBtn = Utils.findRequiredViewAsType(source, R.id.download_btn, "field 'mDownloadBtn'", RoundButton.class);
		target.mCloseRecommendBtn = Utils.findRequiredViewAsType(source, R.id.close_recommend_btn, "field 'mCloseRecommendBtn'", AppCompatImageView.class);
		target.mCloseInterstitialBtn = Utils.findRequiredViewAsType(source, R.id.close_interstitial_btn, "field 'mCloseInterstitialBtn'", AppCompatImageView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		MainActivityIntf target = this.target;
		// Calling unbind() twice throws here, so the owner must drop its reference after the first
		// call.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		// Every field set in the constructor is cleared here, so adding a bound view means adding
		// it in both places.
		target.mTabLayout = null;
		target.mRecommendView = null;
		target.mInterstitialView = null;
		target.mAppFragment = null;
		target.mAppInterstitialFragment = null;
		target.mSelectAllCheckBox = null;
		target.mSelectAllBtn = null;
		target.mDownloadBtn = null;
		target.mCloseRecommendBtn = null;
		target.mCloseInterstitialBtn = null;
	}
}
