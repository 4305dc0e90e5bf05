/*
 * Drives the address screens reached from the personal centre through Robolectric against the test
 * server, and checks each UI step against what the server then holds. manage() opens the list the
 * way FindActivity's first row does. rows() and back() wait for a given row count, and row() opens
 * the screen for one row. held() reads the server's copy of the list. Each test calls
 * Phone.serverUp and Account.login before manage(). Within a test the steps build on each other,
 * since the server's list goes from 2 to 3 and back to 2 addresses.
 */
package com.evritec.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.evritec.store.host.Phone;
import com.evritec.store.ui.AddAddActivity;
import com.evritec.store.ui.FindActivity;
import com.evritec.store.ui.ManageAddActivity;
import com.evritec.store.ui.SignAddActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The addresses, from the personal centre (ShopTest picks one for SureOrder).
 */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

	/** The address list as the personal centre's first row opens it. */
	private static ActivityController<ManageAddActivity> manage() {
		// The personal centre is opened first so that the list starts from the exact intent
		// FindActivity builds for its first row, not from one the test makes up.
		Activity centre = Phone.open(new Intent(RuntimeEnvironment.getApplication(), FindActivity.class));
		((ListView) centre.findViewById(R.id.login_listView)).performItemClick(null, 0, 0);
		// The intent FindActivity started is taken from its shadow, and setup() then runs create,
		// start and resume on ManageAddActivity with it.
		Intent intent = shadowOf(centre).getNextStartedActivity();
		return Robolectric.buildActivity(ManageAddActivity.class, intent).setup();
	}

	/** Waits until the list shows that many addresses. */
	private static ListView rows(Activity manage, final int count) {
		final ListView list = (ListView) manage.findViewById(R.id.address_manage_list);
		// The condition reads the adapter again on every check, because a load sets a new adapter
		// on the list instead of filling the old one.
		Phone.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count, 10000);
		return list;
	}

	/** The user's addresses as the server holds them. */
	private static JSONArray held() throws Exception {
		// The reply's data.list follows the row order, so after an add the tests find the new
		// address at index 2.
		return new JSONObject(Phone.call("user_location_select.php?member_Id=1")).getJSONObject("data")
				.getJSONArray("list");
	}

	/** Whether the row shows the default mark. */
	private static boolean marked(ListView list, int row) {
		// Passing a null convertView builds a fresh row, so the check does not depend on which
		// rows the ListView has laid out.
		View view = list.getAdapter().getView(row, null, list);
		return view.findViewById(R.id.default_add).getVisibility() == View.VISIBLE;
	}

	private static Activity row(Activity manage, ListView list, int row) {
		// The position is passed as both position and id; Phone.next then answers the screen this
		// click started.
		list.performItemClick(null, row, row);
		return Phone.next(manage);
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** The user comes back to the list: it reloads and sets the answer's adapter. */
	private static ListView back(ActivityController<ManageAddActivity> controller, int count) {
		final ListView list = (ListView) controller.get().findViewById(R.id.address_manage_list);
		// Pausing and resuming the controller mimics the user returning from the child screen,
		// which makes the list reload.
		controller.pause().stop().restart().start().resume();
		// 重新加载时列表不用已清空的数据：没有适配器，或它的行数与列表相同
		assertTrue(list.getAdapter() == null || list.getAdapter().getCount() == list.getCount());
		Phone.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count, 10000);
		return list;
	}

	@Test
	public void addEditDeleteAddresses() throws Exception {
		Phone.serverUp();
		Account.login();
		// The list is opened once inside AccountTest.fails for the user_location_select call, then
		// opened again for real.
		AccountTest.fails("user_location_select", () -> manage());
		ActivityController<ManageAddActivity> controller = manage();
		ManageAddActivity manage = controller.get();
		// The server starts with two addresses for this user.
		ListView list = rows(manage, 2);
		assertTrue(Phone.texts(manage).contains("王阿姨"));
		// 新增：空的栏目不收
		final Activity add = Phone.next(clicked(manage, R.id.add_ads_button));
		assertTrue(add instanceof AddAddActivity);
		// Each save is tried with only the earlier fields filled. It expects the toast for the
		// first empty field, then fills that field, so the order phone, name, address must match
		// the screen's own checks.
		String[][] steps = { { "联系人电话不能为空", "13800000022" }, { "收货人姓名不能为空", "李四" },
				{ "详细地址不能为空", "大连市沙河口区西安路1号" } };
		int[] fields = { R.id.cell_phone_text, R.id.consignee_text, R.id.full_address_text };
		for (int i = 0; i < steps.length; i++) {
			add.findViewById(R.id.save_button).performClick();
			assertEquals(steps[i][0], ShadowToast.getTextOfLatestToast());
			type(add, fields[i], steps[i][1]);
		}
		// The complete save is first tried inside AccountTest.fails for user_addLocation, and only
		// the click on the next line is expected to close the screen.
		AccountTest.fails("user_addLocation", () -> add.findViewById(R.id.save_button).performClick());
		add.findViewById(R.id.save_button).performClick();
		Phone.waitFor(() -> add.isFinishing(), 10000);
		list = back(controller, 3);
		assertEquals("李四", held().getJSONObject(2).getString("user_name"));
		// 修改
		final Activity sign = row(manage, list, 2);
		assertTrue(sign instanceof SignAddActivity);
		assertEquals("李四", ((EditText) sign.findViewById(R.id.enter_name_text)).getText().toString());
		// A single space is typed, so the empty-name toast shows that blank text is refused too.
		type(sign, R.id.enter_name_text, " ");
		sign.findViewById(R.id.modify_btn).performClick();
		assertEquals("收货人不能为空", ShadowToast.getTextOfLatestToast());
		type(sign, R.id.enter_name_text, "李四光");
		AccountTest.fails("user_location_update", () -> sign.findViewById(R.id.modify_btn).performClick());
		sign.findViewById(R.id.modify_btn).performClick();
		Phone.waitFor(() -> sign.isFinishing(), 10000);
		list = back(controller, 3);
		assertTrue(Phone.texts(manage).contains("李四光"));
		// 删除
		final Activity gone = row(manage, list, 2);
		AccountTest.fails("user_location_delete", () -> gone.findViewById(R.id.delete_btn).performClick());
		gone.findViewById(R.id.delete_btn).performClick();
		Phone.waitFor(() -> gone.isFinishing(), 10000);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// Deleting the added row brings the list back to its starting two rows.
		back(controller, 2);
		assertEquals(2, held().length());
	}

	/**
	 * Returns the screen itself so the click can be chained into Phone.next.
	 */
	private static Activity clicked(Activity screen, int id) {
		screen.findViewById(id).performClick();
		return screen;
	}

	@Test
	public void defaultMarkFollowsTheDefault() throws Exception {
		Phone.serverUp();
		Account.login();
		ActivityController<ManageAddActivity> controller = manage();
		ManageAddActivity manage = controller.get();
		ListView list = rows(manage, 2);
		// Row 0 is the server's default address, so only it carries the mark before any change.
		assertTrue(marked(list, 0));
		assertTrue(!marked(list, 1));
		// 默认地址没有"设为默认"
		Activity home = row(manage, list, 0);
		// The default address's own screen hides the button that would make it default.
		assertEquals(View.GONE, home.findViewById(R.id.default_btn).getVisibility());
		final Activity other = row(manage, list, 1);
		assertEquals(View.VISIBLE, other.findViewById(R.id.default_btn).getVisibility());
		AccountTest.fails("user_location_defaultUpdate", () -> other.findViewById(R.id.default_btn).performClick());
		other.findViewById(R.id.default_btn).performClick();
		Phone.waitFor(() -> other.isFinishing(), 10000);
		list = back(controller, 2);
		assertTrue(!marked(list, 0));
		assertTrue(marked(list, 1));
		// After the change, the server gives the second address status "2", the value the list
		// reads as the default.
		assertEquals("2", held().getJSONObject(1).getString("status"));
	}
}
