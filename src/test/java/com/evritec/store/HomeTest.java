/*
 * Drives the home tab (MainActivity) against the test server: the store list, its sorting and
 * distance filter, the banner header, picking a place, the red packet button, pushed messages and
 * leaving by the back key. home(n) places the device at Phone's fixed position, opens the screen
 * and waits for n stores. stores() turns each row into "name distance open-mark". reloads() runs a
 * user step and waits until the list holds a different adapter. Every test starts the server
 * first. Some also log in or make a server call fail before opening the screen.
 */
package com.evritec.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evritec.store.adapter.MainListAdapter;
import com.evritec.store.custom.ClearEditText;
import com.evritec.store.host.Phone;
import com.evritec.store.ui.LocationSelect;
import com.evritec.store.ui.MainActivity;
import com.evritec.store.ui.Popularize;
import com.evritec.store.ui.RobRedPacket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The home tab's store list, sort and filter, banner, place pick, red packet, push message, exit.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/** Opens the home tab as TabHostActivity does and waits for a list of n stores. */
	static Activity home(int n) {
		Phone.placeDevice(Phone.LATITUDE, Phone.LONGITUDE);
		Activity home = Phone.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		stores(home, n);
		return home;
	}

	/** Waits for n store rows and answers their names. */
	static List<String> stores(Activity home, int n) {
		final ListView list = (ListView) home.findViewById(R.id.main_listview);
		Phone.waitFor(() -> list.getAdapter() != null
				&& list.getAdapter().getCount() - list.getHeaderViewsCount() - 1 == n, 10000);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < n; i++) {
			// Rows are read from the adapter after the header, so the banner is skipped and fresh
			// row views are built.
			View row = list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
			names.add(((TextView) row.findViewById(R.id.main_list_name)).getText() + " "
					+ ((TextView) row.findViewById(R.id.main_list_distance)).getText() + " "
					+ ((TextView) row.findViewById(R.id.business)).getText());
		}
		return names;
	}

	/** Does the user's step and waits for the list's new adapter. */
	static void reloads(Activity home, Runnable step) {
		final ListView list = (ListView) home.findViewById(R.id.main_listview);
		// The shown adapter is compared by identity, so a reload only counts once the list holds a
		// new adapter object.
		final Adapter shown = list.getAdapter();
		step.run();
		Phone.waitFor(() -> list.getAdapter() != shown, 10000);
	}

	/** In LocationSelect: searches "广场" and picks 友好广场. */
	static void pickSquare(Activity select) {
		((ClearEditText) select.findViewById(R.id.location_input)).setText("广场");
		final ListView places = (ListView) select.findViewById(R.id.location_list);
		// At least two entries must show, because the row at position 1 is the one picked.
		Phone.waitFor(() -> places.getAdapter() != null && places.getAdapter().getCount() > 1, 5000);
		places.performItemClick(null, 1, 1);
	}

	/** A finger's tap on a row of the list, as the list sees it. */
	static void tap(ListView list, View row) {
		// The centre of the row in list coordinates; up follows down by 50 ms so the list sees a
		// tap rather than a long press.
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Letting the main looper run for 500 ms delivers the click the list posts after the up
		// event.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	@Test
	public void nearbyStores() {
		Phone.serverUp();
		// No device position has been set yet, so locating fails and the screen only shows the
		// failure toast.
		Activity lost = Phone.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		assertEquals("定位失败", ShadowToast.getTextOfLatestToast());
		Phone.placeDevice(39.0046, 121.5893);	// 大连北站：3 km 内没有店
		Activity far = Phone.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		Phone.waitFor(() -> far.findViewById(R.id.shop_none_rll).getVisibility() == View.VISIBLE, 10000);
		// 切换地址：选中的地点带回首页，重新加载
		far.findViewById(R.id.shop_none_button).performClick();
		// The place picker is started for a result with request code 0, which the result below is
		// sent back against.
		ShadowActivity.IntentForResult forResult = shadowOf(far).getNextStartedActivityForResult();
		assertEquals(0, forResult.requestCode);
		Intent opened = forResult.intent;
		Activity select = Phone.open(opened);
		pickSquare(select);
		// The picker's result code and intent are delivered to the home screen by hand, which
		// starts the reload for the picked place.
		shadowOf(far).receiveResult(opened, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		// Distances are now measured from the picked square, not from the device, so fewer stores
		// fall inside the radius.
		assertEquals(Arrays.asList("鲜果时光水果店 1.5km 营", "老街坊便利店 805m 休"), stores(far, 2));
		assertEquals(View.GONE, far.findViewById(R.id.shop_none_rll).getVisibility());
		Activity home = home(4);
		assertEquals(Arrays.asList("鲜果时光水果店 273m 营", "便利蜂超市(五四路店) 1.3km 营", "好邻居生鲜超市 2.5km 营",
				"老街坊便利店 1.2km 休"), stores(home, 4));
		assertEquals(View.GONE, home.findViewById(R.id.shop_none_rll).getVisibility());
	}

	@Test
	public void sortAndFilter() {
		Phone.serverUp();
		Activity home = home(4);
		final ListView list = (ListView) home.findViewById(R.id.main_listview);
		// The banner header comes in separately from the rows, so the test waits for it before
		// clicking sort buttons.
		Phone.waitFor(() -> list.getHeaderViewsCount() == 1, 10000);
		// 服务器出错：加载框关掉并提示
		AccountTest.fails("user_rim_market", () -> home.findViewById(R.id.lowest).performClick());
		// Sorting by lowest shows the stores in a different order from the nearest order, so a new
		// adapter is expected.
		reloads(home, () -> home.findViewById(R.id.lowest).performClick());
		assertEquals(Arrays.asList("老街坊便利店 1.2km 休", "便利蜂超市(五四路店) 1.3km 营", "鲜果时光水果店 273m 营",
				"好邻居生鲜超市 2.5km 营"), stores(home, 4));
		reloads(home, () -> home.findViewById(R.id.nearest).performClick());
		assertEquals(Arrays.asList("鲜果时光水果店 273m 营", "老街坊便利店 1.2km 休", "便利蜂超市(五四路店) 1.3km 营",
				"好邻居生鲜超市 2.5km 营"), stores(home, 4));
		home.findViewById(R.id.screen).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		ListView distances = (ListView) pop.getContentView().findViewById(R.id.filter_listView);
		// The filter popup offers five distances; the entry at position 3 is the one labelled
		// "1km内".
		assertEquals(5, distances.getAdapter().getCount());
		reloads(home, () -> distances.performItemClick(null, 3, 3));
		assertFalse(pop.isShowing());
		assertEquals("1km内", ((Button) home.findViewById(R.id.screen)).getText());
		assertEquals(Arrays.asList("鲜果时光水果店 273m 营"), stores(home, 1));
	}

	@Test
	public void bannerOpensPopularize() {
		Phone.serverUp();
		// 广告没加载出来：第一行仍是第一家商家，点页脚不打开商家
		Phone.call("fail.php?call=home_ad");
		Activity bare = home(4);
		final ListView rows = (ListView) bare.findViewById(R.id.main_listview);
		rows.performItemClick(null, 0, 0);
		// With no header, position 0 is the first store, whose id is "1".
		assertEquals("1", shadowOf(bare).getNextStartedActivity().getStringExtra("id"));
		// The footer is found through its text's parent, then the list is scrolled far down so the
		// footer is laid out as a child of the list before it is tapped.
		View footer = (View) rows.findViewById(R.id.main_foot_text).getParent();
		Phone.waitFor(() -> rows.getChildCount() > 0, 5000);
		rows.scrollListBy(10000);
		assertEquals(rows, footer.getParent());
		tap(rows, footer);
		// A tap on the footer must start nothing, which shows that footer clicks do not open a
		// store.
		assertEquals(null, shadowOf(bare).getNextStartedActivity());
		Activity home = home(4);
		final ListView list = (ListView) home.findViewById(R.id.main_listview);
		Phone.waitFor(() -> list.getHeaderViewsCount() == 1, 10000);
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) list.findViewById(R.id.adv_pager);
		// Three banner pages are loaded; the second page is shown before its image is clicked.
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(1);
		Phone.idle();
		ImageView image = Phone.find(home, ImageView.class);
		image.performClick();
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(Popularize.class.getName(), opened.getComponent().getClassName());
		Activity page = Phone.open(opened);
		// The banner's link travels to Popularize in the "href" extra.
		assertTrue(opened.getStringExtra("href").startsWith("http://api1.store.example/ad/"));
		page.findViewById(R.id.popularize_back).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void pickPlaceReloads() {
		Phone.serverUp();
		Activity home = home(4);
		final ListView list = (ListView) home.findViewById(R.id.main_listview);
		Phone.waitFor(() -> list.getHeaderViewsCount() == 1, 10000);
		home.findViewById(R.id.location_button).performClick();
		Intent opened = shadowOf(home).getNextStartedActivity();
		Activity select = Phone.open(opened);
		assertTrue(select instanceof LocationSelect);
		// 再搜一个没有结果的词：旧的行不留
		((ClearEditText) select.findViewById(R.id.location_input)).setText("西岗");
		final ListView places = (ListView) select.findViewById(R.id.location_list);
		// "西岗" gives three places, and the later "上海" must leave the list empty instead of keeping
		// those rows.
		Phone.waitFor(() -> places.getCount() == 3, 5000);
		((ClearEditText) select.findViewById(R.id.location_input)).setText("上海");
		Phone.idle();
		assertEquals(0, places.getCount());
		pickSquare(select);
		assertTrue(select.isFinishing());
		shadowOf(home).receiveResult(opened, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		// 重新加载时列表显示的数据不变，否则下一次布局就出错；加载框挡住再一次加载，关掉它点的仍是显示的那一家
		assertEquals(list.getCount(), list.getAdapter().getCount());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().cancel();
		// Position 2, with the banner at position 0, is the second store shown, whose id is "2".
		list.performItemClick(null, 2, 2);
		assertEquals("2", shadowOf(home).getNextStartedActivity().getStringExtra("id"));
		assertEquals("友好广场", ((Button) home.findViewById(R.id.location_button)).getText());
		assertEquals(Arrays.asList("鲜果时光水果店 1.5km 营", "老街坊便利店 805m 休"), stores(home, 2));
		// 仍是一个广告头：第一家商家打开的是它自己
		assertEquals(1, list.getHeaderViewsCount());
		list.performItemClick(null, 1, 1);
		assertEquals("1", shadowOf(home).getNextStartedActivity().getStringExtra("id"));
		select = Phone.open(opened);
		select.onBackPressed();
		// Leaving the picker with back sets result code 2.
		assertEquals(2, shadowOf(select).getResultCode());
		// 重新定位：点一次就带回定到的位置
		select = Phone.open(opened);
		// The relocate button returns the place from the device's own position in one click.
		select.findViewById(R.id.again_location).performClick();
		Phone.idle();
		assertTrue(select.isFinishing());
		assertEquals("西岗区 中山路", shadowOf(select).getResultIntent().getStringExtra("location"));
	}

	@Test
	public void robRedPacket() {
		Phone.serverUp();
		assertEquals(View.GONE, home(4).findViewById(R.id.main_rob_button).getVisibility());
		Account.login();
		Activity home = home(4);
		final View rob = home.findViewById(R.id.main_rob_button);
		Phone.waitFor(() -> rob.getVisibility() == View.VISIBLE, 10000);
		rob.performClick();
		Activity packet = Phone.next(home);
		assertTrue(packet instanceof RobRedPacket);
		final TextView content = (TextView) packet.findViewById(R.id.rob_content);
		Phone.waitFor(() -> content.getText().toString().startsWith("恭喜您抢到"), 10000);
		assertTrue(Phone.call("r_unconfirmedHongbao.php?user_Id=1").contains("春节红包"));
	}

	@Test
	public void pushMessageDialog() {
		Phone.serverUp();
		Activity home = home(4);
		Intent push = new Intent(MainActivity.MESSAGE_RECEIVED_ACTION);
		home.sendBroadcast(push.putExtra(MainActivity.KEY_MESSAGE, "新店开业").putExtra(MainActivity.KEY_EXTRAS, "{\"id\":1}"));
		Phone.idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("message : 新店开业\nextras : {\"id\":1}\n", shadowOf(dialog).getMessage().toString());
		home.sendBroadcast(new Intent(MainActivity.MESSAGE_RECEIVED_ACTION).putExtra(MainActivity.KEY_MESSAGE, "满减"));
		Phone.idle();
		assertEquals("message : 满减\n", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	@SuppressWarnings("removal")
	public void backTwiceLeaves() {
		Phone.serverUp();
		Activity home = home(4);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// System.exit 由测试拦下
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		int warns = 0;
		try {
			// 每隔 2 s 以上按一次：每次都只是提醒
			for (int i = 0; i < 3; i++, warns++) {
				ShadowToast.reset();
				assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, back));
				assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
				// The first two waits pass 2200 ms so the next press falls outside the 2 s window.
				// The third wait is 0, so the press on the exit step comes inside the window.
				final long until = System.currentTimeMillis() + (i < 2 ? 2200 : 0);
				Phone.waitFor(() -> System.currentTimeMillis() > until, 3000);
			}
			assertFalse(home.isFinishing());
			// 2 s 内再按：离开
			home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			// Reached only if the press inside the window did not call System.exit.
			fail("no exit");
		} catch (SecurityException e) {
			// The screen exits with status 0 and finishes itself first.
			assertEquals("exit 0", e.getMessage());
			assertEquals(3, warns);
			assertTrue(home.isFinishing());
		} finally {
			System.setSecurityManager(before);
		}
	}

	@Test
	public void distanceText() {
		// Boundary distances in metres: 999 stays in metres, 1000 and 10000 show one decimal in
		// km, 2360 rounds to 2.4km, and 10001 becomes "10km+".
		List<String> metres = Arrays.asList("999", "1000", "2360", "10000", "10001");
		// One list is reused for the name-like columns, since only the distance text is read. Each
		// store gets the open flag "0".
		ArrayList<String> names = new ArrayList<String>(metres), open = new ArrayList<String>();
		for (int i = 0; i < metres.size(); i++) {
			open.add("0");
		}
		ListView list = new ListView(RuntimeEnvironment.getApplication());
		// The metres go in as the fourth list, the one the adapter shows in main_list_distance.
		MainListAdapter adapter = new MainListAdapter(RuntimeEnvironment.getApplication(), names, names, names,
				new ArrayList<String>(metres), names, open);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < metres.size(); i++) {
			shown.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.main_list_distance)).getText().toString());
		}
		assertEquals(Arrays.asList("999m", "1.0km", "2.4km", "10.0km", "10km+"), shown);
	}
}
