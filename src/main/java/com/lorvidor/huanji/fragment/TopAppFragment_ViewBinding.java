/*
 * Binds the single MainAppPage view for TopAppFragment and nulls it on unbind. unbind throws if
 * called twice.
 */
package com.lorvidor.huanji.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvidor.main.R;
import com.lorvidor.page.MainAppPage;

// ButterKnife 按类名后缀 _ViewBinding 查找的绑定类
public class TopAppFragment_ViewBinding implements Unbinder {
	public TopAppFragment target;

	@UiThread
	public TopAppFragment_ViewBinding(TopAppFragment target, View source) {
		this.target = target;

		target.mMainPage = Utils.findRequiredViewAsType(source, R.id.main_page, "field 'mMainPage'", MainAppPage.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		TopAppFragment target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mMainPage = null;
	}
}
