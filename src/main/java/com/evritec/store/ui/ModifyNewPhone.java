/*
 * Changes the account phone number in two steps. The code button sends the entered number to an
 * endpoint that issues a verification code, and the modify button sends the number plus the typed
 * code to a checking endpoint. Each step runs its own worker Runnable, CodeThread or TestThread,
 * which posts 0 or 1 to its own handler. Both handlers share the error and progressDialog fields.
 * Only a successful check closes the screen.
 */
package com.evritec.store.ui;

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

public class ModifyNewPhone extends BaseActivity {
	private Button backButton, modifyButton, codeButton;
	private EditText phoneText, codeText;
	/**
	 * Written by the worker that last finished and read by the handler that receives that worker's
	 * message.
	 */
	private String error;
	/**
	 * Created anew for each request and dismissed by codeHandler or testHandler, whatever the
	 * result.
	 */
	private CustomProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_phone_new);
		findViewById();
	}

	@Override
	protected void findViewById() {
		backButton = (Button) findViewById(R.id.modify_new_phone_back);
		modifyButton = (Button) findViewById(R.id.phone_new_modify);
		codeButton = (Button) findViewById(R.id.modify_new_code);
		phoneText = (EditText) findViewById(R.id.input_new_phone);
		codeText = (EditText) findViewById(R.id.input_new_code);
		backButton.setOnClickListener(clickListener);
		modifyButton.setOnClickListener(clickListener);
		codeButton.setOnClickListener(clickListener);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		// Kept by the listener but replaced with a new Connection on each click that reaches a
		// network check.
		Connection connection =null;
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.modify_new_phone_back:
				finish();
				break;
			case R.id.modify_new_code:
				String userPhone = phoneText.getText().toString();
				// Only emptiness is checked here; the number's format is left to the server.
				if (userPhone.trim().equals("")) {
					Toast.makeText(ModifyNewPhone.this, "电话号码不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					connection=new Connection();
					if( connection.isNetworkAvailable(ModifyNewPhone.this)){
					progressDialog = CustomProgressDialog
							.createDialog(ModifyNewPhone.this);
					progressDialog.setMessage("正在加载中...");
					progressDialog.show();
					Thread codeThread = new Thread(new CodeThread());
					codeThread.start();
					}else{
					Toast.makeText(ModifyNewPhone.this, "网络加载失败", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case R.id.phone_new_modify:
				String code = codeText.getText().toString();
				// This step checks only that a code was typed. TestThread reads the phone field
				// again, so the number sent is whatever the field holds when it runs.
				if (code.trim().equals("")) {
					Toast.makeText(ModifyNewPhone.this, "验证码不能为空",Toast.LENGTH_SHORT).show();
				} else {
					connection=new Connection();
					if(connection.isNetworkAvailable(ModifyNewPhone.this)){
					progressDialog = CustomProgressDialog
							.createDialog(ModifyNewPhone.this);
					progressDialog.setMessage("正在加载中...");
					progressDialog.show();
					Thread testThread = new Thread(new TestThread());
					testThread.start();
					}else{
					Toast.makeText(ModifyNewPhone.this, "网络加载失败", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	Handler codeHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				// DisPlay receives the confirmation text; on failure the server's error text is
				// shown instead, and the code button can be pressed again.
				DisPlay("验证码已发送,请注意查收");
			} else {
				Toast.makeText(ModifyNewPhone.this, error, Toast.LENGTH_SHORT)
						.show();
			}

			if (progressDialog != null) {
				progressDialog.dismiss();
			}

		};
	};

	Handler testHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// A successful check shows the server's message and closes the screen; a failed one
			// keeps it open so the code can be entered again.
			if (msg.what == 0) {
				Toast.makeText(ModifyNewPhone.this, error, Toast.LENGTH_SHORT)
						.show();
				finish();
			} else {
				Toast.makeText(ModifyNewPhone.this, error, Toast.LENGTH_SHORT)
						.show();
			}

			// Dismissed on both outcomes, matching the show() done before each worker starts.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		};
	};

	class CodeThread implements Runnable {
		@Override
		public void run() {
			// The number is escaped with Uri.encode before it goes into the query string.
			String phone = phoneText.getText().toString();
			String serverURL = "http://api1.shop.example/port/user_update_phone_send.php?userphone="
					+ Uri.encode(phone);
			HttpGet httpRequest = new HttpGet(serverURL);
			HttpResponse httpResponse = null;
			try {
				httpResponse = new DefaultHttpClient().execute(httpRequest);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A null response means execute threw; it is handled like any non-200 status, with the
			// generic failure text.
			if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == 200) {
				try {
					String strResult = EntityUtils.toString(
							httpResponse.getEntity(), "UTF-8");
					Message message = codeHandler.obtainMessage();
					JSONObject jsonObject = new JSONObject(strResult);
					error = jsonObject.getString("error");
					// The server's code field alone decides success; the error string is always
					// taken from the reply and shown by codeHandler on failure.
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

	class TestThread implements Runnable {

		@Override
		public void run() {
			String userPhone = phoneText.getText().toString();
			String userCode = codeText.getText().toString();
			String serverURL = "http://api1.shop.example/port/code.php?userphone="
					+ Uri.encode(userPhone) + "&usercode=" + Uri.encode(userCode)+"&type=2";
			HttpGet httpRequest = new HttpGet(serverURL);
			HttpResponse httpResponse = null;
			try {
				httpResponse = new DefaultHttpClient().execute(httpRequest);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == 200) {
				try {
					String strResult = EntityUtils.toString(
							httpResponse.getEntity(), "UTF-8");
					Message message = testHandler.obtainMessage();
					JSONObject jsonObject = new JSONObject(strResult);
					// The reply has the same layout as CodeThread's: "error", then "code". A
					// missing field lands in the JSONException handler with the generic failure
					// text.
					error = jsonObject.getString("error");
					int code = jsonObject.getInt("code");
					if (code == 0) {
						message.what = 0;
						testHandler.sendMessage(message);
					} else {
						message.what = 1;
						testHandler.sendMessage(message);
					}
				} catch (ParseException e) {
					e.printStackTrace();
					error = "网络加载失败";
					testHandler.sendEmptyMessage(1);
				} catch (IOException e) {
					e.printStackTrace();
					error = "网络加载失败";
					testHandler.sendEmptyMessage(1);
				} catch (JSONException e) {
					e.printStackTrace();
					error = "网络加载失败";
					testHandler.sendEmptyMessage(1);
				}
			} else {
				// Every path through run posts exactly one message to testHandler, and that
				// message is what dismisses the dialog.
				error = "网络加载失败";
				testHandler.sendEmptyMessage(1);
			}
		}

	}

}
