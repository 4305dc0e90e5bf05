/*
 * Personal-centre page with a row of four shortcut buttons and a list whose item position selects
 * what to open, from the address and order pages to sharing the app and calling customer service.
 * Button clicks go through one OnClick class that switches on view id, while list clicks switch on
 * position. The share panel and the call dialog are built again each time they are chosen.
 */
package com.evritec.store.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evritec.store.R;
import com.evritec.store.adapter.PersonalAdapter;
import com.evritec.store.base.BaseActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;

public class FindActivity extends BaseActivity {

	private Button button1;
	private Button button2;
	private Button button3;
	private Button button4;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_list_login);
		findViewById();
	}

	@Override
	protected void findViewById() {
		listView = (ListView) findViewById(R.id.login_listView);
		button1 = (Button) findViewById(R.id.wait_pay_button); // 定义第一个按钮
		button2 = (Button) findViewById(R.id.ticket);
		button3 = (Button) findViewById(R.id.integral);
		button4 = (Button) findViewById(R.id.information_button);
		button1.setOnClickListener(new OnClick());
		button2.setOnClickListener(new OnClick());
		button3.setOnClickListener(new OnClick());
		button4.setOnClickListener(new OnClick());
		View v = findViewById(R.id.login_radioGroup);
		// Alpha 100 of 255 leaves the bar background about 39% opaque.
		v.getBackground().setAlpha(100);
		// The position switch in the click handler depends on the order of rows in this adapter.
		PersonalAdapter personalAdapter = new PersonalAdapter(getApplicationContext());
		listView.setAdapter(personalAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				// Position 5, and any position past 7, falls to default and opens nothing.
				// OrderActivity is opened with from=all here and with from=wait by the wait-pay
				// button.
				switch (position) {
				case 0:
					intent.setClass(FindActivity.this, ManageAddActivity.class); // 我的地址
					intent.putExtra("type", "FindActivity");
					startActivity(intent);
					break;
				case 1:
					intent.setClass(FindActivity.this, OrderActivity.class); // 我的订单
					intent.putExtra("from", "all");
					startActivity(intent);
					break;
				case 2:
					openActivity(MyBalance.class); // 我的余额
					break;
				case 3:
					openActivity(RobRedPacket.class); // 抢红包
					break;
				case 4:
					share(); // 分享APP
					break;
				case 6:
					openActivity(AboutUs.class); // 商业合作
					break;
				case 7:
					servicePhone(); // 客服电话
					break;
				default:
					break;
				}
			}
		});

	}

	/**
	 * One listener class serves all four buttons; each button gets its own instance, which holds
	 * no state.
	 */
	private class OnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.wait_pay_button:
				Intent intent = new Intent(FindActivity.this, OrderActivity.class); // 等待付款
				intent.putExtra("from", "wait");
				startActivity(intent);
				break;
			case R.id.ticket:
				openActivity(MyRedPackage.class); // 我的红包
				break;
			case R.id.integral:
				openActivity(Integral.class); // 我的积分
				break;
			case R.id.information_button:
				SharedPreferences sharedPreferences = getSharedPreferences("info", MODE_PRIVATE);
				// A missing or empty userId counts as logged out, because the default "" has
				// length 0, so the user is sent to login.
				if (sharedPreferences.getString("userId", "").length() == 0) {
					openActivity(InputLoginActivity.class); // 未登录，去登录
				} else {
					openActivity(MyAccount.class); // 账号信息
				}
				break;
			}
		}

	}

	// 分享APP
	private void share() {
		// The controller is fetched by descriptor on each share and set up again before openShare.
		UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		// 设置分享内容
		mController.setShareContent(getString(R.string.app_name) + "：附近的商店送货上门，快来下载吧！");
		// 设置分享图片, 参数2为图片的url地址
		mController.setShareMedia(new UMImage(FindActivity.this, "http://www.umeng.com/images/pic/banner_module_social.png"));
		// These two platforms are left out of the panel that openShare shows.
		mController.getConfig().removePlatform(SHARE_MEDIA.QQ, SHARE_MEDIA.TENCENT);
		mController.openShare(FindActivity.this, false);
	}

	// 客服电话
	private void servicePhone() {
		// A new dialog is built on each tap and is dismissed by either button.
		final Dialog dialog = new Dialog(FindActivity.this, R.style.CustomDialog);
		dialog.setContentView(R.layout.service_phone_dialog);
		TextView phoneText = (TextView) dialog.findViewById(R.id.dialog_phonenum);
		Button callButton = (Button) dialog.findViewById(R.id.dialog_call);
		Button cancelButton = (Button) dialog.findViewById(R.id.dialog_cancel);
		phoneText.setText("0000-00000000");
		callButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// ACTION_CALL dials at once without the dialer step and needs the CALL_PHONE
				// permission; this number must match the one shown in phoneText.
				Intent intent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + "0000-00000000"));
				startActivity(intent);
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
