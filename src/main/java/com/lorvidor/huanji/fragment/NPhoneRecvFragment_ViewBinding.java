/*
 * Binds the receiving fragment's QR image, address, port, start button, status and tips views from
 * source, and nulls them all on unbind. unbind clears target first, so a repeated unbind throws.
 */
package com.lorvidor.huanji.fragment;

import android.widget.ImageView;
import android.widget.TextView;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvidor.main.R;

// ButterKnife 按类名后缀 _ViewBinding 查找的绑定类
public class NPhoneRecvFragment_ViewBinding implements Unbinder {
	public NPhoneRecvFragment target;

	@UiThread
	public NPhoneRecvFragment_ViewBinding(NPhoneRecvFragment target, View source) {
		this.target = target;

		// The image must be an ImageView and the other five must be TextViews; a missing id or
		// another class throws while binding.
		target.mRCodeImage = Utils.findRequiredViewAsType(source, R.id.rcode_image, "field 'mRCodeImage'", ImageView.class);
		target.mIpAddr = Utils.findRequiredViewAsType(source, R.id.ip_addr, "field 'mIpAddr'", TextView.class);
		target.mServerPort = Utils.findRequiredViewAsType(source, R.id.server_port, "field 'mServerPort'", TextView.class);
		target.mStartBtn = Utils.findRequiredViewAsType(source, R.id.start_btn, "field 'mStartBtn'", TextView.class);
		target.mStatusText = Utils.findRequiredViewAsType(source, R.id.status_text, "field 'mStatusText'", TextView.class);
		target.tips = Utils.findRequiredViewAsType(source, R.id.tips, "field 'tips'", TextView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		NPhoneRecvFragment target = this.target;
		// This guard makes a repeated unbind fail instead of nulling an already-cleared fragment.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mRCodeImage = null;
		target.mIpAddr = null;
		target.mServerPort = null;
		target.mStartBtn = null;
		target.mStatusText = null;
		target.tips = null;
	}
}
