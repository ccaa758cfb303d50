/*
 * Binds AppRCodeFragment's QR image view and its two text fields, and clears them again. The
 * constructor fails fast on a missing id or wrong view type; unbind nulls the fields and works
 * only once.
 */
package com.lorvidor.apkstore.fragment.huanji;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvidor.main.R;

public class AppRCodeFragment_ViewBinding implements Unbinder {
  public AppRCodeFragment target;

  @UiThread
  public AppRCodeFragment_ViewBinding(AppRCodeFragment target, View source) {
    this.target = target;

    // ivQRCode is cast to ImageView and the others to TextView, matching the types declared in
    // AppRCodeFragment.
    target.ivQRCode = Utils.findRequiredViewAsType(source, R.id.ivQRCode, "field 'ivQRCode'", ImageView.class);
    target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tvDesc, "field 'tvDesc'", TextView.class);
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tvVersion, "field 'tvVersion'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AppRCodeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any repeated unbind throw at the check above.
    this.target = null;

    target.ivQRCode = null;
    target.tvDesc = null;
    target.tvVersion = null;
  }
}
