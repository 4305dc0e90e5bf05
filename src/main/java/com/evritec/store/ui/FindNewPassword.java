/*
 * Last step of password recovery: the user enters a new password twice, the phone number comes
 * from the launching intent, and the pair is sent to the server on a background thread. netWork
 * checks connectivity, shows the progress dialog and starts NewPwdThread. The thread leaves the
 * outcome in the error field and in msg.what, and handler then closes the dialog on the main
 * thread, shows the text and finishes the page on success.
 */
package com.evritec.store.ui;

import android.annotation.SuppressLint;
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

/**
 * 找回密码：设置新密码
 */
public class FindNewPassword extends BaseActivity {

	private Button backButton, sureButton;
	private EditText newText, againText;
	private CustomProgressDialog progressDialog = null;
	/**
	 * Written by the worker thread before sendMessage and read by handler afterwards; it holds
	 * either the server's message or a fixed failure text.
	 */
	private String error;
	private String phone, newPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_password_new);
		phone = getIntent().getExtras().getString("phone");
		findViewById();
	}

	@Override
	protected void findViewById() {
		backButton = (Button) findViewById(R.id.find_new_back);
		sureButton = (Button) findViewById(R.id.find_new_pwd);
		newText = (EditText) findViewById(R.id.input_new_pwd);
		againText = (EditText) findViewById(R.id.input_new_again);
		backButton.setOnClickListener(clickListener);
		sureButton.setOnClickListener(clickListener);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.find_new_back:
				FindNewPassword.this.finish();
				break;
			case R.id.find_new_pwd:
				newPwd = newText.getText().toString();
				String againPwd = againText.getText().toString();
				// Only an exactly empty string is rejected, so a value of spaces passes; the two
				// fields must also be equal.
				if (newPwd.equals("")) {
					Toast.makeText(FindNewPassword.this, "新密码不能为空", Toast.LENGTH_SHORT).show();
					break;
				}
				if (againPwd.equals("")) {
					Toast.makeText(FindNewPassword.this, "重复新密码不能为空", Toast.LENGTH_SHORT).show();
					break;
				}
				if (!newPwd.equals(againPwd)) {
					Toast.makeText(FindNewPassword.this, "两次输入密码不相同", Toast.LENGTH_SHORT).show();
					break;
				}
				netWork();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 网络连接
	 */
	public void netWork() {
		Connection connection = new Connection();
		if (connection.isNetworkAvailable(this)) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
			progressDialog.show();
			Thread thread = new Thread(new NewPwdThread());
			thread.start();
		} else {
			Toast.makeText(this, "网络加载失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 设置新密码结果
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			Toast.makeText(FindNewPassword.this, error, Toast.LENGTH_SHORT).show();
			// what 0 means the server returned code 0; any other outcome keeps the page open so
			// the user can retry.
			if (msg.what == 0) {
				finish();
			}
		}
	};

	/**
	 * 设置新密码线程
	 */
	class NewPwdThread implements Runnable {

		@Override
		public void run() {
			// Uri.encode percent-encodes the values so characters such as & cannot split the
			// query; a password a&b is sent as a%26b.
			String serverURL = "http://api.store.example/port/user_find_pwd.php?phone=" + Uri.encode(phone)
					+ "&new_pwd=" + Uri.encode(newPwd);
			HttpGet httpGet = new HttpGet(serverURL);
			HttpResponse httpResponse = null;
			try {
				httpResponse = new DefaultHttpClient().execute(httpGet);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Message msg = handler.obtainMessage();
			// Failure is the default: what stays 1 and error keeps the fixed text unless a 200
			// response parses and reports code 0.
			msg.what = 1;
			error = "网络加载失败";
			if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == 200) {
				try {
					String result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
					JSONObject obj = new JSONObject(result);
					// If the body is not JSON or has no error key, the catch leaves the fixed
					// failure text. If error is present but code is missing or non-zero, the
					// server's text is shown and the page stays open.
					error = obj.getString("error");//获取返回信息对应中文
					if (obj.getInt("code") == 0) {
						msg.what = 0;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			handler.sendMessage(msg);
		}
	}
}
