/*
 * Finds tableContainer by id and stores it in FormFragment, then nulls it on unbind. The find
 * throws if the view is missing or is not a LinearLayout, and a second unbind throws because the
 * target is already null.
 */
package com.lorvidor.huanji.fragment;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvidor.main.R;

public class FormFragment_ViewBinding implements Unbinder {
    
    public FormFragment target;
    
    @UiThread
    public FormFragment_ViewBinding(FormFragment target, View source) {
        this.target = target;
        target.tableContainer = Utils.findRequiredViewAsType(source, R.id.tableContainer, "field 'tableContainer'", LinearLayout.class);
    }
    
    @Override
    @CallSuper
    public void unbind() {
        FormFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.tableContainer = null;
    }
    
}
