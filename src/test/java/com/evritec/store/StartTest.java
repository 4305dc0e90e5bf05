/*
 * Follows app launches screen by screen with Phone. Each step waits for the intent the current
 * screen starts and opens it by hand, and tab opens the content of the tab host's current tab. The
 * first test follows a fresh install. The second marks an earlier launch through the count
 * preference, then cuts the network and launches again within the same test.
 */
package com.evritec.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.evritec.store.host.Phone;
import com.evritec.store.ui.FindActivity;
import com.evritec.store.ui.FirstGuide;
import com.evritec.store.ui.LoadingActivity;
import com.evritec.store.ui.MainActivity;
import com.evritec.store.ui.TabHostActivity;
import com.evritec.store.view.MainAdd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A first launch goes splash, guide, tabs, home list; later ones through MainAdd, or straight to
 * the tabs without a network; the radio group switches the tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstLaunchReachesHomeTab() {
		Phone.serverUp();
		Phone.placeDevice(Phone.LATITUDE, Phone.LONGITUDE);
		Activity splash = Phone.launch();
		assertTrue(splash instanceof LoadingActivity);
		Activity guide = Phone.next(splash);
		assertTrue(guide instanceof FirstGuide);
		ViewPager pager = Phone.find(guide, ViewPager.class);
		// Moving to the last guide page and draining the looper lets the page change settle before
		// the start button is clicked.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		Phone.idle();
		guide.findViewById(R.id.goto_app).performClick();
		Activity tabs = Phone.next(guide);
		assertTrue(tabs instanceof TabHostActivity);
		final Activity home = Phone.tab(tabs);
		assertTrue(home instanceof MainActivity);
		final ListView list = (ListView) home.findViewById(R.id.main_listview);
		// Home rows arrive after the tab opens, so the row count is polled for up to 10 seconds
		// before the list is checked.
		Phone.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2, 10000);
		assertEquals(View.VISIBLE, list.getVisibility());
	}

	@Test
	public void laterLaunchesAndTabs() {
		Phone.serverUp();
		Phone.placeDevice(Phone.LATITUDE, Phone.LONGITUDE);
		// Committed before launching, a count of 1 makes the splash go to MainAdd instead of the
		// guide.
		RuntimeEnvironment.getApplication().getSharedPreferences("count", 0).edit().putInt("count", 1).commit();
		Activity splash = Phone.launch();
		Activity add = Phone.next(splash);
		assertTrue(add instanceof MainAdd);
		add.findViewById(R.id.main_pop_add).performClick();
		Activity tabs = Phone.next(add);
		assertTrue(tabs instanceof TabHostActivity);
		((RadioButton) tabs.findViewById(R.id.guide_find)).setChecked(true);
		// Checking a radio button switches the host's current tab, which is what tab then opens.
		assertTrue(Phone.tab(tabs) instanceof FindActivity);
		((RadioButton) tabs.findViewById(R.id.guide_home)).setChecked(true);
		assertTrue(Phone.tab(tabs) instanceof MainActivity);
		// 没有网络：直接进入主页
		ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the relaunch skips MainAdd and reaches the tabs straight away,
		// even though count is still 1.
		shadowOf(net).setActiveNetworkInfo(null);
		assertTrue(Phone.next(Phone.launch()) instanceof TabHostActivity);
	}
}
