/*
 * Exercises a store's page from the home list through its categories, cart, map and checkout. shop
 * opens a home list row and returns only once both the goods list and the page title are filled.
 * texts reads list rows by building fresh row views from the adapter, so it covers every row, not
 * only those laid out on screen. tap clicks a button in such a row and drains the main looper so
 * the cart views update. cart joins the count, price and pay button texts so one assertion covers
 * all three.
 */
package com.evritec.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evritec.store.host.Phone;
import com.evritec.store.map.SellMapAvtivity;
import com.evritec.store.ui.OrderActivity;
import com.evritec.store.ui.Shop;
import com.evritec.store.ui.SureOrder;
import com.evritec.store.view.AlipayPop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The shop page, its cart, its map, checking out.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

	/** Opens the home list's store at that row (1 is the first) and waits for its goods. */
	static Activity shop(int row) {
		Activity home = HomeTest.home(4);
		((ListView) home.findViewById(R.id.main_listview)).performItemClick(null, row, row);
		Activity shop = Phone.next(home);
		assertTrue(shop instanceof Shop);
		final ListView goods = (ListView) shop.findViewById(R.id.right_listView);
		// Both must hold: an empty goods adapter or an empty title means the page is still
		// loading, and the wait gives up after 10 seconds.
		Phone.waitFor(() -> goods.getAdapter() != null && goods.getAdapter().getCount() > 0
				&& ((TextView) shop.findViewById(R.id.shop_top_title)).length() > 0, 10000);
		return shop;
	}

	static List<String> texts(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Passing null as convertView makes the adapter inflate a new row for every position.
			View row = list.getAdapter().getView(i, null, list);
			texts.add(((TextView) row.findViewById(id)).getText().toString());
		}
		return texts;
	}

	/** Taps + (or -) on a goods row. */
	static void tap(Activity shop, int row, int button) {
		ListView goods = (ListView) shop.findViewById(R.id.right_listView);
		// The button belongs to a row built for this call rather than the one on screen; idle then
		// lets the shop run what the click posted.
		goods.getAdapter().getView(row, null, goods).findViewById(button).performClick();
		Phone.idle();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void shopPageAndCategories() {
		Phone.serverUp();
		Activity shop = shop(1);
		assertEquals("鲜果时光水果店", text(shop, R.id.shop_top_title));
		assertEquals("08:00-22:00", text(shop, R.id.time_text));
		assertEquals("公告：新鲜水果，30分钟送达", text(shop, R.id.marquee));
		// With an empty cart the pay button shows how far the total falls short of the shop's
		// minimum, which is 20 here.
		assertEquals("还差20元", text(shop, R.id.qs_button));
		ListView kinds = (ListView) shop.findViewById(R.id.left_listView);
		ListView goods = (ListView) shop.findViewById(R.id.right_listView);
		assertEquals(Arrays.asList("时令水果", "果切拼盘"), texts(kinds, R.id.shop_text));
		assertEquals(Arrays.asList("红富士苹果", "香蕉", "大连樱桃"), texts(goods, R.id.right_text));
		kinds.performItemClick(null, 1, 1);
		Phone.idle();
		assertEquals(Arrays.asList("什锦果切", "西瓜果切"), texts(goods, R.id.right_text));
		kinds.performItemClick(null, 0, 0);
		Phone.idle();
		// Returning to category 0 shows exactly the first three goods again, so the goods list is
		// replaced for each category rather than added to.
		assertEquals(Arrays.asList("红富士苹果", "香蕉", "大连樱桃"), texts(goods, R.id.right_text));
		// 服务器出错：加载框关掉并提示
		Phone.call("fail.php?call=store_detailMessage");
		final Activity home = HomeTest.home(4);
		final ListView list = (ListView) home.findViewById(R.id.main_listview);
		AccountTest.fails("category_goods_list", () -> {
			list.performItemClick(null, 1, 1);
			Phone.next(home);
		});
		// 只有商家信息出错：提示的仍是失败，不是分类的“查询成功”
		ShadowToast.reset();
		Phone.call("fail.php?call=store_detailMessage");
		list.performItemClick(null, 1, 1);
		Phone.next(home);
		// Toasts were reset just before, so this waits for the first toast raised by this open. It
		// must be the failure text even though the category request succeeds.
		Phone.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
		assertEquals("网络加载失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cartCountsTotalsAndMinimum() {
		Phone.serverUp();
		Activity shop = shop(1);
		tap(shop, 0, R.id.add_button);
		// Adding without a login is refused with a toast and leaves the cart count at 0.
		assertEquals("登陆后才能尽情购物哦", ShadowToast.getTextOfLatestToast());
		assertEquals("0", text(shop, R.id.cart_num));
		Account.login();
		// Store row 4 is closed: opening it shows an alert and the pay button reads as paused, and
		// adding goods leaves its cart at 0.
		Activity closed = shop(4);
		assertEquals("此商店已经休息了", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals("暂停营业", text(closed, R.id.qs_button));
		tap(closed, 0, R.id.add_button);
		assertEquals("0", text(closed, R.id.cart_num));
		// Reopening store 1 builds a new Shop activity whose cart starts empty.
		shop = shop(1);
		Button pay = (Button) shop.findViewById(R.id.qs_button);
		tap(shop, 0, R.id.add_button);
		tap(shop, 1, R.id.add_button);
		// An apple at 12.8 plus a banana at 6.5 makes 19.3. That is 0.7 short of the minimum of
		// 20, so the pay button stays unclickable.
		assertEquals("2 ￥19.3 还差0.7元", cart(shop));
		assertFalse(pay.isClickable());
		tap(shop, 0, R.id.add_button);
		// A second apple adds 12.8, giving 32.1 for three items; at or above 20 the button reads
		// as checkout and becomes clickable.
		assertEquals("3 ￥32.1 结算", cart(shop));
		assertTrue(pay.isClickable());
		// 换分类再回来：同一商品仍是一行
		ListView kinds = (ListView) shop.findViewById(R.id.left_listView);
		kinds.performItemClick(null, 1, 1);
		tap(shop, 0, R.id.add_button);
		kinds.performItemClick(null, 0, 0);
		tap(shop, 0, R.id.sub_button);
		// The category-1 fruit cut (18.0) is added and one apple removed: 32.1 + 18.0 − 12.8 =
		// 37.3, still three items. The apple keeps a single cart row.
		assertEquals("3 ￥37.3 结算", cart(shop));
		// 0 件时点减：购物车里不该多出一行
		tap(shop, 2, R.id.sub_button);
		shop.findViewById(R.id.shopping_cart).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView rows = (ListView) pop.getContentView().findViewById(R.id.shop_cart_list);
		List<String> lines = new ArrayList<String>();
		// Starting after the header rows reads only goods rows. The three expected lines show the
		// apple is not duplicated and the cherry at 0 got no row.
		for (int i = rows.getHeaderViewsCount(); i < rows.getAdapter().getCount(); i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			lines.add(((TextView) row.findViewById(R.id.cart_pop_item)).getText() + " "
					+ ((TextView) row.findViewById(R.id.carts_amount)).getText());
		}
		assertEquals(Arrays.asList("红富士苹果 1件", "香蕉 1件", "什锦果切 1件"), lines);
		// Clearing dismisses the popup and resets the count, total, pay button and each goods
		// row's amount.
		pop.getContentView().findViewById(R.id.clear_cart).performClick();
		assertFalse(pop.isShowing());
		assertEquals("0 购物车 还差20元", cart(shop));
		assertFalse(pay.isClickable());
		assertEquals("0", texts((ListView) shop.findViewById(R.id.right_listView), R.id.good_amount).get(0));
	}

	static String cart(Activity shop) {
		return text(shop, R.id.cart_num) + " " + text(shop, R.id.cart_price) + " " + text(shop, R.id.qs_button);
	}

	/**
	 * Native graphics mode makes drawing the map view write real pixels into the bitmap that is
	 * read back below.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void shopMap() {
		Phone.serverUp();
		Activity shop = shop(1);
		shop.findViewById(R.id.mapview_button).performClick();
		Activity map = Phone.next(shop);
		assertTrue(map instanceof SellMapAvtivity);
		// The map screen receives the shop's name and coordinates as string extras.
		assertEquals("鲜果时光水果店", map.getIntent().getStringExtra("address"));
		assertEquals("38.9155", map.getIntent().getStringExtra("latitude"));
		View view = map.findViewById(R.id.sell_mapView);
		Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		// Laying the view out at 200 by 200 makes (100, 100) its centre, where the shop's marker
		// colour is expected.
		view.layout(0, 0, 200, 200);
		view.draw(new Canvas(bitmap));
		// 商家标在地图中央
		assertEquals(Color.rgb(0xE5, 0x39, 0x35), bitmap.getPixel(100, 100));
		map.findViewById(R.id.map_back).performClick();
		assertTrue(map.isFinishing());
	}

	@Test
	public void checkOut() {
		Phone.serverUp();
		Account.login();
		Activity shop = shop(1);
		tap(shop, 0, R.id.add_button);
		tap(shop, 0, R.id.add_button);
		shop.findViewById(R.id.qs_button).performClick();
		Activity order = Phone.next(shop);
		assertTrue(order instanceof SureOrder);
		// Two apples at 12.8 each give 25.6.
		assertEquals("￥25.6", text(order, R.id.total_price));
		assertEquals("小明", text(order, R.id.sure_order_consignee));
		order.findViewById(R.id.address_ll).performClick();
		// The address screen is opened from the intent the order screen started. Its result is
		// handed back with receiveResult, because the two activities are built separately and
		// Robolectric does not route results between them.
		Intent pick = shadowOf(order).getNextStartedActivity();
		Activity addresses = Phone.open(pick);
		final ListView list = (ListView) addresses.findViewById(R.id.address_manage_list);
		// Waits for both addresses before picking the second one, whose consignee then replaces
		// the default.
		Phone.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 10000);
		list.performItemClick(null, 1, 1);
		shadowOf(order).receiveResult(pick, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
		assertEquals("王阿姨", text(order, R.id.sure_order_consignee));
		((RadioGroup) order.findViewById(R.id.pay_way_group)).check(R.id.alipay_pay);
		((EditText) order.findViewById(R.id.remark_text)).setText("不要辣");
		order.findViewById(R.id.order_ok).performClick();
		// The pay popup is polled for, since it is not yet showing when the click returns.
		Phone.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof AlipayPop, 10000);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("待付金额：25.6元", ((TextView) pop.getContentView().findViewById(R.id.pop_pay_way)).getText());
		pop.getContentView().findViewById(R.id.pop_pay_btn).performClick();
		Phone.waitFor(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()), 10000);
		String unpaid = Phone.call("user_order_list.php?user_Id=1&code=1");
		// The unpaid order must be on the server's code=1 list, with order_id accepted as either a
		// JSON number or a string.
		assertTrue(unpaid.contains("\"order_id\":1012") || unpaid.contains("\"order_id\":\"1012\""));
		pop.dismiss();
		// Dismissing the payment popup starts the order list screen.
		Intent orders = shadowOf(order).getNextStartedActivity();
		assertEquals(OrderActivity.class.getName(), orders.getComponent().getClassName());
	}
}
