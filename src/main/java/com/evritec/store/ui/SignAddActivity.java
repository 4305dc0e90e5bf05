/*
 * Shows one saved delivery address in editable fields and lets the user make it the default,
 * delete it or save edits. onCreate reads name, phone, address, id and statu from the Intent
 * extras, and findViewById fills the fields and hides the default button when statu is "2". Each
 * action button runs its checks, confirms the network, shows a progress dialog and starts its own
 * Runnable, which does a blocking HTTP GET and posts what 0 or 1 to its paired Handler. All three
 * share the error field and progressDialog. Each handler toasts error, finishes the activity on 0
 * and dismisses the dialog.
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

/**
 * 收货地址管理的详细信息的页面
 */
public class SignAddActivity extends BaseActivity {
	private EditText nameText;
	private EditText phoneText;
	private EditText fullText;
	private Button backButton;
	private Button defButton;
	private Button delButton;
	private Button modButton;
	private String name;
	private String phone;
	private String address;
	/**
	 * Server id of the address; all three requests send it as the id parameter.
	 */
	private String id;
	/**
	 * Compared with "2" in findViewById, so it must be present in the extras; a null value throws
	 * there.
	 */
	private String statu;
	private SharedPreferences preferences;
	/**
	 * Last values taken from the fields when default or modify is tapped. They serve only the
	 * empty checks, because ModifyThread reads the EditTexts again.
	 */
	String consignee, call, full;
	/**
	 * Written by whichever worker ran last and read by its handler for the toast; holds the
	 * server's error text or a fixed failure text.
	 */
	private String error;
	/**
	 * Replaced by a new dialog on each request; each handler dismisses whichever dialog is
	 * current.
	 */
	private CustomProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_address);
		// getExtras() must not be null. A missing string key gives null, which the EditTexts show
		// as empty but statu cannot accept.
		Bundle bundle = getIntent().getExtras();
		name = bundle.getString("name");
		phone = bundle.getString("phone");
		address = bundle.getString("address");
		id = bundle.getString("id");
		statu = bundle.getString("statu");
		findViewById();
	}

	@Override
	protected void findViewById() {
		nameText = (EditText) findViewById(R.id.enter_name_text);
		phoneText = (EditText) findViewById(R.id.enter_phone_text);
		fullText = (EditText) findViewById(R.id.enter_full_text);
		backButton = (Button) findViewById(R.id.consignee_back);
		defButton = (Button) findViewById(R.id.default_btn);
		delButton = (Button) findViewById(R.id.delete_btn);
		modButton = (Button) findViewById(R.id.modify_btn);
		backButton.setOnClickListener(clickListener);
		defButton.setOnClickListener(clickListener);
		delButton.setOnClickListener(clickListener);
		modButton.setOnClickListener(clickListener);
		nameText.setText(name);
		phoneText.setText(phone);
		fullText.setText(address);
		// Only statu "2" hides the set-default action; any other value leaves it visible.
		if (statu.equals("2")) {
			defButton.setVisibility(View.GONE);
		}
	}

	/**
	 * 按钮点击事件监听
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		// Reassigned on every tap that needs a network check.
		Connection connection = null;

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.consignee_back:
				finish();
				break;
			case R.id.default_btn:
				consignee = nameText.getText().toString();
				call = phoneText.getText().toString();
				full = fullText.getText().toString();
				// Checks run in the order name, phone, address and stop at the first empty one,
				// e.g. a blank name with a blank phone reports only the name. trim() means text
				// made only of spaces counts as empty.
				if (consignee.trim().equals("")) {
					Toast.makeText(SignAddActivity.this, "收货人不能为空",
							Toast.LENGTH_SHORT).show();
				} else if (call.trim().equals("")) {
					Toast.makeText(SignAddActivity.this, "电话不能为空",
							Toast.LENGTH_SHORT).show();
				} else if (full.trim().equals("")) {
					Toast.makeText(SignAddActivity.this, "详细地址不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					// Reached only when all three fields have text, although the default request
					// itself sends only id and the user id.
					connection = new Connection();
					if (connection.isNetworkAvailable(SignAddActivity.this)) {
						progressDialog = CustomProgressDialog
								.createDialog(SignAddActivity.this);
						progressDialog.setMessage("正在加载中...");
						progressDialog.show();
						Thread thread = new Thread(new DefaultThread());
						thread.start();
					} else {
						Toast.makeText(SignAddActivity.this, "网络加载失败",
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			// Delete skips the field checks and goes straight to the network check, since its
			// request uses only id and the user id.
			case R.id.delete_btn:
				connection = new Connection();
				if (connection.isNetworkAvailable(SignAddActivity.this)) {
					progressDialog = CustomProgressDialog
							.createDialog(SignAddActivity.this);
					progressDialog.setMessage("正在加载中...");
					progressDialog.show();
					Thread thread = new Thread(new DeleteThread());
					thread.start();
				} else {
					Toast.makeText(SignAddActivity.this, "网络加载失败",
							Toast.LENGTH_SHORT).show();
				}
				break;
			// Same validation order as the default case, but this starts ModifyThread, which sends
			// the edited values.
			case R.id.modify_btn:
				consignee = nameText.getText().toString();
				call = phoneText.getText().toString();
				full = fullText.getText().toString();
				if (consignee.trim().equals("")) {
					Toast.makeText(SignAddActivity.this, "收货人不能为空",
							Toast.LENGTH_SHORT).show();
				} else if (call.trim().equals("")) {
					Toast.makeText(SignAddActivity.this, "电话不能为空",
							Toast.LENGTH_SHORT).show();
				} else if (full.trim().equals("")) {
					Toast.makeText(SignAddActivity.this, "详细地址不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					connection = new Connection();
					if (connection.isNetworkAvailable(SignAddActivity.this)) {
						progressDialog = CustomProgressDialog
								.createDialog(SignAddActivity.this);
						progressDialog.setMessage("正在加载中...");
						progressDialog.show();
						Thread thread = new Thread(new ModifyThread());
						thread.start();
					} else {
						Toast.makeText(SignAddActivity.this, "网络加载失败",
								Toast.LENGTH_SHORT).show();
					}
				}

				break;
			default:
				break;
			}
		}
	};

	class DefaultThread implements Runnable {

		public void run() {
			// Assigns the shared preferences field on the worker thread; the user id is read from
			// info under userId, empty if absent.
			preferences = getSharedPreferences("info", Context.MODE_PRIVATE);
			String urlPath = "http://api.shop.example/port/user_location_defaultUpdate.php?id="
					+ id + "&member_id=" + preferences.getString("userId", "");
			HttpGet httpGet = new HttpGet(urlPath);
			HttpResponse httpResponse = null;
			try {
				// A failure here is only printed and leaves httpResponse null, which the check
				// below turns into a failure message.
				httpResponse = new DefaultHttpClient().execute(httpGet);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Anything but a 200 response, including no response at all, posts 1 with the fixed
			// failure text.
			if (httpResponse != null
					&& httpResponse.getStatusLine().getStatusCode() == 200) {
				try {
					String strResult = EntityUtils.toString(
							httpResponse.getEntity(), "UTF-8");
					Message msg = defaultHandler.obtainMessage();
					JSONObject jsonObject = new JSONObject(strResult);
					// Both keys are required; if either is missing, JSONException replaces the
					// server text with the generic failure text.
					error = jsonObject.getString("error");
					int code = jsonObject.getInt("code");
					// Code 0 means success. The server's error text is toasted in both cases, so
					// on success it acts as the confirmation message.
					if (code == 0) {
						msg.what = 0;
						defaultHandler.sendMessage(msg);
					} else {
						msg.what = 1;
						defaultHandler.sendMessage(msg);
					}
				} catch (ParseException e) {
					e.printStackTrace();
					error = "网络加载失败";
					defaultHandler.sendEmptyMessage(1);
				} catch (IOException e) {
					e.printStackTrace();
					error = "网络加载失败";
					defaultHandler.sendEmptyMessage(1);
				} catch (JSONException e) {
					e.printStackTrace();
					error = "网络加载失败";
					defaultHandler.sendEmptyMessage(1);
				}
			} else {
				error = "网络加载失败";
				defaultHandler.sendEmptyMessage(1);
			}
		}

	}

	/**
	 * Created on the main thread when the activity is constructed, so handleMessage runs there and
	 * may show toasts and call finish().
	 */
	Handler defaultHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				Toast.makeText(SignAddActivity.this, error, Toast.LENGTH_SHORT)
						.show();
				// Closes the screen only on success; on failure the form stays open for another
				// try.
				finish();
			} else {
				Toast.makeText(SignAddActivity.this, error, Toast.LENGTH_SHORT)
						.show();
			}
			// Dismissed after either outcome, so the progress dialog never outlives the request.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		};
	};

	class ModifyThread implements Runnable {

		public void run() {
			// user input is percent-encoded so it stays a single query value
			String user_name = Uri.encode(nameText.getText().toString());
			String user_phone = Uri.encode(phoneText.getText().toString());
			String detail_region = Uri.encode(fullText.getText().toString());
			// Unlike the other two requests, this one sends no user id; the address is identified
			// by id alone.
			String urlPath = "http://api.shop.example/port/user_location_update.php?id="
					+ id
					+ "&user_name="
					+ user_name
					+ "&user_phone="
					+ user_phone
					+ "&detail_region="
					+ detail_region;
			HttpGet httpGet = new HttpGet(urlPath);
			HttpResponse httpResponse = null;
			try {
				httpResponse = new DefaultHttpClient().execute(httpGet);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (httpResponse != null
					&& httpResponse.getStatusLine().getStatusCode() == 200) {
				try {
					String strResult = EntityUtils.toString(
							httpResponse.getEntity(), "UTF-8");
					// Response handling matches DefaultThread, but results are posted to
					// modifyHandler.
					Message msg = modifyHandler.obtainMessage();
					JSONObject jsonObject = new JSONObject(strResult);
					error = jsonObject.getString("error");
					int code = jsonObject.getInt("code");
					if (code == 0) {
						msg.what = 0;
						modifyHandler.sendMessage(msg);
					} else {
						msg.what = 1;
						modifyHandler.sendMessage(msg);
					}
				} catch (ParseException e) {
					e.printStackTrace();
					error = "网络加载失败";
					modifyHandler.sendEmptyMessage(1);
				} catch (IOException e) {
					e.printStackTrace();
					error = "网络加载失败";
					modifyHandler.sendEmptyMessage(1);
				} catch (JSONException e) {
					e.printStackTrace();
					error = "网络加载失败";
					modifyHandler.sendEmptyMessage(1);
				}
			} else {
				error = "网络加载失败";
				modifyHandler.sendEmptyMessage(1);
			}
		}

	}

	/**
	 * Behaves exactly like defaultHandler: it toasts error, finishes on 0, then dismisses the
	 * dialog.
	 */
	Handler modifyHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				Toast.makeText(SignAddActivity.this, error, Toast.LENGTH_SHORT)
						.show();
				finish();
			} else {
				Toast.makeText(SignAddActivity.this, error, Toast.LENGTH_SHORT)
						.show();
			}
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		};
	};

	class DeleteThread implements Runnable {

		public void run() {
			// Uses a local preferences variable instead of the shared field, but reads the same
			// info/userId value.
			SharedPreferences preferences = getSharedPreferences("info",
					Context.MODE_PRIVATE);
			String user_Id = preferences.getString("userId", "");
			// Here the user id is sent as user_Id, while the default request names it member_id.
			String urlPath = "http://api.shop.example/port/user_location_delete.php?id="
					+ id + "&user_Id=" + user_Id;
			HttpGet httpGet = new HttpGet(urlPath);
			HttpResponse httpResponse = null;
			try {
				httpResponse = new DefaultHttpClient().execute(httpGet);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (httpResponse != null
					&& httpResponse.getStatusLine().getStatusCode() == 200) {
				try {
					String strResult = EntityUtils.toString(
							httpResponse.getEntity(), "UTF-8");
					// Same parsing and failure handling as the other two workers; results go to
					// deleteHandler.
					Message msg = deleteHandler.obtainMessage();
					JSONObject jsonObject = new JSONObject(strResult);
					error = jsonObject.getString("error");
					int code = jsonObject.getInt("code");
					if (code == 0) {
						msg.what = 0;
						deleteHandler.sendMessage(msg);
					} else {
						msg.what = 1;
						deleteHandler.sendMessage(msg);
					}
				} catch (ParseException e) {
					e.printStackTrace();
					error = "网络加载失败";
					deleteHandler.sendEmptyMessage(1);
				} catch (IOException e) {
					e.printStackTrace();
					error = "网络加载失败";
					deleteHandler.sendEmptyMessage(1);
				} catch (JSONException e) {
					e.printStackTrace();
					error = "网络加载失败";
					deleteHandler.sendEmptyMessage(1);
				}
			} else {
				error = "网络加载失败";
				deleteHandler.sendEmptyMessage(1);
			}
		}

	}

	Handler deleteHandler = new Handler() {
		public void handleMessage(Message msg) {
			// As in the other handlers, the server's text is toasted and the screen finishes only
			// on code 0.
			if (msg.what == 0) {
				Toast.makeText(SignAddActivity.this, error, Toast.LENGTH_SHORT)
						.show();
				finish();
			} else {
				Toast.makeText(SignAddActivity.this, error, Toast.LENGTH_SHORT)
						.show();
			}
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		};
	};
}
