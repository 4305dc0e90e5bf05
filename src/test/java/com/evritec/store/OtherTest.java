/*
 * Drives the find tab's menu and a few side screens end to end. setUp starts and reseeds the
 * server, then opens the find screen. Each test clicks a numbered row of its list or opens a
 * screen directly. It then checks toasts, dialogs, logs and the intents the screen fires, reading
 * them through Robolectric's shadows. Waits go through Phone, so replies that arrive from worker
 * threads are seen before a check fails.
 */
package com.evritec.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evritec.store.host.Phone;
import com.evritec.store.ui.AboutUs;
import com.evritec.store.ui.FindActivity;
import com.evritec.store.ui.FindPassword;
import com.evritec.store.ui.MainActivity;
import com.evritec.store.ui.SearchActivity;
import com.evritec.store.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Cooperation, service phone, sharing the app, search history, update check, WeChat callback.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherTest {
	private Context app;
	private Activity find;

	@Before
	public void setUp() {
		Phone.serverUp();
		app = RuntimeEnvironment.getApplication();
		// Every test starts from a fresh find screen over a reseeded server, so server state from
		// one test does not carry into the next.
		find = Phone.open(new Intent(app, FindActivity.class));
	}

	/**
	 * Clicks a row of the find screen's list with no view, using the position also as the row id.
	 * The tests below use row 4 for sharing, row 6 for cooperation and row 7 for the service
	 * phone.
	 */
	private void row(int position) {
		((ListView) find.findViewById(R.id.login_listView)).performItemClick(null, position, position);
	}

	private static void assertCall(Activity from) {
		// getNextStartedActivity takes the intent off the activity's queue, so each started intent
		// can be checked only once.
		Intent call = shadowOf(from).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0000-00000000", call.getDataString());
	}

	@Test
	public void cooperationFormNeedsEveryFieldAndShowsVersion() {
		row(6);
		final Activity about = Phone.next(find);
		assertTrue(about instanceof AboutUs);
		assertTrue(Phone.texts(about).contains("当前版本：1.0"));
		about.findViewById(R.id.submit_button).performClick();
		// The toast is read straight after the click with no wait, so the empty-form check runs on
		// the main thread without a server round trip.
		assertEquals("请填写详细地址与规模", ShadowToast.getTextOfLatestToast());
		((EditText) about.findViewById(R.id.position_scale)).setText("中山区超市 200平米");
		((EditText) about.findViewById(R.id.whereabouts)).setText("大连");
		((EditText) about.findViewById(R.id.you_phone)).setText("13800000009");
		// 提交失败：加载框关闭并提示
		AccountTest.fails("Cooperation", () -> about.findViewById(R.id.submit_button).performClick());
		// After the failing attempt the same filled form is submitted again; the success toast
		// comes later than the click, so it is polled for up to 10 seconds.
		about.findViewById(R.id.submit_button).performClick();
		Phone.waitFor(() -> "提交成功，我们会尽快与您联系".equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	@Test
	public void servicePhoneFromCentreAndFindPassword() {
		row(7);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("0000-00000000", ((TextView) dialog.findViewById(R.id.dialog_phonenum)).getText().toString());
		dialog.findViewById(R.id.dialog_call).performClick();
		// Tapping call both dismisses the dialog and starts the dial intent checked next.
		assertFalse(dialog.isShowing());
		assertCall(find);

		// 没有登录：账号按钮打开登录页，再到找回密码
		find.findViewById(R.id.information_button).performClick();
		Activity login = Phone.next(find);
		login.findViewById(R.id.find_pwd).performClick();
		Activity findPassword = Phone.next(login);
		assertTrue(findPassword instanceof FindPassword);
		findPassword.findViewById(R.id.find_service_tel).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Draining the main looper lets whatever the dialog button posted run before the call
		// intent is read.
		Phone.idle();
		assertCall(findPassword);
	}

	@Test
	public void sharesTheAppWithWeChat() {
		row(4);
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(share).getMessage().toString().startsWith(app.getString(R.string.app_name)));
		ListView platforms = (ListView) shadowOf(share).getView();
		// Each platform name is followed by a comma, so contains("微信,") matches only that exact
		// entry. "微信朋友圈," holds 微信 but not 微信 followed by a comma.
		String shown = "";
		for (int i = 0; i < platforms.getAdapter().getCount(); i++) {
			shown += platforms.getAdapter().getItem(i) + ",";
		}
		assertTrue(shown, shown.contains("微信,") && shown.contains("微信朋友圈,") && !shown.contains("腾讯微博"));
		// 平台名的颜色随对话框的主题，深底上看得清
		TypedArray theme = share.getContext().obtainStyledAttributes(new int[] { android.R.attr.textColorPrimary });
		TextView first = (TextView) platforms.getAdapter().getView(0, null, platforms);
		// The first row's text must use the dialog theme's primary text colour; getColor gives its
		// default 0 if the attribute does not resolve.
		assertEquals(theme.getColor(0, 0), first.getCurrentTextColor());
	}

	@Test
	public void searchHistoryListsClearsAndGoesBack() {
		Activity search = Phone.open(new Intent(app, SearchActivity.class));
		ListView list = (ListView) search.findViewById(R.id.search_list);
		assertEquals(6, list.getAdapter().getCount());	// 5 条记录和清空按钮
		assertTrue(Phone.texts(search).contains("麻辣烫"));
		View clear = search.findViewById(R.id.clear_btn);
		clear.performClick();
		// Drained so the cleared list is redrawn before texts are collected; Phone.texts skips
		// views that are not shown, and the clear button must no longer be shown either.
		Phone.idle();
		assertFalse(Phone.texts(search).contains("麻辣烫"));
		assertFalse(clear.isShown());
		search.findViewById(R.id.return_button).performClick();
		// The return button finishes the search screen rather than starting another.
		assertTrue(search.isFinishing());
	}

	@Test
	public void homeAsksForUpdateAtStart() {
		Phone.placeDevice(Phone.LATITUDE, Phone.LONGITUDE);
		// Clearing the log first makes get(0) the first UmengUpdateAgent message written while
		// MainActivity opens, after the device location is set.
		ShadowLog.clear();
		Phone.open(new Intent(app, MainActivity.class));
		assertEquals("no update", ShadowLog.getLogsForTag("UmengUpdateAgent").get(0).msg);
	}

	@Test
	public void weChatCallbackIsDeclaredAndCloses() throws Exception {
		// getActivityInfo throws NameNotFoundException when the activity is not declared in the
		// manifest, which fails the test through its throws clause.
		app.getPackageManager().getActivityInfo(new ComponentName(app, WXEntryActivity.class), 0);
		Activity callback = Phone.open(new Intent(app, WXEntryActivity.class));
		// The callback screen finishes itself as soon as it is set up.
		assertTrue(callback.isFinishing());
	}
}
