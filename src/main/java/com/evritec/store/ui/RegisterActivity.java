/*
 * Registration page with two server calls that share one path: requesting a verification code and
 * submitting the registration. Each click fills the phone, code and pwd fields. netWork then
 * checks connectivity, shows the progress dialog and runs CodeThread or RegisterThread. Both
 * threads call request, which stores the outcome in error and msg.what and posts it to codeHandler
 * or registerHandler on the main thread. Those handlers close the dialog and show the result, and
 * a successful registration finishes the page.
 */
package com.evritec.store.ui;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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
 * 注册页面
 */
public class RegisterActivity extends BaseActivity {

	private Button backButton, codeButton, registerButton;
	private EditText phoneText, codeText, pwdText, confirmText;
	private CheckBox agreeBox;
	private CustomProgressDialog progressDialog = null;
	private String error;
	/**
	 * Set on the click and read by the worker thread started after it, so each request sends the
	 * values from that click.
	 */
	private String phone, code, pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		findViewById();
	}

	@Override
	protected void findViewById() {
		backButton = (Button) findViewById(R.id.return_button);
		codeButton = (Button) findViewById(R.id.get_code);
		registerButton = (Button) findViewById(R.id.register_button);
		phoneText = (EditText) findViewById(R.id.input_phone);
		codeText = (EditText) findViewById(R.id.input_code);
		pwdText = (EditText) findViewById(R.id.set_pwd);
		confirmText = (EditText) findViewById(R.id.confirm_pwd);
		agreeBox = (CheckBox) findViewById(R.id.agree);
		backButton.setOnClickListener(clickListener);
		codeButton.setOnClickListener(clickListener);
		registerButton.setOnClickListener(clickListener);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.return_button:
				RegisterActivity.this.finish();
				break;
			case R.id.get_code:
				phone = phoneText.getText().toString();
				// A number of only spaces is rejected, but the number is sent as typed, with any
				// surrounding spaces encoded as %20.
				if (phone.trim().equals("")) {
					Toast.makeText(RegisterActivity.this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
				} else {
					netWork(new CodeThread());
				}
				break;
			case R.id.register_button:
				phone = phoneText.getText().toString();
				code = codeText.getText().toString();
				pwd = pwdText.getText().toString();
				String again = confirmText.getText().toString();
				// Checks run in this order and stop at the first failure, so only one message
				// shows per tap; the agreement box is checked last.
				if (phone.trim().equals("")) {
					Toast.makeText(RegisterActivity.this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
					break;
				}
				if (code.trim().equals("")) {
					Toast.makeText(RegisterActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
					break;
				}
				if (pwd.equals("")) {
					Toast.makeText(RegisterActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
					break;
				}
				if (again.equals("")) {
					Toast.makeText(RegisterActivity.this, "确认密码不能为空", Toast.LENGTH_SHORT).show();
					break;
				}
				if (!pwd.equals(again)) {
					Toast.makeText(RegisterActivity.this, "两次输入密码不相同", Toast.LENGTH_SHORT).show();
					break;
				}
				if (!agreeBox.isChecked()) {
					Toast.makeText(RegisterActivity.this, "请先阅读并同意用户协议", Toast.LENGTH_SHORT).show();
					break;
				}
				netWork(new RegisterThread());
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 网络连接
	 */
	public void netWork(Runnable runnable) {
		Connection connection = new Connection();
		if (connection.isNetworkAvailable(this)) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
			progressDialog.show();
			Thread thread = new Thread(runnable);
			thread.start();
		} else {
			Toast.makeText(this, "网络加载失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 请求验证码结果
	 */
	@SuppressLint("HandlerLeak")
	Handler codeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Success shows a fixed sent message; on failure, error holds the server's text or the
			// fixed network failure text.
			if (msg.what == 0) {
				DisPlay("验证码已发送,请注意查收");
			} else {
				DisPlay(error);
			}
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	};

	/**
	 * 注册结果
	 */
	@SuppressLint("HandlerLeak")
	Handler registerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// Unlike the code handler, this one shows the server's text on success as well.
			Toast.makeText(RegisterActivity.this, error, Toast.LENGTH_SHORT).show();
			if (msg.what == 0) {
				// 注册成功，返回登录页面
				finish();
			}
		}
	};

	/**
	 * 联网请求，结果交给handler
	 */
	private void request(String serverURL, Handler handler) {
		// Runs on the worker thread and blocks until the response arrives or the call fails; any
		// exception leaves httpResponse null, which counts as failure.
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
		// Failure is assumed until a 200 response parses with code 0; if parsing stops after error
		// is read, the server's text is kept while what stays 1.
		msg.what = 1;
		error = "网络加载失败";
		if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == 200) {
			try {
				String result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
				JSONObject obj = new JSONObject(result);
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
		// error is set before sendMessage, so it is already in place when the handler runs.
		handler.sendMessage(msg);
	}

	/**
	 * 请求验证码线程
	 */
	class CodeThread implements Runnable {
		@Override
		public void run() {
			request("http://api.store.example/port/user_update_phone_send.php?userphone=" + Uri.encode(phone), codeHandler);
		}
	}

	/**
	 * 注册线程
	 */
	class RegisterThread implements Runnable {
		@Override
		public void run() {
			// Each value goes through Uri.encode so characters such as & or = in the password stay
			// inside their parameter.
			request("http://api.store.example/port/userRegister_port.php?userPhone=" + Uri.encode(phone)
					+ "&userPwd=" + Uri.encode(pwd) + "&usercode=" + Uri.encode(code), registerHandler);
		}
	}
}
