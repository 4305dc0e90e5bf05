/*
 * Logs a user in with phone number and password, and links to registration and password recovery.
 * netWork checks connectivity, shows a progress dialog and starts LoginThread, which sends the
 * credentials to the login endpoint with ten-second timeouts. On code 0 the returned profile is
 * copied into the private "info" preferences, and then the handler closes the activity. Otherwise
 * the handler shows the error through Toast. onResume also closes the screen whenever those
 * preferences already hold a non-empty "gender" value.
 */
package com.evritec.store.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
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
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class InputLoginActivity extends BaseActivity {
	/**
	 * Both values are in milliseconds: 10*1000 gives ten seconds to connect and ten seconds of
	 * socket inactivity.
	 */
	private static final int REQUEST_TIMEOUT = 10*1000;
	private static final int SO_TIMEOUT = 10*1000;
	private Button button1, button2;
	private TextView textView1, textView2;
	private EditText name, pwd;
	private String error;
	private int code;
	/**
	 * Created in netWork and cancelled by the handler, which can rely on it existing because only
	 * a thread started there sends messages.
	 */
	private ProgressDialog mDialog;
	
	/**
	 * Profile values filled by LoginThread only when the login succeeds, and then written to
	 * preferences.
	 */
	String userId,phone,time,integral,image,level,userName,myMoney,locationName,locationPhone,region,amount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_login);

		findViewById();

	}
	
	@Override
	protected void findViewById() {
		button1 = (Button) this.findViewById(R.id.cancel_button);
		button2 = (Button) this.findViewById(R.id.login_button);
		textView1 = (TextView) this.findViewById(R.id.register);
		textView2 = (TextView) this.findViewById(R.id.find_pwd);
		name = (EditText)this.findViewById(R.id.input_name_text);
	
		pwd = (EditText)this.findViewById(R.id.input_pwd_text);
		// Each view gets its own InputClick; the listeners hold no state, so this works the same
		// as one shared instance.
		button1.setOnClickListener(new InputClick());
	    button2.setOnClickListener(new InputClick());
	    textView1.setOnClickListener(new InputClick());
	    textView2.setOnClickListener(new InputClick());
	}

	@SuppressLint("HandlerLeak") 
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Success cancels the dialog and closes the screen with no toast; failure keeps the
			// screen open and shows error.
			if (msg.what == 0) {
				mDialog.cancel();
				finish();
			} else {
				mDialog.cancel();
				Toast();
			}
		}

	};
	
	
	/*
	 * Toast弹出框
	 */
	public void Toast(){
		
		// Uses the application context for both the toast and its image.
		Toast toast = Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT); 
		toast.setGravity(Gravity.CENTER, 0, 0);
		
		// Assumes the default toast view is a LinearLayout so the image can be inserted at index
		// 0.
		LinearLayout toastView = (LinearLayout) toast.getView();
		
		ImageView imageCodeProject = new ImageView(getApplicationContext());
		
		if (code == 0) {
			imageCodeProject.setImageResource(R.drawable.right);// 往ImageView添加图片
		} else {
			imageCodeProject.setImageResource(R.drawable.wrong);// 往ImageView添加图片
		}	
		
		toastView.addView(imageCodeProject,0);// 往ToastView里去添加图片																							
		
		toast.show();
	}

	private class InputClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.login_button:
			    String userPhone = name.getText().toString();
				String userPwd = pwd.getText().toString();

				// The checks run in order, so only the first empty field is reported;
				// whitespace-only input counts as empty.
				if (userPhone.trim().equals("")) {
					Toast.makeText(InputLoginActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
				} else {
					if (userPwd.trim().equals("")) {
						Toast.makeText(InputLoginActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
					} else {
						netWork();
					}

				}
				
				break;

			case R.id.cancel_button:

				finish();

				break;

			case R.id.register:

				openActivity(RegisterActivity.class);
				

				break;

			case R.id.find_pwd:

				openActivity(FindPassword.class);
				break;

			default:

				break;
			}

		}
		

	}
	
	public void netWork(){
		Connection connection = new Connection();
		if (connection.isNetworkAvailable(this)) {
			mDialog = new ProgressDialog(this); 
			mDialog.setTitle("登陆");
			mDialog.setMessage("正在登陆服务器，请稍后...");
			mDialog.show();
			Thread thread = new Thread(new LoginThread());
			thread.start();
		} else {
			Toast.makeText(this, "网络加载失败", Toast.LENGTH_SHORT).show();
		}
	}    
	
	@Override
	protected void onResume() {
		super.onResume();
		//SharedPreferences是个轻量级存储类，主要是保存用户设置的参数
		SharedPreferences  mySharedPreferences = getSharedPreferences("info",MODE_PRIVATE); 
		String id = mySharedPreferences.getString("gender", "");
		if (id.length()!=0) {
			InputLoginActivity.this.finish();
		} 
	}
	
	class LoginThread implements Runnable {

		@Override
		public void run(){
			
			// Reads the fields again on the worker thread, after the click handler has already
			// checked them.
			String userPhone = name.getText().toString();
			String userPwd = pwd.getText().toString();
			// Both values pass through Uri.encode so characters such as & or = in the password
			// cannot split the query.
			String serverURL = "http://api.store.example/port/userLogin_port.php?userPhone="+Uri.encode(userPhone)+"&userPwd="+Uri.encode(userPwd);
			
			HttpGet httpGet = new HttpGet(serverURL);
			
			HttpResponse httpResponse = null;
			 
			try {
				// These parameters give this client its timeouts; when either expires, execute
				// throws an IOException, which leaves httpResponse null.
				BasicHttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
				HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
				httpResponse = new DefaultHttpClient(httpParams).execute(httpGet);
				
			} catch (ClientProtocolException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == 200) {
				String result = "";
				try {
					result = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
									
					Message msg = handler.obtainMessage();
					
					try {
						JSONObject obj = new JSONObject(result);
						
						error= obj.getString("error");
						code = obj.getInt("code");
						
						if (code == 0) {
							msg.what = 0;
							// Even with code 0, a missing "data" object or any missing key throws
							// JSONException; the catch then resets code to 1 and reports failure
							// without saving anything.
							JSONObject info = obj.getJSONObject("data");//获取data数据
							
							userId = info.getString("userId");
							phone = info.getString("phone");
							time = info.getString("enroll_time");
							integral = info.getString("integral");
							image = info.getString("img");
							level = info.getString("level");
							userName = info.getString("username");
							myMoney = info.getString("myMoney");
							locationName = info.getString("m_location_name");
							locationPhone = info.getString("m_location_phone");
							region = info.getString("m_location_region");
							amount = info.getString("redpacket_count");
							
							 //SharedPreferences是个轻量级存储类，主要是保存用户设置的参数
						    SharedPreferences  mySharedPreferences = getSharedPreferences("info",MODE_PRIVATE); 
						      
						    SharedPreferences.Editor  editor = mySharedPreferences.edit(); //获取编辑器
						    editor.putString("userId",userId);
						    editor.putString("phone",phone);
						    editor.putString("enroll_time",time);
						    editor.putString("integral",integral);
						    editor.putString("img",image);
						    editor.putString("level",level);
						    editor.putString("username",userName);
						    editor.putString("myMoney",myMoney);
						    editor.putString("m_location_name",locationName);
						    editor.putString("m_location_phone",locationPhone);
						    editor.putString("m_location_region",region);
						    editor.putString("redpacket_count",amount);
						    // commit writes synchronously before the handler is signalled, so the
						    // preferences are stored by the time the activity finishes.
						    editor.commit();//提交修改
						    
							handler.sendMessage(msg);
						} else {
							msg.what = 1;
							handler.sendMessage(msg);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						error = "网络加载失败";
						code = 1;
						handler.sendEmptyMessage(1);
					}

				} catch (ParseException e) {
					e.printStackTrace();
					error = "网络加载失败";
					code = 1;
					handler.sendEmptyMessage(1);
				} catch (IOException e) {
					e.printStackTrace();
					error = "网络加载失败";
					code = 1;
					handler.sendEmptyMessage(1);
				}
				
			} else {
				// Reached when execute threw or the status was not 200; code is set to 1 so Toast
				// shows the wrong image.
				error = "网络加载失败";
				code = 1;
				handler.sendEmptyMessage(1);
			}
		
		}

	}

}
