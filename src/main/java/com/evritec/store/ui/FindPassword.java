/*
 * Lets a user recover a password by phone: one button asks the server to send a verification code
 * to the entered number, another checks the typed code, and a third offers to dial the service
 * number. Each request runs on its own background thread, which stores the server's message and
 * result code in the activity's error and code fields and then posts to a handler on the UI
 * thread. The handler dismisses the shared progress dialog and reports the outcome, and a
 * successful check opens FindNewPassword with the phone number. Workers must set error and code
 * before sending, because the handlers and Toast read them.
 */
package com.evritec.store.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class FindPassword extends BaseActivity {

	private Button backButton, codeButton, serviceButton,verifyButton;
	
	private EditText phoneText, codeText;
	/**
	 * Holds the dialog from the most recent request; each click replaces it, and the handlers
	 * dismiss whichever one is current.
	 */
	private CustomProgressDialog progressDialog = null;
	/**
	 * Text of the last response, either the server's "error" field or the local network-failure
	 * message; the handlers and Toast read it on the UI thread.
	 */
	private String error;
	/**
	 * Result code of the last response, where 0 means success; Toast picks the right or wrong
	 * image from it.
	 */
	private int code;
	/**
	 * Phone number captured at click time; testHandler passes it on to FindNewPassword.
	 */
	private String phone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_password);
		
		// Calls the overridden method below, which binds the views and listeners; it must come
		// after setContentView, or the lookups would find nothing.
		findViewById();
	}

	@Override
	protected void findViewById() {
		backButton = (Button)this.findViewById(R.id.find_pwd_back);
		codeButton = (Button)this.findViewById(R.id.find_code);
		verifyButton = (Button)this.findViewById(R.id.verify);
		serviceButton = (Button)this.findViewById(R.id.find_service_tel);
		phoneText = (EditText)this.findViewById(R.id.input_find_phone);
		codeText = (EditText)this.findViewById(R.id.input_find_code);
		backButton.setOnClickListener(clickListener);
		codeButton.setOnClickListener(clickListener);
		verifyButton.setOnClickListener(clickListener);
		serviceButton.setOnClickListener(clickListener);
		serviceButton.setText("客服电话：0000-00000000");
	}
	
	/**
	 * One listener serves all four buttons and dispatches on the clicked view's id.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.find_pwd_back:
				FindPassword.this.finish();
				break;
			
			case R.id.find_code:
				phone = phoneText.getText().toString();
				// Whitespace-only input counts as empty and gets the "phone number must not be
				// empty" toast.
				if (phone.trim().equals("")) {
					Toast.makeText(FindPassword.this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
				} else {
					//查询网络连接
					Connection connection = new Connection();
					if (connection.isNetworkAvailable(FindPassword.this)) {
						// The dialog is created only after the network check passes, so the
						// offline branch has nothing to dismiss.
						progressDialog = CustomProgressDialog.createDialog(FindPassword.this);
						progressDialog.setMessage("正在加载中...");
						progressDialog.show();
						Thread thread = new Thread(new CodeThread()); 
						thread.start();
					} else {
						Toast.makeText(FindPassword.this, "网络加载失败", Toast.LENGTH_SHORT).show();
					}
					
				}
				break;
			
			case R.id.verify:
				phone = phoneText.getText().toString();
				// This local shadows the code field: it is the typed verification code, not the
				// server's result code.
				String code = codeText.getText().toString();
				if (phone.trim().equals("")) {
					Toast.makeText(FindPassword.this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
				} else {
					if (code.trim().equals("")) {
						Toast.makeText(FindPassword.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
					} else {
						Connection connection = new Connection();
						// Here the dialog is shown before the network check, so the offline branch
						// below must dismiss it.
						progressDialog = CustomProgressDialog.createDialog(FindPassword.this);
						progressDialog.setMessage("正在加载中...");
						progressDialog.show();
						if (connection.isNetworkAvailable(FindPassword.this)) {
							Thread thread = new Thread(new TestThread());
							thread.start();
						} else {
							progressDialog.dismiss();
							Toast.makeText(FindPassword.this, "网络加载失败", Toast.LENGTH_SHORT).show();
						}
							
					}
					
				}
				break;
				
			case R.id.find_service_tel:
				AlertDialog.Builder builder = new AlertDialog.Builder(FindPassword.this);  
				builder.setNegativeButton("取消", null);
	        	builder.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					// ACTION_CALL places the call directly instead of opening the dialer with the
					// number filled in.
					Intent intent = new Intent(Intent.ACTION_CALL,   
		                    Uri.parse("tel:" + "0000-00000000"));  
					
					startActivity(intent); 
				}
				
				}); 
				builder.setMessage("0000-00000000");  
				builder.create().show();
				break;
	
			default:
		
				break;
			}
		}
	};
 
	/**
	 * 请求验证码结果
	 */
	@SuppressLint("HandlerLeak") 
	Handler codeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			System.out.println(msg.what);
			// what is 0 only when the server returned code 0; every other case, including all
			// failure paths, shows error, which the worker set before sending.
			if (msg.what == 0) {
				DisPlay("验证码已发送,请注意查收");
			} else {
				DisPlay(error);
			}
			if (progressDialog!=null) {
				progressDialog.dismiss();
			}
		} 
	};
	
	/**
	 * 验证结果
	 */
	@SuppressLint("HandlerLeak") 
	Handler testHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			// On success the next screen starts and the toast still shows, with the right image
			// because code is 0.
			if (msg.what == 0) {
				Intent intent = new Intent();
			    intent.setClass(FindPassword.this, FindNewPassword.class);
			    intent.putExtra("phone", phone);
			    startActivity(intent);
			    Toast();
			    
			} else {
				Toast();
			}
			if (progressDialog!=null) {
				progressDialog.dismiss();
			}
		} 
	};
	
	/*
	 * Toast弹出框
	 */
	public void Toast(){
		
		// The text comes from error, so this must only run after a worker has filled that field.
		Toast toast = Toast.makeText(this, error, Toast.LENGTH_SHORT); 
		toast.setGravity(Gravity.CENTER, 0, 0);
		
		// Assumes the toast's default view is a LinearLayout, so the image can be inserted at
		// index 0, before the text.
		LinearLayout toastView = (LinearLayout) toast.getView();
		
		ImageView imageCodeProject = new ImageView(this);
		
		if (code == 0) {
			imageCodeProject.setImageResource(R.drawable.right);// 往ImageView添加图片
		} else {
			imageCodeProject.setImageResource(R.drawable.wrong);// 往ImageView添加图片
		}	
		
		toastView.addView(imageCodeProject,0);// 往ToastView里去添加图片																							
		
		toast.show();
	}
	
	/**
	 * 
	 * 请求验证码线程,更新UI
	 */
	class CodeThread implements Runnable {

		@Override
		public void run() {
			// Re-reads the field on the worker thread instead of using the phone captured at click
			// time.
			String phone = phoneText.getText().toString();
			// Uri.encode stops characters such as + or & in the number from breaking the query
			// string.
			String serverURL = "http://api.store.example/port/user_update_phone_send.php?userphone="+Uri.encode(phone);
			HttpGet httpGet = new HttpGet(serverURL);
			
			HttpResponse httpResponse = null;

			try {
				httpResponse = new DefaultHttpClient().execute(httpGet);
				
			} catch (ClientProtocolException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			// A null response means execute threw; that case and any status other than 200 end in
			// the generic network-failure message.
			if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == 200) {
				String result = "";
				try {
					result = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");

					// The obtained message is sent only after a successful parse; the catch paths
					// send a fresh empty message with what set to 1.
					Message msg = codeHandler.obtainMessage();
					
					try {
						JSONObject obj = new JSONObject(result);
						
						error= obj.getString("error");//获取返回信息对应中文
						// getInt throws JSONException if "code" is missing or not numeric, which
						// the catch below reports as a network failure.
						code = obj.getInt("code");//获取返回使用的code
																				
						if (code == 0) {
							msg.what = 0;
							codeHandler.sendMessage(msg);
						} else {
							msg.what = 1;
							codeHandler.sendMessage(msg);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						error = "网络加载失败";
						codeHandler.sendEmptyMessage(1);
					}

				} catch (ParseException e) {
					e.printStackTrace();
					error = "网络加载失败";
					codeHandler.sendEmptyMessage(1);
				} catch (IOException e) {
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
	
	/**
	 * 
	 * 校验验证码线程,更新UI
	 */
	class TestThread implements Runnable {

		@Override
		public void run() {
			
			// Follows the same request-and-dispatch steps as CodeThread, but sends the typed code
			// with type=2, and every failure path also sets code to 1 so Toast shows the wrong
			// image.
			String phone = phoneText.getText().toString();
			String testCode = codeText.getText().toString();
			String serverURL = "http://api.store.example/port/code.php?userphone="+Uri.encode(phone)+"&usercode="+Uri.encode(testCode)+"&type=2";
			HttpGet httpGet = new HttpGet(serverURL);
			
			HttpResponse httpResponse = null;

			try {
				httpResponse = new DefaultHttpClient().execute(httpGet);
				
			} catch (ClientProtocolException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == 200) {
				String result = "";
				try {
					result = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
					
					Message msg = testHandler.obtainMessage();
					
					try {
						JSONObject obj = new JSONObject(result);
						
						error= obj.getString("error");//获取返回信息对应中文
						code = obj.getInt("code");//获取返回使用的code
																				
						if (code == 0) {
							msg.what = 0;
							testHandler.sendMessage(msg);
						} else {
							msg.what = 1;
							testHandler.sendMessage(msg);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						error = "网络加载失败";
						code = 1;
						testHandler.sendEmptyMessage(1);
					}

				} catch (ParseException e) {
					e.printStackTrace();
					error = "网络加载失败";
					code = 1;
					testHandler.sendEmptyMessage(1);
				} catch (IOException e) {
					e.printStackTrace();
					error = "网络加载失败";
					code = 1;
					testHandler.sendEmptyMessage(1);
				}
				
			} else {
				error = "网络加载失败";
				code = 1;
				testHandler.sendEmptyMessage(1);
			}
		
		}

	}
	
}
