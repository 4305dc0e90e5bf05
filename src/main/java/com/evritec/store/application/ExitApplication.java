/*
 * Sets up the image loader and share registration once per process and keeps a static handle to
 * itself. It also tracks activities added with addActivity, so exit() can finish them together.
 */
package com.evritec.store.application;

import android.app.Activity;
import android.app.Application;

import com.evritec.store.wxapi.WXShare;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.LinkedList;
import java.util.List;

/**
 * 应用程序类：初始化图片加载和微信分享，记录订单流程中的页面以便一起关闭
 */
public class ExitApplication extends Application {
	private static ExitApplication instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// 初始化图片加载（只做一次）
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// 注册微信分享
		WXShare.context = this;
		WXShare.wxShare();
	}

	// 单例
	public static ExitApplication getInstance() {
		// Returns null until onCreate has run.
		return instance;
	}

	// 添加Activity到列表中
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	// 关闭列表中的所有Activity
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		// The list is emptied afterwards, so finished activities are neither kept nor finished
		// again.
		activityList.clear();
	}
}
