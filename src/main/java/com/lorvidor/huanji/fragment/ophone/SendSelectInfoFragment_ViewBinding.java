/*
 * Connects a SendSelectInfoFragment to its inflated view. The constructor looks up the selection
 * list by id and stores it in the fragment, and unbind() clears that field once.
 */
package com.lorvidor.huanji.fragment.ophone;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvidor.main.R;

// ButterKnife 按类名后缀 _ViewBinding 查找的绑定类
public class SendSelectInfoFragment_ViewBinding implements Unbinder {
	public SendSelectInfoFragment target;

	@UiThread
	public SendSelectInfoFragment_ViewBinding(SendSelectInfoFragment target, View source) {
		this.target = target;

		target.select_recyclerList = Utils.findRequiredViewAsType(source, R.id.select_recyclerList, "field 'select_recyclerList'", RecyclerView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		SendSelectInfoFragment target = this.target;
		// A second unbind() finds the target already cleared and throws.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.select_recyclerList = null;
	}
}
