/*
 * Binds HuanjiHomeFragment's ten views to its fields and clears them again. Each lookup searches
 * the given root for an id and, for typed fields, casts the view to the declared class. Any
 * missing id or type mismatch throws in the constructor. unbind nulls every field and works only
 * once per binding.
 */
package com.lorvidor.apkstore.fragment.huanji;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvidor.main.R;

public class HuanjiHomeFragment_ViewBinding implements Unbinder {
  public HuanjiHomeFragment target;

  @UiThread
  public HuanjiHomeFragment_ViewBinding(HuanjiHomeFragment target, View source) {
    this.target = target;

    target.iv_icon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'iv_icon'", ImageView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.tv_id = Utils.findRequiredViewAsType(source, R.id.tv_id, "field 'tv_id'", TextView.class);
    // btn_exchange is declared as a TextView in the fragment, so the cast here is to TextView even
    // though the view acts as a button.
    target.btn_exchange = Utils.findRequiredViewAsType(source, R.id.btn_exchange, "field 'btn_exchange'", TextView.class);
    target.tvDownload = Utils.findRequiredViewAsType(source, R.id.tvDownload, "field 'tvDownload'", TextView.class);
    // The cast to ConstraintLayout requires the viewUpdate element in huanji_fragment_mine to be
    // that class or a subclass.
    target.viewUpdate = Utils.findRequiredViewAsType(source, R.id.viewUpdate, "field 'viewUpdate'", ConstraintLayout.class);
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tvVersion, "field 'tvVersion'", TextView.class);
    target.tvAbout = Utils.findRequiredViewAsType(source, R.id.tvAbout, "field 'tvAbout'", TextView.class);
    // viewApkTransfer is a plain View field, so findRequiredView is used and only checks that the
    // id exists; no cast is made.
    target.viewApkTransfer = Utils.findRequiredView(source, R.id.viewApkTransfer, "field 'viewApkTransfer'");
    target.tvNeed = Utils.findRequiredViewAsType(source, R.id.tvNeed, "field 'tvNeed'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HuanjiHomeFragment target = this.target;
    // A repeated unbind throws here, since the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // All ten fields set in the constructor are nulled, so the fragment keeps no views once its
    // layout is torn down.
    target.iv_icon = null;
    target.tv_title = null;
    target.tv_id = null;
    target.btn_exchange = null;
    target.tvDownload = null;
    target.viewUpdate = null;
    target.tvVersion = null;
    target.tvAbout = null;
    target.viewApkTransfer = null;
    target.tvNeed = null;
  }
}
