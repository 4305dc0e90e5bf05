package com.evritec.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evritec.store.host.Phone;
import com.evritec.store.ui.AboutUs;
import com.evritec.store.ui.FindActivity;
import com.evritec.store.ui.InputLoginActivity;
import com.evritec.store.ui.Integral;
import com.evritec.store.ui.ManageAddActivity;
import com.evritec.store.ui.MyAccount;
import com.evritec.store.ui.MyBalance;
import com.evritec.store.ui.MyRedPackage;
import com.evritec.store.ui.OrderActivity;
import com.evritec.store.ui.RobRedPacket;
import com.evritec.store.ui.TabHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 15 to 19: the personal centre, logging in, registering, the forgotten password and my account.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/** The personal centre as the second tab shows it. */
	private static Activity centre() {
		Activity tabs = Phone.open(new Intent(RuntimeEnvironment.getApplication(), TabHostActivity.class));
		tabs.findViewById(R.id.guide_find).performClick();
		Phone.idle();
		return Phone.tab(tabs);
	}

	/** Clicks the view and answers the screen it starts, opened. */
	private static Activity tap(Activity from, int id) {
		from.findViewById(id).performClick();
		return Phone.next(from);
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void personalCentreOpensItsScreens() {
		Phone.serverUp();
		Activity centre = centre();
		assertTrue(centre instanceof FindActivity);
		// 未登录：账号信息打开登录
		assertTrue(tap(centre, R.id.information_button) instanceof InputLoginActivity);
		Account.login();
		assertTrue(tap(centre, R.id.information_button) instanceof MyAccount);
		Activity orders = tap(centre, R.id.wait_pay_button);
		assertTrue(orders instanceof OrderActivity);
		assertEquals("wait", orders.getIntent().getStringExtra("from"));
		assertTrue(tap(centre, R.id.ticket) instanceof MyRedPackage);
		assertTrue(tap(centre, R.id.integral) instanceof Integral);
		ListView list = (ListView) centre.findViewById(R.id.login_listView);
		Class<?>[] rows = { ManageAddActivity.class, OrderActivity.class, MyBalance.class, RobRedPacket.class,
				null, null, AboutUs.class };
		for (int i = 0; i < rows.length; i++) {
			if (rows[i] == null) {
				continue;
			}
			list.performItemClick(null, i, i);
			Activity row = Phone.next(centre);
			Phone.show(row);
			assertEquals(rows[i], row.getClass());
		}
		// 分享APP
		list.performItemClick(null, 4, 4);
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share.isShowing());
		share.dismiss();
		// 客服电话
		list.performItemClick(null, 7, 7);
		Dialog phone = ShadowDialog.getLatestDialog();
		assertEquals("0000-00000000", ((TextView) phone.findViewById(R.id.dialog_phonenum)).getText().toString());
		phone.findViewById(R.id.dialog_call).performClick();
		Intent call = shadowOf(centre).getNextStartedActivity();
		assertEquals("tel:0000-00000000", call.getData().toString());
	}

	@Test
	public void loginStoresUser() {
		Phone.serverUp();
		Activity centre = centre();
		final Activity login = tap(centre, R.id.information_button);
		login.findViewById(R.id.login_button).performClick();
		assertEquals("手机号不能为空", toast());
		type(login, R.id.input_name_text, Account.PHONE);
		login.findViewById(R.id.login_button).performClick();
		assertEquals("密码不能为空", toast());
		type(login, R.id.input_pwd_text, "654321");
		login.findViewById(R.id.login_button).performClick();
		Phone.waitFor(() -> "密码错误".equals(toast()), 10000);
		assertFalse(login.isFinishing());
		assertEquals("", Account.info("userId"));
		type(login, R.id.input_pwd_text, Account.PASSWORD);
		login.findViewById(R.id.login_button).performClick();
		Phone.waitFor(() -> login.isFinishing(), 10000);
		assertEquals("1", Account.info("userId"));
		assertEquals("小明", Account.info("username"));
		assertEquals("大连市中山区人民路23号3-2-1", Account.info("m_location_region"));
		assertEquals("3500", Account.info("integral"));
	}
}
