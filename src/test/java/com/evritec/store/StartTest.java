package com.evritec.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.evritec.store.host.Phone;
import com.evritec.store.ui.FirstGuide;
import com.evritec.store.ui.LoadingActivity;
import com.evritec.store.ui.MainActivity;
import com.evritec.store.ui.TabHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 1 to 3: a first launch goes splash, guide, tabs, home list.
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
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		Phone.idle();
		guide.findViewById(R.id.goto_app).performClick();
		Activity tabs = Phone.next(guide);
		assertTrue(tabs instanceof TabHostActivity);
		final Activity home = Phone.tab(tabs);
		assertTrue(home instanceof MainActivity);
		final ListView list = (ListView) home.findViewById(R.id.main_listview);
		Phone.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2, 10000);
		assertEquals(View.VISIBLE, list.getVisibility());
	}
}
