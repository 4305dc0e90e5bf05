/*
 * Drives the order screens reached from the personal centre against the test server: the order
 * list, the detail screen's two state buttons and their actions, refund and grading. setUp starts
 * the server, logs in and keeps the personal centre in find, from which orders() opens either all
 * orders or the unpaid ones. detail() finds an order's group by the order_id in its last JSON
 * object and opens it. serverOrder() reads the same summary back from the server to check what an
 * action changed. tearDown sets PayTask back to unpaid so no test sees another's payment.
 */
package com.evritec.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;

import com.alipay.sdk.app.PayTask;
import com.evritec.store.host.Phone;
import com.evritec.store.ui.ApplyRefund;
import com.evritec.store.ui.FindActivity;
import com.evritec.store.ui.OrderActivity;
import com.evritec.store.ui.OrderDetail;
import com.evritec.store.ui.ShopGrade;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The order list, the detail's buttons and actions, refund and grade.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
	/**
	 * The personal centre, reopened for each test; every order list is started from it.
	 */
	private Activity find;

	@Before
	public void setUp() {
		Phone.serverUp();
		Account.login();
		find = Phone.open(new Intent(RuntimeEnvironment.getApplication(), FindActivity.class));
	}

	@After
	public void tearDown() {
		PayTask.setPaid(false);
	}

	/** 个人中心：第 1 行是全部订单，"等待付款"按钮是待付款订单 */
	private Activity orders(boolean all) {
		// Row 1 of the centre's list opens all orders; the wait-pay button opens only the unpaid
		// ones.
		if (all) {
			ListView rows = (ListView) find.findViewById(R.id.login_listView);
			rows.performItemClick(null, 1, 1);
		} else {
			find.findViewById(R.id.wait_pay_button).performClick();
		}
		final Activity orders = Phone.next(find);
		final ExpandableListView list = (ExpandableListView) orders.findViewById(R.id.order_manage_list);
		// The list is usable only once its adapter is set after the load.
		Phone.waitFor(() -> list.getExpandableListAdapter() != null, 10000);
		return orders;
	}

	/** Taps a goods row of that order: OrderDetail opens. */
	private Activity detail(Activity orders, int orderId) throws Exception {
		ExpandableListView list = (ExpandableListView) orders.findViewById(R.id.order_manage_list);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			// Each group is one order as a JSONArray; its last object carries the summary with
			// order_id.
			JSONArray order = (JSONArray) adapter.getGroup(g);
			if (order.getJSONObject(order.length() - 1).getInt("order_id") == orderId) {
				// The first goods row of the group is turned into a flat list position, which
				// accounts for the groups expanded above it.
				int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, 0));
				list.performItemClick(null, flat, flat);
				return Phone.next(orders);
			}
		}
		throw new AssertionError("no order " + orderId);
	}

	private static JSONObject serverOrder(int orderId) throws Exception {
		// code=all answers every order in the same group layout the list uses.
		JSONArray all = new JSONObject(Phone.call("user_order_list.php?user_Id=1&code=all")).getJSONArray("data");
		for (int i = 0; i < all.length(); i++) {
			JSONObject summary = all.getJSONArray(i).getJSONObject(all.getJSONArray(i).length() - 1);
			if (summary.getInt("order_id") == orderId) {
				return summary;
			}
		}
		throw new AssertionError("no order " + orderId);
	}

	private static String buttons(Activity detail) {
		Button one = (Button) detail.findViewById(R.id.state_change1);
		Button two = (Button) detail.findViewById(R.id.state_change2);
		// Hidden buttons show as "-", e.g. "-/取消订单" when only the second button is visible.
		return (one.getVisibility() == View.VISIBLE ? one.getText() : "-") + "/"
				+ (two.getVisibility() == View.VISIBLE ? two.getText() : "-");
	}

	@Test
	public void listsOrdersAndOpensDetail() throws Exception {
		Activity orders = orders(true);
		ExpandableListView list = (ExpandableListView) orders.findViewById(R.id.order_manage_list);
		// The server holds 11 orders for the user; 2 of them are unpaid.
		assertEquals(11, list.getExpandableListAdapter().getGroupCount());
		Activity detail = detail(orders, 1003);
		assertTrue(detail instanceof OrderDetail);
		assertTrue(Phone.texts(detail).contains("订单编号：   202612142000001003"));
		assertTrue(Phone.texts(detail).contains("王阿姨"));

		orders = orders(false);
		list = (ExpandableListView) orders.findViewById(R.id.order_manage_list);
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());

		// 加载失败：加载框关闭并提示
		AccountTest.fails("user_order_list", () -> {
			((ListView) find.findViewById(R.id.login_listView)).performItemClick(null, 1, 1);
			Phone.next(find);
		});
	}

	@Test
	public void buttonsFollowTypeAndPayWay() throws Exception {
		Activity orders = orders(true);
		assertEquals("进行付款/取消订单", buttons(detail(orders, 1001)));	// 在线未付
		assertEquals("-/取消订单", buttons(detail(orders, 1002)));		// 货到付款
		assertEquals("-/取消订单", buttons(detail(orders, 1003)));		// 余额已付
		assertEquals("确认订单/取消订单", buttons(detail(orders, 1004)));	// 已接单
		assertEquals("店铺评分/删除订单", buttons(detail(orders, 1005)));	// 已完成可评分
		assertEquals("-/删除订单", buttons(detail(orders, 1006)));		// 已评分
		assertEquals("-/退款处理中", buttons(detail(orders, 1007)));
		assertEquals("-/删除订单", buttons(detail(orders, 1008)));		// 已取消
		assertEquals("-/-", buttons(detail(orders, 1009)));		// 已删除、已退款：没有按钮
		assertEquals("-/-", buttons(detail(orders, 1010)));
	}

	@Test
	public void confirmsDeletesCallsAndPays() throws Exception {
		Activity orders = orders(true);
		Activity detail = detail(orders, 1004);
		// Confirming order 1004 finishes the detail with result code 0 and moves the server's type
		// to 2.
		detail.findViewById(R.id.state_change1).performClick();
		Phone.waitFor(detail::isFinishing, 10000);
		assertEquals(0, shadowOf(detail).getResultCode());
		assertEquals(2, serverOrder(1004).getInt("type"));

		detail = detail(orders, 1008);
		// The second button on the cancelled order 1008 deletes it, which the server records as
		// type 5.
		detail.findViewById(R.id.state_change2).performClick();
		Phone.waitFor(detail::isFinishing, 10000);
		assertEquals(5, serverOrder(1008).getInt("type"));

		detail = detail(orders, 1005);
		detail.findViewById(R.id.contact_btn).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Calling the store needs the dialog's positive button, then a CALL intent to the store's
		// phone number from the server.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.idle();
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:" + serverOrder(1005).getString("market_phone")), call.getData());

		// 支付宝替身未付：订单仍未付；测试自己设为已付后付款成功，返回待付款列表并刷新
		orders = orders(false);
		detail = detail(orders, 1001);
		detail.findViewById(R.id.state_change1).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		final Button pay = (Button) pop.getContentView().findViewById(R.id.pop_pay_btn);
		pay.performClick();
		// The pay button is disabled while paying, so its re-enabling marks the end of the
		// attempt.
		Phone.waitFor(pay::isEnabled, 10000);
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
		assertEquals(0, serverOrder(1001).getInt("pay_status"));
		// PayTask now reports success, so the second press pays and closes the detail.
		PayTask.setPaid(true);
		pay.performClick();
		Phone.waitFor(detail::isFinishing, 10000);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, shadowOf(detail).getResultCode());
		assertEquals(1, serverOrder(1001).getInt("pay_status"));
		// Handing the detail's result to the order list starts its refresh.
		shadowOf(orders).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), null);
		// 刷新中按返回收起加载框，点的仍是显示的订单
		ShadowDialog.getLatestDialog().cancel();
		assertTrue(Phone.texts(detail(orders, 1011)).contains("订单编号：   202612010900001011"));
		final ExpandableListView list = (ExpandableListView) orders.findViewById(R.id.order_manage_list);
		// After the refresh only order 1011 is left unpaid.
		Phone.waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 1, 10000);
	}

	@Test
	public void cancelGivesBackBalanceAndRedPacketAndRefusesStaleChange() throws Exception {
		Activity orders = orders(true);
		// Cancelling a balance-paid order returns its amount to myMoney and sets type 4 on the
		// server.
		Activity detail = detail(orders, 1003);	// 余额支付 33 元
		detail.findViewById(R.id.state_change2).performClick();
		Phone.waitFor(detail::isFinishing, 10000);
		assertEquals("121.5", Account.info("myMoney"));
		assertEquals(4, serverOrder(1003).getInt("type"));

		String packets = Account.info("redpacket_count");
		detail = detail(orders, 1002);	// 用了 5 元红包
		detail.findViewById(R.id.state_change2).performClick();
		Phone.waitFor(detail::isFinishing, 10000);
		// Cancelling an order that used a red packet gives the packet back, both in the account
		// info and in the server's list of unconfirmed packets.
		assertEquals(String.valueOf(Integer.parseInt(packets) + 1), Account.info("redpacket_count"));
		assertEquals(3, new JSONObject(Phone.call("r_unconfirmedHongbao.php?user_Id=1")).getJSONArray("data").length());

		// 已取消的订单再取消：服务器答 500，页面显示原因并留下
		detail = detail(orders, 1011);
		// The server marks 1011 cancelled behind the screen's back, so the screen's cancel is
		// stale and refused.
		Phone.call("user_order_update.php?order_id=1011&type=4");
		detail.findViewById(R.id.state_change2).performClick();
		Phone.waitFor(() -> "该订单当前不能取消".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertFalse(detail.isFinishing());
	}

	@Test
	public void refundNeedsAReason() throws Exception {
		Activity orders = orders(true);
		Activity detail = detail(orders, 1004);
		// On order 1004 the second button opens ApplyRefund.
		detail.findViewById(R.id.state_change2).performClick();
		Activity refund = Phone.next(detail);
		assertTrue(refund instanceof ApplyRefund);
		// The refund screen shows the server's order amount followed by 元.
		assertTrue(Phone.texts(refund).contains(serverOrder(1004).getString("order_amount") + "元"));
		refund.findViewById(R.id.sure_refund).performClick();
		assertEquals("退款总要给个理由吧", ShadowToast.getTextOfLatestToast());
		((CheckBox) refund.findViewById(R.id.slow_check)).setChecked(true);
		// 店家已确认收货、服务器出错：加载框关闭并提示，页面留下
		Phone.call("user_order_update.php?order_id=1004&type=2");
		refund.findViewById(R.id.sure_refund).performClick();
		Phone.waitFor(() -> "该订单当前不能申请退款".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		AccountTest.fails("user_order_update", () -> refund.findViewById(R.id.sure_refund).performClick());
		assertFalse(refund.isFinishing());
		// Only after Phone.serverUp does the submit go through.
		Phone.serverUp();
		refund.findViewById(R.id.sure_refund).performClick();
		Phone.waitFor(refund::isFinishing, 10000);
		// A successful refund closes the refund, detail and order screens together.
		assertTrue(orders.isFinishing() && detail.isFinishing());
		assertEquals(3, serverOrder(1004).getInt("type"));
		// The checked slow_check box is sent as the reason "送货太慢".
		assertEquals("送货太慢", serverOrder(1004).getString("rebate_content"));
	}

	@Test
	public void gradeNeedsStars() throws Exception {
		Activity orders = orders(true);
		Activity detail = detail(orders, 1005);
		detail.findViewById(R.id.state_change1).performClick();
		Activity grade = Phone.next(detail);
		assertTrue(grade instanceof ShopGrade);
		grade.findViewById(R.id.submit_grade_btn).performClick();
		assertEquals("请给一个评分吧", ShadowToast.getTextOfLatestToast());
		((RatingBar) grade.findViewById(R.id.grade_bar)).setRating(4);
		AccountTest.fails("user_comment_insert", () -> grade.findViewById(R.id.submit_grade_btn).performClick());
		grade.findViewById(R.id.submit_grade_btn).performClick();
		Phone.waitFor(grade::isFinishing, 10000);
		// After grading, the server's comment_yn for the order reads "0".
		assertEquals("0", serverOrder(1005).getString("comment_yn"));
	}
}
