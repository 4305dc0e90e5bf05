/*
 * Splash screen that waits two seconds and then routes the user. On the very first launch it opens
 * FirstGuide. After that it opens MainAdd when a network is available and TabHostActivity when
 * none is. A launch counter in preferences tells these cases apart.
 */
package com.evritec.store.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.evritec.store.R;
import com.evritec.store.base.Connection;
import com.evritec.store.view.MainAdd;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingActivity extends Activity {
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private int count;

	@SuppressLint("WorldReadableFiles")
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start);
		preferences = getSharedPreferences("count", MODE_WORLD_READABLE);
		// The counter is 0 only until the first routing has completed.
		count = preferences.getInt("count", 0);
		load();
	}

	@SuppressWarnings("deprecation")
	public void load() {
		// The TimerTask runs on a Timer thread after a 2000 ms delay, and that is where it starts
		// the next activity and finishes this one.
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				Connection connection = new Connection();
				if (count == 0) {
					startActivity(new Intent(LoadingActivity.this,
							FirstGuide.class));
				} else {
					if (connection.isNetworkAvailable(LoadingActivity.this)) {
						startActivity(new Intent(LoadingActivity.this,
								MainAdd.class));
					} else {
						startActivity(new Intent(LoadingActivity.this,
								TabHostActivity.class));
					}
				}
				// The counter is incremented after routing, so FirstGuide is shown only on the
				// launch when it was still 0.
				editor = preferences.edit();
				editor.putInt("count", ++count);
				editor.commit();
				LoadingActivity.this.finish();
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}
		}, 2000);
	}
}
