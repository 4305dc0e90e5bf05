/*
 * Checks the signed-in wallet screens reached from the find tab. setUp reseeds the server, logs in
 * and opens the find screen. Each test then follows one entry into the balance, red packet or
 * points screens. Several results are checked against the server or account data as well as on
 * screen, so a screen that only looks right would still fail.
 */
package com.evritec.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.evritec.store.host.Phone;
import com.evritec.store.ui.FindActivity;
import com.evritec.store.ui.IntegralRule;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Balance, red packets and their share, points and their rules.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
	private Activity find;

	@Before
	public void setUp() {
		Phone.serverUp();
		// The login comes before the find screen opens, so that screen is built signed in.
		Account.login();
		find = Phone.open(new Intent(RuntimeEnvironment.getApplication(), FindActivity.class));
	}

	@Test
	public void showsBalance() {
		((ListView) find.findViewById(R.id.login_listView)).performItemClick(null, 2, 2);
		final Activity balance = Phone.next(find);
		// The balance text appears only after the screen opens, so visible texts are polled for up
		// to 10 seconds.
		Phone.waitFor(() -> Phone.texts(balance).contains("88.5"), 10000);
	}

	@Test
	public void listsRedPacketsAndShares() {
		find.findViewById(R.id.ticket).performClick();
		Activity packets = Phone.next(find);
		final ListView list = (ListView) packets.findViewById(R.id.my_package_list);
		Phone.waitFor(() -> list.getAdapter() != null, 10000);
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(Phone.texts(packets).contains("周末红包"));
		// getChildAt needs the packet rows laid out as children; the first packet's share button
		// opens the platform chooser.
		list.getChildAt(0).findViewById(R.id.share_app).performClick();
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(share.isShowing());
		ListView platforms = (ListView) shadowOf(share).getView();
		String shown = "";
		for (int i = 0; i < platforms.getAdapter().getCount(); i++) {
			shown += platforms.getAdapter().getItem(i) + ",";
		}
		// The trailing commas make each contains check match a whole entry; here a QQ entry must
		// be missing.
		assertTrue(shown, shown.contains("微信,") && shown.contains("微信朋友圈,") && !shown.contains("QQ,"));

		// 加载失败：加载框关闭并提示
		AccountTest.fails("r_unconfirmedHongbao", () -> {
			find.findViewById(R.id.ticket).performClick();
			Phone.next(find);
		});
	}

	@Test
	public void exchangesPointsWhenEnough() throws Exception {
		// 积分加载失败、兑换失败：加载框关闭并提示
		AccountTest.fails("myPoint", () -> {
			find.findViewById(R.id.integral).performClick();
			Phone.next(find);
		});

		find.findViewById(R.id.integral).performClick();
		final Activity points = Phone.next(find);
		final TextView usable = (TextView) points.findViewById(R.id.usable_integral);
		// The reseeded server gives 3500 usable points before any exchange.
		Phone.waitFor(() -> "3500".equals(usable.getText().toString()), 10000);
		// 积分不足：不兑换
		points.findViewById(R.id.hundred_button).performClick();
		points.findViewById(R.id.sure_exchange).performClick();
		// The hundred option needs more than 3500 points, so the toast comes at once and the
		// server still reports 3500.
		assertEquals("您的积分不足", ShadowToast.getTextOfLatestToast());
		assertEquals(3500, new JSONObject(Phone.call("myPoint.php?user_Id=1")).getJSONObject("data").getInt("point"));

		// Read before exchanging, so the count can be shown to grow by exactly one.
		String packets = Account.info("redpacket_count");
		points.findViewById(R.id.ten_button).performClick();
		AccountTest.fails("user_jifen_duihuan", () -> {
			points.findViewById(R.id.sure_exchange).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		});
		// A failed exchange leaves the points screen open.
		assertFalse(points.isFinishing());
		points.findViewById(R.id.sure_exchange).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.waitFor(points::isFinishing, 10000);
		// The ten option costs 1000 points: 3500 − 1000 = 2500. This matches the rule text of 1000
		// points per 10-yuan packet. It also adds one packet, taking the server's unconfirmed list
		// from 2 to 3.
		assertEquals("2500", Account.info("integral"));
		assertEquals(String.valueOf(Integer.parseInt(packets) + 1), Account.info("redpacket_count"));
		assertEquals(3, new JSONObject(Phone.call("r_unconfirmedHongbao.php?user_Id=1")).getJSONArray("data").length());
	}

	@Test
	public void listsPointRules() {
		find.findViewById(R.id.integral).performClick();
		Activity points = Phone.next(find);
		points.findViewById(R.id.rule_button).performClick();
		Activity rules = Phone.next(points);
		assertTrue(rules instanceof IntegralRule);
		// Four rules are listed, and closing them returns to a points screen that is still open.
		assertEquals(4, ((ListView) rules.findViewById(R.id.rule_list)).getAdapter().getCount());
		assertTrue(Phone.texts(rules).contains("1000积分可兑换10元红包。"));
		rules.findViewById(R.id.rule_back).performClick();
		assertTrue(rules.isFinishing());
		assertFalse(points.isFinishing());
	}
}
