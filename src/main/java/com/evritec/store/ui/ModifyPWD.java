/*
 * Lets a signed-in user change their password. The click listener checks the three fields locally,
 * and netWork then shows a progress dialog and starts ModifyPWDThread. That thread sends the phone
 * number from the "info" preferences, together with the old and new passwords, to the server. It
 * parses the JSON reply into the shared error field and posts what 0 or 1 to handler. The handler
 * runs on the UI thread, closes the dialog, toasts error and finishes the screen on success.
 * Because netWork creates the dialog before starting the thread, handler always finds one to
 * cancel.
 */
package com.evritec.store.ui;

import android.app.Activity;
import android.app.ProgressDialog;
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

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPWD extends BaseActivity{

	private Button button1, button2;
	private EditText oldText, newText, againText;
	private ProgressDialog dialog;
	/**
	 * Text for handler's toast: the server's "error" string when the reply parses, otherwise the
	 * fixed network-failure message.
	 */
	private String error;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_password);
		findViewById();
	}

	@Override
	protected void findViewById() {
		oldText = (EditText) findViewById(R.id.oldPWD);
		newText = (EditText) findViewById(R.id.newPWD);
		againText = (EditText) findViewById(R.id.againPWD);
		button1 = (Button) findViewById(R.id.modify_password_back);
		button2 = (Button) findViewById(R.id.password_modify);
		button1.setOnClickListener(new PasswordClick());
		// Both buttons get the same listener class, and onClick tells them apart by view id.
		button2.setOnClickListener(new PasswordClick());
	}

	/**
	 * 点击按钮事件
	 * 
	 */
	private class PasswordClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.modify_password_back:
				finish();
				break;
			case R.id.password_modify:
				// The checks run in order, and the first that fails toasts and leaves through
				// break, so netWork is reached only when all five pass; e.g. old "a1", new "a1",
				// again "a1" passes the three empty checks but stops at the same-as-old check.
				String oldPwd = oldText.getText().toString();
				String newPwd = newText.getText().toString();
				String againPwd = againText.getText().toString();
				if(oldPwd.equals("")){
					Toast.makeText(ModifyPWD.this, "当前密码不能为空", Toast.LENGTH_SHORT).show();
					break;
				}
				if(newPwd.equals("")){
					Toast.makeText(ModifyPWD.this, "新密码不能为空", Toast.LENGTH_SHORT).show();
					break;
				}
				if(againPwd.equals("")){
					Toast.makeText(ModifyPWD.this, "重复新密码不能为空", Toast.LENGTH_SHORT).show();
					break;
				}
				if(oldPwd.equals(newPwd)){
					Toast.makeText(ModifyPWD.this, "新密码与原始密码不能相同", Toast.LENGTH_SHORT).show();
					break;
				}
				if(!newPwd.equals(againPwd)){
					Toast.makeText(ModifyPWD.this, "两次输入密码不相同", Toast.LENGTH_SHORT).show();
					break;
				}
				netWork();
				
			}
		}
	}
	/**
	 * 网络连接
	 * 
	 */
	public void netWork() { 
		Connection connection = new Connection();
        // Offline, no dialog or thread is created, so handler gets no message for this attempt.
        if (connection.isNetworkAvailable(this)) { 
        	// The dialog must exist before the thread starts, because handler cancels it on both
        	// outcomes.
        	dialog = new ProgressDialog(ModifyPWD.this);
    		dialog.setMessage("正在修改请稍后");
    		dialog.show();
        	Thread thread = new Thread(new ModifyPWDThread());
			thread.start();   
        } else { 
        	Toast.makeText(this, "网络加载失败", Toast.LENGTH_SHORT).show();
        }  
	} 
	/*
	 * 线程获取修改密码
	 */
	class ModifyPWDThread implements Runnable {
		@SuppressWarnings("deprecation")
		@Override
		public void run() {
			// The phone number comes from the "info" preferences, with an empty string when none
			// is stored.
			SharedPreferences mySharedPreferences = getSharedPreferences("info",  
					Activity.MODE_PRIVATE);
			String phone = mySharedPreferences.getString("phone", "");
			// The fields are read again here; they hold the text validated in onClick unless it
			// was edited since.
			String oldPWD = oldText.getText().toString();
			String newPWD = newText.getText().toString();
			// Each value goes through Uri.encode, so characters such as '&' or spaces in a
			// password stay inside their own query parameter.
			String serverUri = "http://api1.store-server.example/port/user_update_pwd.php?phone=" + Uri.encode(phone) + "&once_pwd=" +Uri.encode(oldPWD)
					+"&new_pwd=" +Uri.encode(newPWD);
			HttpGet httpRequst = new HttpGet(serverUri);
			HttpResponse httpResponse = null;  
			try {
				httpResponse = new DefaultHttpClient().execute(httpRequst);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A request that threw leaves httpResponse null, so it falls to the else branch like
			// any non-200 status.
			if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == 200) {
				try {
					String rev = EntityUtils.toString(httpResponse.getEntity(),
							"UTF-8");
					Message message = handler.obtainMessage();
					JSONObject jsonObject = new JSONObject(rev);
					// "error" is read before "code", so a reply without "error" takes the
					// JSONException path even when code is 0.
					error = jsonObject.getString("error");
					int code = jsonObject.getInt("code");
					// Code 0 becomes what 0 (success); any other code becomes what 1 and shows the
					// server's error text.
					if (code == 0) {
						message.what = 0;
						handler.sendMessage(message);
					} else {
						message.what = 1;
						handler.sendMessage(message);
					}

				} catch (ParseException e) {
					e.printStackTrace();
					error = "网络加载失败";
					handler.sendEmptyMessage(1);
				} catch (IOException e) {
					e.printStackTrace();
					error = "网络加载失败";
					handler.sendEmptyMessage(1);
				} catch (JSONException e) {
					e.printStackTrace();
					error = "网络加载失败";
					handler.sendEmptyMessage(1);
				}
			} else {
				error = "网络加载失败";
				handler.sendEmptyMessage(1);
			}
		}
	}

	/*
	 * 消息处理显示信息
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// handler was created on the UI thread with the activity, so its toasts and finish()
			// run there.
			if (msg.what == 0) {
				// 修改密码成功
				dialog.cancel();
				// On success the server's own message is shown before the screen closes.
				Toast.makeText(
						ModifyPWD.this, error, Toast.LENGTH_SHORT)
						.show();
				finish();
			} else {
				dialog.cancel();
				Toast.makeText(
						ModifyPWD.this, error, Toast.LENGTH_SHORT)
						.show();
			}

		}
	};
}
