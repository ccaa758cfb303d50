/*
 * Binds the one list-entry TextView to PersonalInfoFragment and clears it on unbind. A second
 * unbind throws IllegalStateException.
 */
package com.lorvidor.huanji.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvidor.main.R;

// ButterKnife 按类名后缀 _ViewBinding 查找的绑定类
public class PersonalInfoFragment_ViewBinding implements Unbinder {
	public PersonalInfoFragment target;

	@UiThread
	public PersonalInfoFragment_ViewBinding(PersonalInfoFragment target, View source) {
		this.target = target;

		// Throws if tvPersonalInfoList is missing from the layout or is not a TextView.
		target.tvPersonalInfoList = Utils.findRequiredViewAsType(source, R.id.tvPersonalInfoList, "field 'tvPersonalInfoList'", TextView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		PersonalInfoFragment target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.tvPersonalInfoList = null;
	}
}
