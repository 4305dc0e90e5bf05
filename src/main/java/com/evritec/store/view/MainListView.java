/*
 * A ListView subclass that adds no behaviour; its three constructors pass straight to ListView, so
 * it can be built in code or from a layout.
 */
package com.evritec.store.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 首页店铺列表
 */
public class MainListView extends ListView {

	public MainListView(Context context) {
		super(context);
	}

	public MainListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MainListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
