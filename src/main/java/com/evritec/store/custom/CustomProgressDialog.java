/*
 * Modal loading dialog built by createDialog, which applies the dialog style and layout and
 * centres the window. The icon spins only while the dialog window has focus, and setMessage
 * changes the caption.
 */
package com.evritec.store.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.evritec.store.R;

/**
 * 加载进度框：转动的图标和一行提示
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
		// The layout must be set before setMessage or the focus callback runs, since both look up
		// views inside it.
		dialog.setContentView(R.layout.customprogressdialog);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return dialog;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		ImageView imageView = (ImageView) findViewById(R.id.loadingImageView);
		if (imageView == null) {
			// Without the layout there is no icon to animate, so nothing happens.
			return;
		}
		if (hasFocus) {
			// 转动加载图标
			Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.progress_round);
			imageView.startAnimation(animation);
		} else {
			imageView.clearAnimation();
		}
	}

	// 设置提示文字
	public void setMessage(String strMessage) {
		TextView msgText = (TextView) findViewById(R.id.id_tv_loadingmsg);
		if (msgText != null) {
			msgText.setText(strMessage);
		}
	}
}
