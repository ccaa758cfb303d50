/*
 * Connects an OldTransferFragment to its inflated view. The constructor looks up the status text
 * and the transfer list by id and stores them in the fragment's fields, and unbind() clears both
 * fields again.
 */
package com.lorvidor.huanji.fragment.ophone;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvidor.main.R;

// ButterKnife 按类名后缀 _ViewBinding 查找的绑定类
public class OldTransferFragment_ViewBinding implements Unbinder {
	public OldTransferFragment target;

	@UiThread
	public OldTransferFragment_ViewBinding(OldTransferFragment target, View source) {
		this.target = target;

		target.transfer_status = Utils.findRequiredViewAsType(source, R.id.transfer_status, "field 'transfer_status'", TextView.class);
		target.transfer_recyclerList = Utils.findRequiredViewAsType(source, R.id.transfer_recyclerList, "field 'transfer_recyclerList'", RecyclerView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		OldTransferFragment target = this.target;
		// The target is nulled before the fields are cleared, so a second unbind() throws here
		// instead of running twice.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.transfer_status = null;
		target.transfer_recyclerList = null;
	}
}
