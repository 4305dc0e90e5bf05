/*
 * First-run guide of three pages in a ViewPager created in code. The button on the last page opens
 * TabHostActivity and closes the guide, so Back does not return to it. The three page views are
 * inflated once, and the adapter adds and removes those same instances as the pager needs them.
 */
package com.evritec.store.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.evritec.store.R;

import java.util.ArrayList;

/**
 * 首次运行的引导页
 */
public class FirstGuide extends Activity {
	private ViewPager viewPager;
	private ArrayList<View> views = new ArrayList<View>();   //引导页面
	private Button startButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		viewPager = new ViewPager(this);
		// A view needs an id for the framework to save and restore its state, such as the current
		// page.
		viewPager.setId(R.id.viewPager);
		setContentView(viewPager);
		findViewById();
	}

	private void findViewById() {
		LayoutInflater inflater = LayoutInflater.from(this);
		// Whichever view is added last must contain goto_app, since the start button is looked up
		// in the last page.
		views.add(inflater.inflate(R.layout.guide_view1, null));
		views.add(inflater.inflate(R.layout.guide_view2, null));
		views.add(inflater.inflate(R.layout.guide_view3, null));
		//最后一页的按钮进入主页
		startButton = (Button) views.get(views.size() - 1).findViewById(R.id.goto_app);
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(FirstGuide.this, TabHostActivity.class));
				FirstGuide.this.finish();
			}
		});
		viewPager.setAdapter(new GuideAdapter());
	}

	//引导页适配器
	private class GuideAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position));
		}
	}
}
