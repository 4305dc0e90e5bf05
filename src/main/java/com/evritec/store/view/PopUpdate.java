/*
 * Builds a full-width popup from the updata_pop layout with a translucent dark background and the
 * AnimBottom animation. All setup happens in the constructor, so the window is ready once built
 * and the caller chooses where to show it. The caller's listener handles the confirm button, while
 * the update and cancel buttons only dismiss the popup.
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

public class PopUpdate extends PopupWindow {
	private Button sureButton ;
	private Button mainButton;
	private Button cancelButton ;
	private View mUpdateView;

	/**
	 * The listener goes straight to the confirm button and is not wrapped, so that tap does not
	 * dismiss the popup unless the listener calls dismiss() itself.
	 */
	public PopUpdate(final Activity context, View.OnClickListener itemsOnClick) {
				super(context);
		        LayoutInflater inflater = (LayoutInflater) context
		                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        // Inflating with a null parent drops the root's layout params, so the width and
		        // height set below decide the size.
		        mUpdateView = inflater.inflate(R.layout.updata_pop, null);
		        
		        mainButton = (Button)mUpdateView.findViewById(R.id.update_button);
		        sureButton = (Button) mUpdateView.findViewById(R.id.pop_sure_btn);
		        cancelButton = (Button) mUpdateView.findViewById(R.id.pop_cancel_btn);
		        //确定按钮
		        sureButton.setOnClickListener(itemsOnClick);
		        //设置按钮监听
		        mainButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
		        //取消按钮
		        this.cancelButton.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) {
		                //销毁弹出框
		                dismiss();
		            }
		        });
		        //设置弹出窗体的View
		        this.setContentView(mUpdateView);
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
