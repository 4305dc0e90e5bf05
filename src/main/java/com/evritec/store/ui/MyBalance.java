/*
 * Shows the user's balance once per creation. onCreate binds the views and calls netWork, which
 * checks connectivity and starts MoneyThread. That thread asks the server for the balance of the
 * userId saved in the "info" preferences and stores the parsed amount in money and the status in
 * code. It then posts what 0 or 1 to moneyHandler. On the UI thread, the handler writes money into
 * balanceText or shows a failure toast. Nothing reloads the balance on resume.
 */
package com.evritec.store.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evritec.store.R;
import com.evritec.store.base.BaseActivity;
import com.evritec.store.base.Connection;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBalance extends BaseActivity {

	private Button backButton;
	private TextView balanceText;
	/**
	 * These fields are written by the worker thread; moneyHandler reads money afterwards on the UI
	 * thread.
	 */
	private String user_Id;
	private int code;
	private String money;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_balance);
		findViewById();
		// Called after findViewById, because moneyHandler writes into balanceText.
		netWork();
	}

	@Override
	protected void findViewById() {

		balanceText = (TextView) findViewById(R.id.my_balance_text);
		backButton = (Button) findViewById(R.id.balance_back);
		backButton.setOnClickListener(clickListener);
	}

	/**
	 * 自定义按钮点击事件
	 * 
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.balance_back:
				// This is the only case, so no break is needed.
				finish();
			}
		}
	};

	/**
	 * 网络连接
	 * 
	 */
	public void netWork() {
		Connection connection = new Connection();
		if (connection.isNetworkAvailable(this)) {
			Thread moneyThread = new Thread(new MoneyThread());
			moneyThread.start();
		} else {
			// Offline, no thread starts and balanceText keeps its layout default.
			Toast.makeText(this, "网络加载失败", Toast.LENGTH_SHORT).show();
		}
	}

	/*
	 * 获取用户余额
	 */
	@SuppressWarnings("deprecation")
	class MoneyThread implements Runnable {

		@SuppressWarnings("deprecation")
		@Override
		public void run() {
			SharedPreferences preferences = getSharedPreferences("info",
					Activity.MODE_PRIVATE);
			// An empty string is sent when no userId is stored.
			user_Id = preferences.getString("userId", "");
			 String serverUri =
			 "http://api1.store-server.example/port/myPoint.php?user_Id="
			 + user_Id;
			HttpGet httpRequst = new HttpGet(serverUri);
			HttpResponse httpResponse = null;
			try {
				httpResponse = new DefaultHttpClient().execute(httpRequst);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == 200) {
				try {
					String rev = EntityUtils.toString(httpResponse.getEntity(),
							"UTF-8");
					Message message = moneyHandler.obtainMessage();
					JSONObject jsonObject = new JSONObject(rev);
					// money is read from data.myMoney before code is checked, so a reply lacking
					// either key takes the JSONException path; e.g.
					// {"code":0,"data":{"myMoney":"12.50"}} sets money to "12.50" and posts what
					// 0.
					JSONObject jsonObject1 = jsonObject.getJSONObject("data");
					money = jsonObject1.getString("myMoney");
					code = jsonObject.getInt("code");
					if (code == 0) {
						message.what = 0;
						moneyHandler.sendMessage(message);
					} else {
						// A non-zero code posts 1; money may already be set, but moneyHandler
						// ignores it for what 1.
						moneyHandler.sendEmptyMessage(1);
					}

				} catch (ParseException e) {
					e.printStackTrace();
					moneyHandler.sendEmptyMessage(1);
				} catch (IOException e) {
					e.printStackTrace();
					moneyHandler.sendEmptyMessage(1);
				} catch (JSONException e) {
					e.printStackTrace();
					moneyHandler.sendEmptyMessage(1);
				}
			} else {
				moneyHandler.sendEmptyMessage(1);
			}
		}
	}

	/*
	 * 消息处理显示信息
	 */
	@SuppressLint("HandlerLeak")
	Handler moneyHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// Leaves the current text in place if money was never parsed.
				if (money != null)
					balanceText.setText(money);
			} else {
				Toast.makeText(MyBalance.this, "网络加载失败", Toast.LENGTH_SHORT).show();
			}
		}
	};
}
