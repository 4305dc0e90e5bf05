/*
 * Banner view that pages through a list of image URLs, moving forward every three seconds and
 * keeping a row of dots in step with the current page. setImageResources rebuilds the dots and the
 * pager adapter, then starts the timer. The timer is a Runnable on a Handler that moves the pager
 * one page forward and reposts itself while isCycling is true. Loading and clicks are handed to
 * the caller's ImageCycleViewListener, and the host must call pushImageCycle when done so the
 * reposting stops.
 */
package com.evritec.store.imagecycle;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evritec.store.R;

import java.util.ArrayList;

/**
 * 首页轮播广告：按图片地址逐张自动切换，下方圆点标示当前一张
 */
public class ImageCycleView extends LinearLayout {
	private static final int CYCLE_DELAY = 3000; // 切换间隔
	private Context mContext;
	private ViewPager mAdvPager;
	private ImageCycleAdapter mAdvAdapter;
	private ViewGroup mGroup;
	private ImageView[] mImageViews; // 圆点
	private Handler mHandler = new Handler();
	private boolean isCycling = false;

	public ImageCycleView(Context context) {
		this(context, null);
	}

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.ad_cycle_view, this);
		mAdvPager = (ViewPager) findViewById(R.id.adv_pager);
		mGroup = (ViewGroup) findViewById(R.id.viewGroup);
		// Fires for swipes and for timer-driven setCurrentItem alike, so the dots follow both.
		mAdvPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setDot(position);
			}
		});
	}

	/**
	 * 装入图片地址并开始轮播
	 */
	public void setImageResources(ArrayList<String> imageUrlList, ImageCycleViewListener imageCycleViewListener) {
		// Stopping first keeps a second call from leaving an earlier timer chain running alongside
		// the new one.
		stopImageTimerTask();
		mGroup.removeAllViews();
		int imageCount = imageUrlList.size();
		mImageViews = new ImageView[imageCount];
		// Dots are 8 dp square with 4 dp on each side; at density 2.0 this gives 16 px dots with 8
		// px margins.
		int size = (int) (8 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < imageCount; i++) {
			ImageView dot = new ImageView(mContext);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.leftMargin = size / 2;
			params.rightMargin = size / 2;
			dot.setLayoutParams(params);
			mImageViews[i] = dot;
			mGroup.addView(dot);
		}
		// Marks page 0 because a freshly set adapter starts there.
		setDot(0);
		mAdvAdapter = new ImageCycleAdapter(imageUrlList, imageCycleViewListener);
		mAdvPager.setAdapter(mAdvAdapter);
		startImageTimerTask();
	}

	/**
	 * 停止轮播（页面销毁时调用）
	 */
	public void pushImageCycle() {
		stopImageTimerTask();
	}

	private void setDot(int position) {
		for (int i = 0; i < mImageViews.length; i++) {
			mImageViews[i].setBackgroundResource(i == position ? R.drawable.banner_dian_focus
					: R.drawable.banner_dian_blur);
		}
	}

	private void startImageTimerTask() {
		stopImageTimerTask();
		// With zero or one image nothing is posted, so a single banner never cycles.
		if (mImageViews != null && mImageViews.length > 1) {
			isCycling = true;
			mHandler.postDelayed(mImageTimerTask, CYCLE_DELAY);
		}
	}

	private void stopImageTimerTask() {
		isCycling = false;
		mHandler.removeCallbacks(mImageTimerTask);
	}

	// 切到下一张，最后一张之后回到第一张
	private Runnable mImageTimerTask = new Runnable() {
		@Override
		public void run() {
			// Once stopped, the task returns without reposting, which ends the chain.
			if (!isCycling || mAdvAdapter == null) {
				return;
			}
			// Wraps to the first page after the last: with 3 pages, current item 2 gives (2 + 1) %
			// 3 = 0.
			int next = (mAdvPager.getCurrentItem() + 1) % mAdvAdapter.getCount();
			mAdvPager.setCurrentItem(next);
			mHandler.postDelayed(mImageTimerTask, CYCLE_DELAY);
		}
	};

	private class ImageCycleAdapter extends PagerAdapter {
		private ArrayList<String> mAdList;
		private ImageCycleViewListener mImageCycleViewListener;

		public ImageCycleAdapter(ArrayList<String> adList, ImageCycleViewListener imageCycleViewListener) {
			mAdList = adList;
			mImageCycleViewListener = imageCycleViewListener;
		}

		@Override
		public int getCount() {
			return mAdList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// A fresh ImageView is built for each page and the listener fills it, so the listener
			// must be non-null; a click reports the page position, not the URL.
			ImageView imageView = new ImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mImageCycleViewListener.onImageClick(position, v);
				}
			});
			container.addView(imageView);
			mImageCycleViewListener.displayImage(mAdList.get(position), imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/**
	 * 轮播的回调：加载图片、点击图片
	 */
	public static interface ImageCycleViewListener {
		public void displayImage(String imageURL, ImageView imageView);

		public void onImageClick(int position, View imageView);
	}
}
