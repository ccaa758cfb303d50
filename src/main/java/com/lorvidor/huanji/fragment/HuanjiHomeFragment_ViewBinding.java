/*
 * Looks up the home fragment's twelve views by id in source and assigns them to its fields, then
 * sets each one back to null in unbind. The constructor must run on the UI thread after the layout
 * is inflated. unbind clears target before the fields, so a second unbind throws instead of
 * silently doing nothing.
 */
package com.lorvidor.huanji.fragment;

import android.widget.ImageView;
import android.widget.TextView;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvidor.main.R;

// ButterKnife 按类名后缀 _ViewBinding 查找的绑定类
public class HuanjiHomeFragment_ViewBinding implements Unbinder {
	public HuanjiHomeFragment target;

	@UiThread
	public HuanjiHomeFragment_ViewBinding(HuanjiHomeFragment target, View source) {
		this.target = target;

		// Each lookup throws if its id is absent or has another class. The quoted field name only
		// feeds that error message; the R id is what must match the layout.
		target.iv_icon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'iv_icon'", ImageView.class);
		target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
		target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tvVersion, "field 'tvVersion'", TextView.class);
		target.tv_id = Utils.findRequiredViewAsType(source, R.id.tv_id, "field 'tv_id'", TextView.class);
		target.testmode = Utils.findRequiredViewAsType(source, R.id.testmode, "field 'testmode'", TextView.class);
		target.tvDownload = Utils.findRequiredViewAsType(source, R.id.tvDownload, "field 'tvDownload'", TextView.class);
		target.tvAbout = Utils.findRequiredViewAsType(source, R.id.tvAbout, "field 'tvAbout'", TextView.class);
		target.tvNeed = Utils.findRequiredViewAsType(source, R.id.tvNeed, "field 'tvNeed'", TextView.class);
		target.btn_exchange = Utils.findRequiredViewAsType(source, R.id.btn_exchange, "field 'btn_exchange'", TextView.class);
		target.viewApkTransfer = Utils.findRequiredViewAsType(source, R.id.viewApkTransfer, "field 'viewApkTransfer'", View.class);
		// Unlike the plain View fields around it, viewUpdate must be a ConstraintLayout in the
		// layout, or the typed lookup fails.
		target.viewUpdate = Utils.findRequiredViewAsType(source, R.id.viewUpdate, "field 'viewUpdate'", ConstraintLayout.class);
		target.vAbout = Utils.findRequiredViewAsType(source, R.id.vAbout, "field 'vAbout'", View.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		HuanjiHomeFragment target = this.target;
		// A null target means unbind already ran.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.iv_icon = null;
		target.tv_title = null;
		target.tvVersion = null;
		target.tv_id = null;
		target.testmode = null;
		target.tvDownload = null;
		target.tvAbout = null;
		target.tvNeed = null;
		target.btn_exchange = null;
		target.viewApkTransfer = null;
		target.viewUpdate = null;
		target.vAbout = null;
	}
}
