/*
 * Binds AppAboutFragment's four text rows to its fields and clears them again. The constructor
 * throws if a required id is missing from the layout or is not a TextView. unbind nulls each field
 * and refuses to run twice.
 */
package com.lorvidor.apkstore.fragment.huanji;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvidor.main.R;

public class AppAboutFragment_ViewBinding implements Unbinder {
  public AppAboutFragment target;

  @UiThread
  public AppAboutFragment_ViewBinding(AppAboutFragment target, View source) {
    this.target = target;

    // Lookups search only under source, the fragment's inflated root, so the ids must belong to
    // huanji_fragment_appabout.
    target.tvQuestion = Utils.findRequiredViewAsType(source, R.id.tvQuestion, "field 'tvQuestion'", TextView.class);
    target.tvAboutUs = Utils.findRequiredViewAsType(source, R.id.tvAboutUs, "field 'tvAboutUs'", TextView.class);
    target.tvUserAgreement = Utils.findRequiredViewAsType(source, R.id.tvUserAgreement, "field 'tvUserAgreement'", TextView.class);
    target.tvPolicy = Utils.findRequiredViewAsType(source, R.id.tvPolicy, "field 'tvPolicy'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AppAboutFragment target = this.target;
    // The first unbind sets target to null, so a repeated call fails here instead of silently
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvQuestion = null;
    target.tvAboutUs = null;
    target.tvUserAgreement = null;
    target.tvPolicy = null;
  }
}
