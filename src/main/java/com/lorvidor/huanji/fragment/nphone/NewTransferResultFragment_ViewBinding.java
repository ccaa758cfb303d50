/*
 * Binds the transfer result list and its confirm RoundButton to the fragment, and nulls both on
 * unbind. A second unbind throws.
 */
package com.lorvidor.huanji.fragment.nphone;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvidor.main.R;
import com.xuexiang.xui.widget.button.roundbutton.RoundButton;

// ButterKnife 按类名后缀 _ViewBinding 查找的绑定类
public class NewTransferResultFragment_ViewBinding implements Unbinder {
	public NewTransferResultFragment target;

	@UiThread
	public NewTransferResultFragment_ViewBinding(NewTransferResultFragment target, View source) {
		this.target = target;

		// Throws if recyclerList is absent from the layout or is not a RecyclerView.
		target.recyclerList = Utils.findRequiredViewAsType(source, R.id.recyclerList, "field 'recyclerList'", RecyclerView.class);
		target.sure_button = Utils.findRequiredViewAsType(source, R.id.sure_button, "field 'sure_button'", RoundButton.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		NewTransferResultFragment target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.recyclerList = null;
		target.sure_button = null;
	}
}
