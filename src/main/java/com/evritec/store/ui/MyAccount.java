/*
 * Account screen that shows the nickname and bound phone stored in the "info" preferences. Each
 * button leads to the name, password or phone change screen, or to a logout confirmation popup.
 * The values are read in onResume, so they are refreshed each time the screen returns to the
 * front. Confirming logout clears every key in "info" and closes the screen.
 */
package com.evritec.store.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evritec.store.R;
import com.evritec.store.base.BaseActivity;
import com.evritec.store.view.MyAccountPop;

public class MyAccount extends BaseActivity{
	
	private Button button1,button2,button3,backButton,exitButton;
	private TextView nickText,boundText;
	/**
	 * Created fresh on each logout click and dismissed by itemsOnClick.
	 */
	MyAccountPop accountPop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_account);
		findViewById();
	}
	@Override
	protected void findViewById() {
		
		button1 = (Button) findViewById(R.id.my_account1);
		button2 = (Button) findViewById(R.id.my_account2);
		button3 = (Button) findViewById(R.id.my_account3);
		backButton = (Button) findViewById(R.id.my_account_back);
		exitButton = (Button) findViewById(R.id.exit_login);
		nickText = (TextView) findViewById(R.id.nick_name_text);
		boundText = (TextView) findViewById(R.id.bound_phone);
		button1.setOnClickListener(new MyAccountClick());
		button2.setOnClickListener(new MyAccountClick());
		button3.setOnClickListener(new MyAccountClick());
		backButton.setOnClickListener(new MyAccountClick());
		exitButton.setOnClickListener(new MyAccountClick());
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		SharedPreferences sharedPreferences = getSharedPreferences("info",MODE_PRIVATE);
		String userName = sharedPreferences.getString("username", "");
		String phone = sharedPreferences.getString("phone", "");
		// The nickname is set as a hint; the phone is set as text because the phone-change button
		// forwards that text.
		nickText.setHint(userName);
		boundText.setText(phone);
	}
	
	/*
	 * 添加退出登陆按钮监听事件
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			// The popup is dismissed for any button, but only sure_button clears the preferences.
			accountPop.dismiss();
			switch (v.getId()) {
			case R.id.sure_button:
				// 销毁登陆用户信息
				SharedPreferences mySharedPreferences = getSharedPreferences(
						"info", Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = mySharedPreferences.edit();
				// clear() removes every key in "info", and commit() writes synchronously before
				// the screen finishes.
				editor.clear().commit();
				finish();
				break;
			default:
				break;
			}

		}
	};
	
	private class MyAccountClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// The intent is only used in the my_account3 branch, the one case that needs an extra.
			Intent intent = new Intent();
			switch(v.getId()){
			
			case R.id.my_account_back:
				finish();
				break;
			case R.id.my_account1:
				openActivity(ModifyName.class);
				break;
			case R.id.my_account2:
				openActivity(ModifyPWD.class);
				break;
			case R.id.my_account3:
				intent.setClass(MyAccount.this, ModifyPhone.class);
				// Passes the displayed number as the "phone" extra, which ModifyPhone reads in
				// onCreate.
				intent.putExtra("phone", boundText.getText().toString());
				startActivity(intent);
				break;
			case R.id.exit_login:
				accountPop = new MyAccountPop(MyAccount.this, itemsOnClick);
				// 显示窗口
				accountPop.showAtLocation(
						MyAccount.this.findViewById(R.id.myaccount),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
				break;
			}
		}
	}
}
