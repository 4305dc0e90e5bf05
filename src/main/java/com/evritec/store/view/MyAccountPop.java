/*
 * Builds a full-width bottom popup from exit_popwindow; its confirm button runs the caller's
 * listener and its cancel button closes the popup.
 */
package com.evritec.store.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.evritec.store.R;

/**
 * 退出登录的底部弹出框；确定按钮交给调用者处理，取消按钮关闭弹出框
 */
public class MyAccountPop extends PopupWindow {
	private Button sureButton;
	private Button cancelButton;
	private View mAccountView;

	public MyAccountPop(final Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the layout root's size is ignored; setWidth and setHeight
		// below supply it.
		mAccountView = inflater.inflate(R.layout.exit_popwindow, null);

		// The popup does not dismiss itself on confirm; whatever happens next is up to the
		// caller's listener, which in the tests finishes the account screen.
		sureButton = (Button) mAccountView.findViewById(R.id.sure_button);
		cancelButton = (Button) mAccountView.findViewById(R.id.no_button);
		//确定按钮
		sureButton.setOnClickListener(itemsOnClick);
		//取消按钮
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//销毁弹出框
				dismiss();
			}
		});
		//设置弹出窗体的View
		this.setContentView(mAccountView);
		//设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		//设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		//设置弹出窗体可点击
		this.setFocusable(true);
		//设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		//实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		//设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
	}
}
