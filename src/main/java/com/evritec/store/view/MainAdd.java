/*
 * Shows an ad screen and then moves to TabHostActivity, after SHOW_TIME or when the ad is tapped,
 * whichever comes first. Both paths go through goHome, which cancels the pending timer and
 * finishes this screen.
 */
package com.evritec.store.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.evritec.store.R;
import com.evritec.store.ui.TabHostActivity;

/**
 * 启动页之后的广告页：停留片刻或点击后进入主页
 */
public class MainAdd extends Activity {
	/**
	 * Delay in milliseconds, the unit postDelayed takes.
	 */
	private static final int SHOW_TIME = 3000;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_add);
		// 点击广告直接进入
		findViewById(R.id.main_pop_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goHome();
			}
		});
		handler.postDelayed(homeTask, SHOW_TIME);
	}

	private Runnable homeTask = new Runnable() {
		@Override
		public void run() {
			goHome();
		}
	};

	// 打开主页并关闭广告页
	private void goHome() {
		// A second call after the first has finished returns here, so a tap and the timer cannot
		// open the home screen twice.
		if (isFinishing()) {
			return;
		}
		handler.removeCallbacks(homeTask);
		startActivity(new Intent(MainAdd.this, TabHostActivity.class));
		finish();
	}

	@Override
	protected void onDestroy() {
		// Without this, leaving by back before the delay would let homeTask open the home screen
		// after this screen is gone.
		handler.removeCallbacks(homeTask);
		super.onDestroy();
	}
}
