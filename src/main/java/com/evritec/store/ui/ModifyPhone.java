/*
 * First step of changing the bound phone number: the user asks for a verification code for the
 * current number, then submits the code received. When the server accepts it, the screen opens
 * ModifyNewPhone and closes. Each action button starts its own Runnable. SendCodeThread requests a
 * code for the number passed in the launching Intent. CodeThread sends the number from the "info"
 * preferences with the typed code. Both write the shared error field and report through their own
 * Handler (sendHandler or codeHandler), which updates dialogs and toasts on the UI thread.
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

public class ModifyPhone extends BaseActivity{

	private Button button1,button2,button3;
	private EditText boundText,modifyText;
	/**
	 * phone is the number received as the "phone" extra and is used for the send-code request.
	 * error is written by whichever worker last parsed a reply and read by its matching handler.
	 */
	private String phone,error;
	/**
	 * Two separate dialogs: progressDialog covers code sending and is dismissed by sendHandler,
	 * while dialog covers the code check and is cancelled by codeHandler.
	 */
	private CustomProgressDialog progressDialog = null;//加载进度条
	private ProgressDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_phone);
		// getExtras() needs the launcher to supply extras; MyAccount passes "phone" from its
		// bound-number text.
		phone = getIntent().getExtras().getString("phone");
		findViewById();
	}

	@Override
	protected void findViewById() {
		
		boundText = (EditText) findViewById(R.id.hint_bound_phone);
		modifyText = (EditText) findViewById(R.id.input_code);
		button1 = (Button) findViewById(R.id.modify_phone_back);
		button2 = (Button) findViewById(R.id.modify_get_code);
		button3 = (Button) findViewById(R.id.phone_modify);
		button1.setOnClickListener(clickListener);
		button2.setOnClickListener(clickListener);
		button3.setOnClickListener(clickListener);
		// The current number is shown only as a hint, so boundText's own text stays empty unless
		// typed.
		boundText.setHint(phone);
	}
	/**
	 * 自定义按钮点击事件
	 * 
	 */
	View.OnClickListener clickListener = new View.OnClickListener(){

		// Shared by both branches and replaced with a new Connection on each click.
		Connection connection = null;
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.modify_phone_back:
				finish();
				break;
			case R.id.modify_get_code:
				connection = new Connection();
				if (connection.isNetworkAvailable(ModifyPhone.this)) { 
					//显示进度条
					progressDialog = CustomProgressDialog.createDialog(ModifyPhone.this);
					progressDialog.setMessage("正在加载中...");
					progressDialog.show();
					
		    		Thread sendThread = new Thread(new SendCodeThread());
		    		sendThread.start(); 
		        } else { 
		        	Toast.makeText(ModifyPhone.this, "网络加载失败", Toast.LENGTH_SHORT).show();
		        }  
				break;
			case R.id.phone_modify:
				//验证修改手机号码验证码
				String modify = modifyText.getText().toString();
				// trim() rejects a code made only of spaces, but CodeThread sends the untrimmed
				// field text.
				if(modify.trim().equals("")){
					Toast.makeText(ModifyPhone.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
					break;
				}
				connection = new Connection();
				if (connection.isNetworkAvailable(ModifyPhone.this)) { 
					dialog = new ProgressDialog(ModifyPhone.this);
					dialog.setMessage("正在修改");
					dialog.show();
		    		Thread codeThread = new Thread(new CodeThread());
		    		codeThread.start(); 
		        } else { 
		        	Toast.makeText(ModifyPhone.this, "网络加载失败", Toast.LENGTH_SHORT).show();
		        }  
				break;
			}
			
		}
	};
	/*
	 * 线程获取发送验证码
	 */
	@SuppressWarnings("deprecation")
	class SendCodeThread implements Runnable{
		@SuppressWarnings("deprecation")
		@Override
		public void run() {
			//访问服务器接口
			String serverUri = "http://api1.store-server.example/port/user_update_phone_send.php?userphone=" + phone;
			HttpGet httpRequst = new HttpGet(serverUri);
			HttpResponse httpResponse = null;  
			try {
				httpResponse = new DefaultHttpClient().execute(httpRequst);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Same reply handling as CodeThread: a failed request or non-200 status maps to what 1
			// with the network-failure text.
			if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == 200) {
				try {
					String rev = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
					Message message = sendHandler.obtainMessage();
					JSONObject jsonObject = new JSONObject(rev);
					// error is filled even on success, but sendHandler shows its own fixed text
					// for what 0.
					error = jsonObject.getString("error");
					int code = jsonObject.getInt("code");
					if (code == 0) {
						message.what = 0;
						sendHandler.sendMessage(message);
					} else {
						message.what = 1;
						sendHandler.sendMessage(message);
					}
				} catch (ParseException e) {
					e.printStackTrace();
					error = "网络加载失败";
					sendHandler.sendEmptyMessage(1);
				} catch (IOException e) {
					e.printStackTrace();
					error = "网络加载失败";
					sendHandler.sendEmptyMessage(1);
				} catch (JSONException e) {
					e.printStackTrace();
					error = "网络加载失败";
					sendHandler.sendEmptyMessage(1);
				}
			} else {
				error = "网络加载失败";
				sendHandler.sendEmptyMessage(1);
			}
		}
		
	}
	/*
	 * 消息处理显示信息
	 */
	Handler sendHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			// what 0 shows a fixed confirmation through DisPlay; any other value toasts error.
			if (msg.what == 0)
			{
				//发送验证码成功
				DisPlay("验证码已发送,请注意查收");
			}
			else
			{
				Toast.makeText(ModifyPhone.this, error, Toast.LENGTH_SHORT).show();
			}
			// The dialog is dismissed on both outcomes, so the button can be used again to resend.
			if(progressDialog != null)
				progressDialog.dismiss();
		}
	};
	/*
	 * 线程验证修改手机号码验证码
	 */
	@SuppressWarnings("deprecation")
	class CodeThread implements Runnable{
		@SuppressWarnings("deprecation")
		@Override
		public void run() {
			SharedPreferences mySharedPreferences = getSharedPreferences("info",  
					Activity.MODE_PRIVATE);
			// Defaults to an empty string when no number is stored under "info".
			String userPhone = mySharedPreferences.getString("phone", "");
			String userCode = modifyText.getText().toString();
			// 访问服务器接口
			String serverUri = "http://api1.store-server.example/port/code.php?userphone=" + Uri.encode(userPhone) + "&usercode=" +
					Uri.encode(userCode) + "&type=2";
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
					Message message = codeHandler.obtainMessage();
					JSONObject jsonObject = new JSONObject(rev);
					error = jsonObject.getString("error");
					// Code 0 means the server accepted the code; anything else keeps the user here
					// with the server's message.
					int code = jsonObject.getInt("code");
					if (code == 0) {
						message.what = 0;
						codeHandler.sendMessage(message);
					} else {
						message.what = 1;
						codeHandler.sendMessage(message);
					}

				} catch (ParseException e) {
					e.printStackTrace();
					error = "网络加载失败";
					codeHandler.sendEmptyMessage(1);
				} catch (IOException e) {
					e.printStackTrace();
					error = "网络加载失败";
					codeHandler.sendEmptyMessage(1);
				} catch (JSONException e) {
					e.printStackTrace();
					error = "网络加载失败";
					codeHandler.sendEmptyMessage(1);
				}
			} else {
				error = "网络加载失败";
				codeHandler.sendEmptyMessage(1);
			}
		}
	}

	/*
	 * 消息处理显示信息
	 */
	Handler codeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// On acceptance the server's text is toasted, ModifyNewPhone opens through
			// openActivity, and finish() removes this screen so Back does not return to it.
			if (msg.what == 0) {
				//验证码正确
				dialog.cancel();
				Toast.makeText(ModifyPhone.this, error, Toast.LENGTH_SHORT).show();
				//跳转到新手机号界面
				openActivity(ModifyNewPhone.class);
				finish();
			} else {
				
				dialog.cancel();
				Toast.makeText(ModifyPhone.this, error, Toast.LENGTH_SHORT).show();
			}

		}
	};
}
