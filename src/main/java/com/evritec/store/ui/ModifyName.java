/*
 * Lets the user change their nickname. The text is checked locally and then sent with the stored
 * userId to an update endpoint on a worker thread, and the outcome is posted back to handler on
 * the main thread. The shared error field carries the text shown in the toast. On success the new
 * name is also saved in the "info" preferences under "username".
 */
package com.evritec.store.ui;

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

public class ModifyName extends BaseActivity {
	private Button button1,button2;
	private EditText modifyText;
	private String error;
	private CustomProgressDialog progressDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_nickname);
		findViewById();
	}

	@Override
	protected void findViewById() {
		button1=(Button) findViewById(R.id.modify_nickname_back);
		button2=(Button) findViewById(R.id.name_modify);
		modifyText=(EditText) findViewById(R.id.name_edit);
		// Each button gets its own NameClick instance, and onClick tells them apart by view id.
		button1.setOnClickListener(new NameClick());//返回和修改点击事件
		button2.setOnClickListener(new NameClick());
	}

	private class NameClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {//返回和修改点击事件
			case R.id.modify_nickname_back:
				finish();
				break;
			case R.id.name_modify:
				String modify=modifyText.getText().toString();
				// Whitespace-only input counts as empty, but the length limit uses the untrimmed
				// text: "ab " is accepted as 3 characters, while "abcdefgh" (8) is rejected.
				if(modify.trim().equals("")){
					Toast.makeText(ModifyName.this, "昵称不能为空", Toast.LENGTH_SHORT).show();
				}else if(modify.length()>7){
					Toast.makeText(ModifyName.this, "昵称最多不得超过七位", Toast.LENGTH_SHORT).show();
				}else{
					netWork();//联网的方法
				}
			default:
				break;
			}
		}		
	}
	Handler handler=new Handler(){
		public void handleMessage(Message msg){
			// On success the screen closes and the server's error text is shown as a confirmation;
			// on failure the screen stays open for another try.
			if(msg.what==0){
				finish();
				Toast.makeText(ModifyName.this, error, Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(ModifyName.this, error, Toast.LENGTH_SHORT).show();
			}	
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		};
	};
	/**
	 * The dialog created here stays up until handler receives a message, and every path through
	 * ModifyNameThread sends exactly one.
	 */
	public void netWork() {//联网的方法，和延时条
		Connection connection=new Connection();
		if(connection.isNetworkAvailable(ModifyName.this)){
		progressDialog = CustomProgressDialog.createDialog(this);
		progressDialog.setMessage("正在加载中...");
		progressDialog.show();
		Thread thread = new Thread(new ModifyNameThread());
		thread.start();	
		}else{
			Toast.makeText(ModifyName.this, "网络加载失败", Toast.LENGTH_SHORT).show();
		}
	}
	class ModifyNameThread implements Runnable{

		@Override
		public void run() {
			SharedPreferences sharedPreferences = getSharedPreferences("info", MODE_PRIVATE);
			String user_id = sharedPreferences.getString("userId", "");//获得userid
			// The name is read from the field again here rather than handed over from onClick.
			String name = modifyText.getText().toString();
			// Uri.encode percent-escapes the nickname so spaces and non-ASCII characters survive
			// in the query string; the user id is appended as stored.
			String serverURL = "http://api1.shop.example/port/user_updateName.php?user_Id="+user_id+"&userName="+Uri.encode(name);	
			HttpGet httpRequest = new HttpGet(serverURL);
			HttpResponse httpResponse = null;
			try {
				httpResponse = new DefaultHttpClient().execute(httpRequest);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(httpResponse != null && httpResponse.getStatusLine().getStatusCode()==200){
				try {
					String strResult = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
					Message message=handler.obtainMessage();
					JSONObject jsonObject=new JSONObject(strResult);
					// "error" is read before "code", so a reply lacking either field ends in the
					// JSONException handler with the generic failure text.
					error=jsonObject.getString("error");
					int code=jsonObject.getInt("code");
					if(code==0){
						message.what=0;
						handler.sendMessage(message);
						// The preference is written only when the server reports code 0, and only
						// after the success message has been queued.
						SharedPreferences.Editor edit=sharedPreferences.edit();
						edit.putString("username", name);//把修改后的name存到SharedPreferences里面
						edit.commit();
					}else{
						message.what=1;
						handler.sendMessage(message);
					}
					
				} catch (ParseException e) {
					// Each failure path sets error before posting 1, so the handler always has
					// text to show.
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
}
