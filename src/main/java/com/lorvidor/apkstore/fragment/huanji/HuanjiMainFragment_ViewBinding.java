/*
 * ButterKnife view binding for HuanjiMainFragment. The constructor looks up five views in the
 * given root and writes them into the fragment's fields, and unbind nulls those fields again so
 * the fragment stops holding the views.
 */
package com.lorvidor.apkstore.fragment.huanji;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvidor.main.R;
import com.xuexiang.xui.widget.shadow.ShadowTextView;

public class HuanjiMainFragment_ViewBinding implements Unbinder {
  public HuanjiMainFragment target;

  @UiThread
  public HuanjiMainFragment_ViewBinding(HuanjiMainFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with the quoted field description when an id is missing or the
    // view has another type, so a layout change shows up at bind time.
    target.mVersionText = Utils.findRequiredViewAsType(source, R.id.version_text, "field 'mVersionText'", TextView.class);
    target.mPhoneIdText = Utils.findRequiredViewAsType(source, R.id.phone_id_text, "field 'mPhoneIdText'", TextView.class);
    target.mOldPhoneBtn = Utils.findRequiredViewAsType(source, R.id.old_phone_btn, "field 'mOldPhoneBtn'", ShadowTextView.class);
    target.mNewPhoneBtn = Utils.findRequiredViewAsType(source, R.id.new_phone_btn, "field 'mNewPhoneBtn'", ShadowTextView.class);
    target.mNewAppText = Utils.findRequiredViewAsType(source, R.id.new_app_text, "field 'mNewAppText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HuanjiMainFragment target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVersionText = null;
    target.mPhoneIdText = null;
    target.mOldPhoneBtn = null;
    target.mNewPhoneBtn = null;
    target.mNewAppText = null;
  }
}
