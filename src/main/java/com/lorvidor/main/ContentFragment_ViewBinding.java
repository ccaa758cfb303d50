/*
 * Connects a ContentFragment to its inflated view. The constructor looks up the list, the state
 * layout and the pull-to-refresh layout by id and stores them in the fragment, and unbind() clears
 * all three once.
 */
package com.lorvidor.main;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.xuexiang.xui.widget.statelayout.StatefulLayout;

public class ContentFragment_ViewBinding implements Unbinder {
	public ContentFragment target;

	@UiThread
	public ContentFragment_ViewBinding(ContentFragment target, View source) {
		this.target = target;

		target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
		target.mLlStateful = Utils.findRequiredViewAsType(source, R.id.ll_stateful, "field 'mLlStateful'", StatefulLayout.class);
		target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		ContentFragment target = this.target;
		// A second unbind() finds the target already cleared and throws instead of clearing again.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mRecyclerView = null;
		target.mLlStateful = null;
		target.mRefreshLayout = null;
	}
}
