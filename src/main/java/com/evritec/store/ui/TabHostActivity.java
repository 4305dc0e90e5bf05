/*
 * Hosts two tabs, MainActivity under tag "主页" and FindActivity under "发现", and switches between
 * them from a RadioGroup instead of the TabHost's own indicators. onCreate binds the group before
 * building the tabs, because initTab attaches the listener to radioGroup and would fail while it
 * is still null. The home tab is selected at start.
 */
package com.evritec.store.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.evritec.store.R;

/**
 * Tab切换页面
 */
public class TabHostActivity extends TabActivity {
	private RadioGroup radioGroup;
	private TabHost tabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tabhost);
		findViewById();
		initTab();
	}

	private void findViewById() {
		radioGroup = (RadioGroup) findViewById(R.id.main_tab_group);
	}

	private void initTab() {
		tabHost = this.getTabHost();
		// setCurrentTabByTag matches the tag, not the indicator text, so the listener below must
		// use these same tag strings.
		tabHost.addTab(tabHost.newTabSpec("主页").setIndicator("tab1")
				.setContent(new Intent(this, MainActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("发现").setIndicator("tab2")
				.setContent(new Intent(this, FindActivity.class)));
		tabHost.setCurrentTabByTag("主页");
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// An id that matches neither radio button leaves the current tab
						// unchanged.
						switch (checkedId) {
						case R.id.guide_home:
							tabHost.setCurrentTabByTag("主页");
							break;
						case R.id.guide_find:
							tabHost.setCurrentTabByTag("发现");
							break;
						default:
							break;
						}
					}
				});
	}

}
