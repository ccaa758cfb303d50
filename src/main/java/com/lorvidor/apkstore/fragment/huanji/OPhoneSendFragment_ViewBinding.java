/*
 * Connects OPhoneSendFragment's RecyclerView and send button fields to views in the inflated
 * layout, and clears them again on unbind. findRequiredViewAsType fails when a view id is missing
 * or the view has the wrong type.
 */
package com.lorvidor.apkstore.fragment.huanji;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvidor.main.R;
import com.xuexiang.xui.widget.button.roundbutton.RoundButton;

public class OPhoneSendFragment_ViewBinding implements Unbinder {
  public OPhoneSendFragment target;

  @UiThread
  public OPhoneSendFragment_ViewBinding(OPhoneSendFragment target, View source) {
    this.target = target;

    target.send_recyclerList = Utils.findRequiredViewAsType(source, R.id.send_recyclerList, "field 'send_recyclerList'", RecyclerView.class);
    target.send_button = Utils.findRequiredViewAsType(source, R.id.send_button, "field 'send_button'", RoundButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OPhoneSendFragment target = this.target;
    // A second unbind throws, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.send_recyclerList = null;
    target.send_button = null;
  }
}
