/*
 * Collects a contact phone, consignee name and full address for a new delivery address and sends
 * them to the server as an HTTP GET on a worker thread. The save click validates the three fields,
 * and netWork then shows a progress dialog and starts AddThread. The worker adds the stored userId
 * from the "info" preferences, parses the JSON reply, sets error and posts to addHandler. The
 * handler toasts that text and closes the screen only when the server's code is 0.
 */
package com.evritec.store.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evritec.store.R;
import com.evritec.store.base.BaseActivity;
import com.evritec.store.base.Connection;
import com.evritec.store.custom.CustomProgressDialog;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AddAddActivity extends BaseActivity {
	private CustomProgressDialog progressDialog = null;
	/**
	 * Written by the worker before each message is posted and read by addHandler as the toast
	 * text.
	 */
	private String error;
	private EditText phoneText, nameText, fullText;
	private Button backButton, saveButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_address);
		findViewById();
	}
	
	/**
	 * Looks up the form views and attaches one shared listener to both buttons; onCreate calls it
	 * right after setContentView so the ids resolve.
	 */
	protected void findViewById() {
		backButton = (Button) findViewById(R.id.save_back_btn);
		saveButton = (Button) findViewById(R.id.save_button);
		phoneText = (EditText) findViewById(R.id.cell_phone_text);
		nameText = (EditText) findViewById(R.id.consignee_text);
		fullText = (EditText) findViewById(R.id.full_address_text);
		
		backButton.setOnClickListener(clickListener);
		saveButton.setOnClickListener(clickListener);
	}
	
	/**
	 * Validation order is phone, name, address; the first blank field (after trim) gets its own
	 * prompt and the request is not sent.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.save_back_btn:
				finish();
				break;
			case R.id.save_button:
				String phoneStr = phoneText.getText().toString();
				String nameStr = nameText.getText().toString();
				String fullStr = fullText.getText().toString();
				if(phoneStr.trim().equals("")) {
					Toast.makeText(AddAddActivity.this, "联系人电话不能为空", Toast.LENGTH_SHORT).show();
				} else if(nameStr.trim().equals("")) {
					Toast.makeText(AddAddActivity.this, "收货人姓名不能为空", Toast.LENGTH_SHORT).show();
				} else if (fullStr.trim().equals("")) {
					Toast.makeText(AddAddActivity.this, "详细地址不能为空", Toast.LENGTH_SHORT).show();
				} else {
					netWork();
				}
				break;
			}
		}
	};
	
	/**
	 * Without a reported network connection no dialog or thread is started, and only a failure
	 * toast appears.
	 */
	public void netWork() {
		Connection conn = new Connection();
		if(conn.isNetworkAvailable(this)){
			progressDialog = CustomProgressDialog.createDialog(this);
	        progressDialog.setMessage("正在加载中...");
	        progressDialog.show();
			Thread addThread = new Thread(new AddThread());
			addThread.start();
			
		} else {
			Toast.makeText(AddAddActivity.this, "网络加载失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * what=0 toasts the server's message and finishes the activity; any other value toasts and
	 * keeps the form open so the user can retry. The dialog is dismissed in both cases.
	 */
	Handler addHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if(msg.what == 0) {
				Toast.makeText(AddAddActivity.this, error, Toast.LENGTH_SHORT).show();
				AddAddActivity.this.finish();
			} else {
				Toast.makeText(AddAddActivity.this, error, Toast.LENGTH_SHORT).show();
			}
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	};
	
	class AddThread implements Runnable {

		@Override
		public void run() {
			// userId defaults to "" when the preference is absent, so member_Id is then sent
			// empty.
			SharedPreferences sp = getSharedPreferences("info",
					Context.MODE_PRIVATE);
			String userId = sp.getString("userId", ""); 
			String userPhone = phoneText.getText().toString();
			String userName = nameText.getText().toString();
			String location = fullText.getText().toString();
			// The three form values are Uri-encoded; member_Id is appended exactly as stored.
			String str = "http://api1.store.example/port/user_addLocation.php?user_phone=" + Uri.encode(userPhone)
					+ "&user_name=" + Uri.encode(userName) + "&detail_region=" + Uri.encode(location)
					+ "&member_Id=" + userId;
			HttpGet httpget = new HttpGet(str);
			HttpResponse httpResponse = null;
			try {
				httpResponse = new DefaultHttpClient().execute(httpget);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A null response means execute threw, so the generic failure is reported and the
			// status line is never touched.
			if (httpResponse == null) {
				error = "网络加载失败";
				addHandler.sendEmptyMessage(1);
				return;
			}
			//取得返回码
			int state = httpResponse.getStatusLine().getStatusCode();
			if (state == 200) {
				//服务器响应成功，取得服务器返回的数据
				try {
					String strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
					Message msg = addHandler.obtainMessage();
					JSONObject jsonObject = new JSONObject(strResult);
					// A missing "error" or "code" key throws JSONException and ends in the generic
					// failure message with what=1.
					error = jsonObject.getString("error");
					int code = jsonObject.getInt("code");
					// Only code 0 counts as success; e.g. {"code":1,"error":...} shows the
					// server's text but leaves the screen open.
					if(code == 0) {
						msg.what = 0;
						addHandler.sendMessage(msg);
					} else {
						msg.what = 1;
						addHandler.sendMessage(msg);
					}
				} catch (ParseException e) {
					e.printStackTrace();
					error = "网络加载失败";
					addHandler.sendEmptyMessage(1);
				} catch (IOException e) {
					e.printStackTrace();
					error = "网络加载失败";
					addHandler.sendEmptyMessage(1);
				} catch (JSONException e) {
					e.printStackTrace();
					error = "网络加载失败";
					addHandler.sendEmptyMessage(1);
				}
			} else {
				error = "网络加载失败";
				addHandler.sendEmptyMessage(1);
			}	
		}
	}
}
