/*
 * Attaches LoginFragment's six layout views to its public fields, and detaches them again. The
 * constructor looks each id up under the given root view and casts it to the field's type. unbind
 * nulls every field, so the fragment keeps no references to views of a layout that is gone. unbind
 * works once per binding.
 */
package com.lorvidor.apkstore.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvidor.main.R;
import com.xuexiang.xui.widget.edittext.materialedittext.MaterialEditText;
import com.xuexiang.xui.widget.textview.supertextview.SuperButton;

public class LoginFragment_ViewBinding implements Unbinder {
  public LoginFragment target;

  @UiThread
  public LoginFragment_ViewBinding(LoginFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent under source or the view has another type,
    // so the layout ids and these field types must change together. The quoted field name is used
    // only in that error message.
    target.phoneNumber = Utils.findRequiredViewAsType(source, R.id.et_phone_number, "field 'phoneNumber'", MaterialEditText.class);
    target.btnLogin = Utils.findRequiredViewAsType(source, R.id.btn_login, "field 'btnLogin'", SuperButton.class);
    target.btnNotLogin = Utils.findRequiredViewAsType(source, R.id.btn_notlogin, "field 'btnNotLogin'", SuperButton.class);
    target.cbProtocol = Utils.findRequiredViewAsType(source, R.id.cb_protocol, "field 'cbProtocol'", CheckBox.class);
    target.tv_user_protocol = Utils.findRequiredViewAsType(source, R.id.tv_user_protocol, "field 'tv_user_protocol'", TextView.class);
    target.tv_privacy_protocol = Utils.findRequiredViewAsType(source, R.id.tv_privacy_protocol, "field 'tv_privacy_protocol'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginFragment target = this.target;
    // A second unbind call throws here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each field that was assigned in the constructor must be cleared here as well. Otherwise the
    // fragment would keep a destroyed view alive.
    target.phoneNumber = null;
    target.btnLogin = null;
    target.btnNotLogin = null;
    target.cbProtocol = null;
    target.tv_user_protocol = null;
    target.tv_privacy_protocol = null;
  }
}
