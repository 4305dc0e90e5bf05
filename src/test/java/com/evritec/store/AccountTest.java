/*
 * Drives the personal centre and the account screens under Robolectric against the server started
 * by Phone.serverUp. Each test clicks real views and checks toasts, started activities and the
 * "info" preferences. Form checks toast at once; server answers are awaited with Phone.waitFor.
 * fails makes one named server call fail so that most flows also cover the network-error path
 * before succeeding. code reads the current SMS code so that tests can type both a wrong code and
 * the right one.
 */
package com.evritec.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evritec.store.host.Phone;
import com.evritec.store.ui.AboutUs;
import com.evritec.store.ui.FindActivity;
import com.evritec.store.ui.FindNewPassword;
import com.evritec.store.ui.FindPassword;
import com.evritec.store.ui.InputLoginActivity;
import com.evritec.store.ui.Integral;
import com.evritec.store.ui.ManageAddActivity;
import com.evritec.store.ui.MyAccount;
import com.evritec.store.ui.MyBalance;
import com.evritec.store.ui.ModifyNewPhone;
import com.evritec.store.ui.MyRedPackage;
import com.evritec.store.ui.OrderActivity;
import com.evritec.store.ui.RegisterActivity;
import com.evritec.store.ui.RobRedPacket;
import com.evritec.store.ui.TabHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The personal centre, logging in, registering, the forgotten password and my account.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/** The personal centre as the second tab shows it. */
	private static Activity centre() {
		// Selecting guide_find switches to the personal centre tab; idle lets the switch run
		// before Phone.tab reads the tab's activity.
		Activity tabs = Phone.open(new Intent(RuntimeEnvironment.getApplication(), TabHostActivity.class));
		tabs.findViewById(R.id.guide_find).performClick();
		Phone.idle();
		return Phone.tab(tabs);
	}

	/** Clicks the view and answers the screen it starts, opened. */
	private static Activity tap(Activity from, int id) {
		// Meant for clicks that start an activity; Phone.next returns that started screen.
		from.findViewById(id).performClick();
		return Phone.next(from);
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static String toast() {
		// Latest toast of the whole test, so a wait on it can match an older toast unless
		// ShadowToast was reset first.
		return ShadowToast.getTextOfLatestToast();
	}

	/** The server fails the call once, the user's step meets it: the progress dialog closes and the screen says so. */
	static void fails(String call, Runnable step) {
		Phone.call("fail.php?call=" + call);
		// Clears older toasts so that the wait below can only match one raised by this step.
		ShadowToast.reset();
		step.run();
		Phone.waitFor(() -> "网络加载失败".equals(toast()), 10000);
		// The latest dialog is expected to be the progress dialog this step opened, so only steps
		// that show one are passed here.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void personalCentreOpensItsScreens() {
		Phone.serverUp();
		Activity centre = centre();
		assertTrue(centre instanceof FindActivity);
		// 未登录：账号信息打开登录
		assertTrue(tap(centre, R.id.information_button) instanceof InputLoginActivity);
		// Logging in changes where information_button leads: now MyAccount instead of the login
		// screen.
		Account.login();
		assertTrue(tap(centre, R.id.information_button) instanceof MyAccount);
		Activity orders = tap(centre, R.id.wait_pay_button);
		assertTrue(orders instanceof OrderActivity);
		// The wait-to-pay shortcut opens the shared order screen with from "wait".
		assertEquals("wait", orders.getIntent().getStringExtra("from"));
		assertTrue(tap(centre, R.id.ticket) instanceof MyRedPackage);
		assertTrue(tap(centre, R.id.integral) instanceof Integral);
		ListView list = (ListView) centre.findViewById(R.id.login_listView);
		// Index i matches list position i. The null entries at positions 4 and 5 are skipped, so
		// those rows are not checked.
		Class<?>[] rows = { ManageAddActivity.class, OrderActivity.class, MyBalance.class, RobRedPacket.class,
				null, null, AboutUs.class };
		for (int i = 0; i < rows.length; i++) {
			if (rows[i] == null) {
				continue;
			}
			// Passes no view and uses the position as the id.
			list.performItemClick(null, i, i);
			assertEquals(rows[i], Phone.next(centre).getClass());
		}
	}

	@Test
	public void loginStoresUser() {
		Phone.serverUp();
		Activity centre = centre();
		final Activity login = tap(centre, R.id.information_button);
		// Validation checks the phone first, then the password, and both toast at once without a
		// request.
		login.findViewById(R.id.login_button).performClick();
		assertEquals("手机号不能为空", toast());
		type(login, R.id.input_name_text, Account.PHONE);
		login.findViewById(R.id.login_button).performClick();
		assertEquals("密码不能为空", toast());
		type(login, R.id.input_pwd_text, "654321");
		login.findViewById(R.id.login_button).performClick();
		Phone.waitFor(() -> "密码错误".equals(toast()), 10000);
		// A wrong password keeps the login screen open and stores no user.
		assertFalse(login.isFinishing());
		assertEquals("", Account.info("userId"));
		// The failure path is exercised with the same form before the right password is typed.
		fails("userLogin_port", () -> login.findViewById(R.id.login_button).performClick());
		type(login, R.id.input_pwd_text, Account.PASSWORD);
		login.findViewById(R.id.login_button).performClick();
		Phone.waitFor(() -> login.isFinishing(), 10000);
		// A successful login writes the seed user's id, name, default address and points to
		// "info".
		assertEquals("1", Account.info("userId"));
		assertEquals("小明", Account.info("username"));
		assertEquals("大连市中山区人民路23号3-2-1", Account.info("m_location_region"));
		assertEquals("3500", Account.info("integral"));
	}

	private static String code(String phone) {
		try {
			// Asks the server for the code it holds for this phone; the reply's data field is that
			// code.
			return new org.json.JSONObject(Phone.call("sms_code.php?userphone=" + phone)).getString("data");
		} catch (org.json.JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void registerWithSmsCode() {
		Phone.serverUp();
		final Activity register = tap(tap(centre(), R.id.information_button), R.id.register);
		assertTrue(register instanceof RegisterActivity);
		type(register, R.id.input_phone, "13800000009");
		register.findViewById(R.id.get_code).performClick();
		Phone.waitFor(() -> "验证码已发送,请注意查收".equals(toast()), 10000);
		type(register, R.id.set_pwd, "abc123");
		type(register, R.id.confirm_pwd, "abc123");
		((CheckBox) register.findViewById(R.id.agree)).setChecked(true);
		register.findViewById(R.id.register_button).performClick();
		// An empty code is refused at once, before any request.
		assertEquals("验证码不能为空", toast());
		String good = code("13800000009");
		// Picks a code that is sure to differ: "1111" if the real code is "0000", otherwise
		// "0000".
		type(register, R.id.input_code, good.equals("0000") ? "1111" : "0000");
		register.findViewById(R.id.register_button).performClick();
		Phone.waitFor(() -> "验证码错误".equals(toast()), 10000);
		type(register, R.id.input_code, good);
		register.findViewById(R.id.register_button).performClick();
		// Registering finishes the screen and toasts success; the new account is then proved by
		// logging in with it.
		Phone.waitFor(() -> register.isFinishing(), 10000);
		assertEquals("注册成功", toast());
		final Activity login = Account.login("13800000009", "abc123");
		Phone.waitFor(() -> login.isFinishing(), 10000);
		// phone in "info" is written by the new account's login.
		assertEquals("13800000009", Account.info("phone"));
	}

	@Test
	public void forgottenPasswordSetsNewOne() {
		Phone.serverUp();
		final Activity find = tap(tap(centre(), R.id.information_button), R.id.find_pwd);
		assertTrue(find instanceof FindPassword);
		type(find, R.id.input_find_phone, Account.PHONE);
		// The failing send is tried first, then the real send.
		fails("user_update_phone_send", () -> find.findViewById(R.id.find_code).performClick());
		find.findViewById(R.id.find_code).performClick();
		Phone.waitFor(() -> "验证码已发送,请注意查收".equals(toast()), 10000);
		String good = code(Account.PHONE);
		// 验证码错误：留在本页
		type(find, R.id.input_find_code, good.equals("0000") ? "1111" : "0000");
		// Both a failed check and a wrong code leave the user on this screen with no activity
		// started.
		fails("code", () -> find.findViewById(R.id.verify).performClick());
		find.findViewById(R.id.verify).performClick();
		Phone.waitFor(() -> "验证码错误".equals(toast()), 10000);
		assertNull(shadowOf(find).getNextStartedActivity());
		type(find, R.id.input_find_code, good);
		find.findViewById(R.id.verify).performClick();
		// The right code opens FindNewPassword, which the test reaches without waiting for a
		// toast.
		final Activity fresh = Phone.next(find);
		assertTrue(fresh instanceof FindNewPassword);
		type(fresh, R.id.input_new_pwd, "newpwd");
		// The mismatch (newpwd against newpw) is caught locally, before any request.
		type(fresh, R.id.input_new_again, "newpw");
		fresh.findViewById(R.id.find_new_pwd).performClick();
		assertEquals("两次输入密码不相同", toast());
		type(fresh, R.id.input_new_again, "newpwd");
		fresh.findViewById(R.id.find_new_pwd).performClick();
		Phone.waitFor(() -> fresh.isFinishing(), 10000);
		// After the reset the old password is refused, and the new one logs in as the same user id
		// 1.
		Account.login(Account.PHONE, Account.PASSWORD);
		Phone.waitFor(() -> "密码错误".equals(toast()), 10000);
		final Activity login = Account.login(Account.PHONE, "newpwd");
		Phone.waitFor(() -> login.isFinishing(), 10000);
		assertEquals("1", Account.info("userId"));
	}

	@Test
	public void myAccountRenamesChangesPhoneAndLogsOut() {
		Phone.serverUp();
		Account.login();
		Activity centre = centre();
		final Activity account = tap(centre, R.id.information_button);
		// The current nickname is shown as the hint, not as the text.
		assertEquals("小明", ((TextView) account.findViewById(R.id.nick_name_text)).getHint().toString());
		assertEquals(Account.PHONE, ((TextView) account.findViewById(R.id.bound_phone)).getText().toString());
		// 昵称：空的、超过七位的不收
		final Activity name = tap(account, R.id.my_account1);
		name.findViewById(R.id.name_modify).performClick();
		assertEquals("昵称不能为空", toast());
		// Eight characters, one over the limit of seven.
		type(name, R.id.name_edit, "12345678");
		name.findViewById(R.id.name_modify).performClick();
		assertEquals("昵称最多不得超过七位", toast());
		type(name, R.id.name_edit, "大明");
		fails("user_updateName", () -> name.findViewById(R.id.name_modify).performClick());
		name.findViewById(R.id.name_modify).performClick();
		// Success shows as the screen finishing together with the stored username becoming "大明".
		Phone.waitFor(() -> name.isFinishing() && "大明".equals(Account.info("username")), 10000);
		// 换绑手机：先验旧手机，再验新手机
		final Activity phone = tap(account, R.id.my_account3);
		// The old phone appears as a hint.
		assertEquals(Account.PHONE, ((TextView) phone.findViewById(R.id.hint_bound_phone)).getHint().toString());
		fails("user_update_phone_send", () -> phone.findViewById(R.id.modify_get_code).performClick());
		phone.findViewById(R.id.modify_get_code).performClick();
		Phone.waitFor(() -> "验证码已发送,请注意查收".equals(toast()), 10000);
		// 验证码错误：留在本页
		type(phone, R.id.input_code, code(Account.PHONE).equals("0000") ? "1111" : "0000");
		fails("code", () -> phone.findViewById(R.id.phone_modify).performClick());
		phone.findViewById(R.id.phone_modify).performClick();
		Phone.waitFor(() -> "验证码错误".equals(toast()), 10000);
		assertNull(shadowOf(phone).getNextStartedActivity());
		assertFalse(phone.isFinishing());
		type(phone, R.id.input_code, code(Account.PHONE));
		// The correct code starts ModifyNewPhone; the success toast is awaited after tap returns
		// it.
		final Activity fresh = tap(phone, R.id.phone_modify);
		Phone.waitFor(() -> "验证成功".equals(toast()), 10000);
		assertTrue(fresh instanceof ModifyNewPhone);
		fresh.findViewById(R.id.modify_new_code).performClick();
		assertEquals("电话号码不能为空", toast());
		type(fresh, R.id.input_new_phone, "13800000007");
		fails("user_update_phone_send", () -> fresh.findViewById(R.id.modify_new_code).performClick());
		fresh.findViewById(R.id.modify_new_code).performClick();
		Phone.waitFor(() -> "验证码已发送,请注意查收".equals(toast()), 10000);
		type(fresh, R.id.input_new_code, code("13800000007"));
		fails("code", () -> fresh.findViewById(R.id.phone_new_modify).performClick());
		fresh.findViewById(R.id.phone_new_modify).performClick();
		Phone.waitFor(() -> "验证成功".equals(toast()), 10000);
		// 退出登录
		account.findViewById(R.id.exit_login).performClick();
		// The popup holding sure_button is read from Robolectric's shadow so that its confirm
		// button can be clicked.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(R.id.sure_button).performClick();
		// Confirming finishes MyAccount and clears userId, so the centre's account button leads to
		// login again.
		assertTrue(account.isFinishing());
		assertEquals("", Account.info("userId"));
		assertTrue(tap(centre, R.id.information_button) instanceof InputLoginActivity);
	}

	@Test
	public void modifyPasswordChecks() {
		Phone.serverUp();
		Account.login();
		final Activity pwd = tap(tap(centre(), R.id.information_button), R.id.my_account2);
		// Each row holds the old password, the new one, the repeat and the expected toast. In
		// order: empty fields, then new equal to old, then a repeat mismatch, all refused before
		// any request.
		String[][] cases = { { "", "", "", "当前密码不能为空" }, { "123456", "", "", "新密码不能为空" },
				{ "123456", "654321", "", "重复新密码不能为空" }, { "123456", "123456", "123456", "新密码与原始密码不能相同" },
				{ "123456", "654321", "65432", "两次输入密码不相同" } };
		for (String[] c : cases) {
			type(pwd, R.id.oldPWD, c[0]);
			type(pwd, R.id.newPWD, c[1]);
			type(pwd, R.id.againPWD, c[2]);
			pwd.findViewById(R.id.password_modify).performClick();
			assertEquals(c[3], toast());
		}
		// 当前密码不对：服务器的话
		type(pwd, R.id.oldPWD, "111111");
		// newPWD keeps "654321" from the last row, so with the repeat matching, only the old
		// password is wrong and the answer comes from the server.
		type(pwd, R.id.againPWD, "654321");
		pwd.findViewById(R.id.password_modify).performClick();
		Phone.waitFor(() -> "原密码错误".equals(toast()), 10000);
		type(pwd, R.id.oldPWD, "123456");
		fails("user_update_pwd", () -> pwd.findViewById(R.id.password_modify).performClick());
		pwd.findViewById(R.id.password_modify).performClick();
		Phone.waitFor(() -> pwd.isFinishing(), 10000);
		assertEquals("密码修改成功", toast());
		// The password is now "654321", and this login proves it.
		final Activity login = Account.login(Account.PHONE, "654321");
		Phone.waitFor(() -> login.isFinishing(), 10000);
	}
}
