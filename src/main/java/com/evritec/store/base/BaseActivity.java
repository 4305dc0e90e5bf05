/*
 * Common base for the app's pages: each page wires its controls in its no-argument findViewById()
 * and gets helpers to start another page and to show a short toast.
 */
package com.evritec.store.base;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

/**
 * 各页面的基类：查找控件、跳转页面、提示信息
 */
public abstract class BaseActivity extends Activity {

	// 查找并初始化页面控件
	protected abstract void findViewById();

	// 按id查找控件，返回View，页面可直接把结果交给showAtLocation等重载方法
	@Override
	public View findViewById(int id) {
		return super.findViewById(id);
	}

	// 打开另一个页面
	protected void openActivity(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		startActivity(intent);
	}

	// 提示信息
	public void DisPlay(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
