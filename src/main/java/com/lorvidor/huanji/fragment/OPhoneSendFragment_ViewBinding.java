/*
 * Binds the send fragment's XUI RoundButton and its RecyclerView from source, and clears both
 * fields on unbind. A second unbind throws.
 */
package com.lorvidor.huanji.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvidor.main.R;
import com.xuexiang.xui.widget.button.roundbutton.RoundButton;

// ButterKnife 按类名后缀 _ViewBinding 查找的绑定类
public class OPhoneSendFragment_ViewBinding implements Unbinder {
	public OPhoneSendFragment target;

	@UiThread
	public OPhoneSendFragment_ViewBinding(OPhoneSendFragment target, View source) {
		this.target = target;

		// Both lookups throw if the id is missing or the view has another class.
		target.send_button = Utils.findRequiredViewAsType(source, R.id.send_button, "field 'send_button'", RoundButton.class);
		target.send_recyclerList = Utils.findRequiredViewAsType(source, R.id.send_recyclerList, "field 'send_recyclerList'", RecyclerView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		OPhoneSendFragment target = this.target;
		// Guards against a second unbind.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.send_button = null;
		target.send_recyclerList = null;
	}
}
