package com.evritec.store.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.evritec.store.R;
import com.evritec.store.adapter.PersonalAdapter;
import com.evritec.store.base.BaseActivity;

public class LoginActivity extends BaseActivity {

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
		v.getBackground().setAlpha(100);
		PersonalAdapter personalAdapter = new PersonalAdapter(getApplicationContext());
		listView.setAdapter(personalAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				switch (position) {
				case 0:
					openActivity(ManageAddActivity.class); // 我的地址
					break;
				case 1:
					openActivity(OrderActivity.class); // 我的订单
					break;
				default:
					break;
				}
			}
		});

	}

	private class OnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.wait_pay_button:
				Toast.makeText(LoginActivity.this, "第一个", 0).show();
				break;
			case R.id.ticket:
				Toast.makeText(LoginActivity.this, "第二个", 0).show();
				break;
			case R.id.integral:
				Toast.makeText(LoginActivity.this, "第三个", 0).show();
				break;
			case R.id.information_button:
				openActivity(MyAccount.class); // 账号信息
				break;
			}
		}

	}
}
