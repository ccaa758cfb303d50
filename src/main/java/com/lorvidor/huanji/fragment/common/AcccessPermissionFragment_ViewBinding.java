/*
 * Binds the permission page's RoundButton and RecyclerView to the fragment and clears them on
 * unbind. Clearing target first makes any later unbind throw.
 */
package com.lorvidor.huanji.fragment.common;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvidor.main.R;
import com.xuexiang.xui.widget.button.roundbutton.RoundButton;

// ButterKnife 按类名后缀 _ViewBinding 查找的绑定类
public class AcccessPermissionFragment_ViewBinding implements Unbinder {
	public AcccessPermissionFragment target;

	@UiThread
	public AcccessPermissionFragment_ViewBinding(AcccessPermissionFragment target, View source) {
		this.target = target;

		// The typed lookups throw if an id is missing or the view has another class, so the layout
		// must keep these ids and types.
		target.permission_button = Utils.findRequiredViewAsType(source, R.id.permission_button, "field 'permission_button'", RoundButton.class);
		target.permission_recyclerList = Utils.findRequiredViewAsType(source, R.id.permission_recyclerList, "field 'permission_recyclerList'", RecyclerView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		AcccessPermissionFragment target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.permission_button = null;
		target.permission_recyclerList = null;
	}
}
