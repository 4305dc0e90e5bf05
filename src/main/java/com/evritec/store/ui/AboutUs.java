/*
 * Shows the app's version name and sends a cooperation request made of a location/scale
 * description, a city and a phone number to the server as an HTTP GET. A submit click checks each
 * field in turn, and only when all are filled does netWork show a progress dialog and start
 * AboutThread on a worker thread. The worker Uri-encodes the fields into the query, parses the
 * JSON reply and stores its message in the shared error field before posting to handler. On the
 * main thread, handler shows that message as a toast and dismisses the dialog.
 */
package com.evritec.store.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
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

public class AboutUs extends BaseActivity {
	private String detail;
	private String city, phone;
	private String version;
	private EditText positionText, cityText, phoneText;
	private Button backButton, subButton;
	private TextView versionText;
	private CustomProgressDialog progressDialog = null;
	/**
	 * Text that the handler shows; the worker always sets it, from the reply's "error" or to the
	 * fixed failure message, before sending any message.
	 */
	private String error;
	/**
	 * The reply's "code"; 0 becomes message what=0 and any other value becomes what=1.
	 */
	private int code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		findViewById();
		// Must run after findViewById, because getVersion writes to versionText.
		getVersion();
	}
	
	@Override
	protected void findViewById() {
		positionText = (EditText) findViewById(R.id.position_scale);
		cityText = (EditText) findViewById(R.id.whereabouts);
		phoneText = (EditText) findViewById(R.id.you_phone);
		versionText = (TextView) findViewById(R.id.version_text);
		backButton = (Button) findViewById(R.id.about_us_back);
		subButton = (Button) findViewById(R.id.submit_button);
		
		backButton.setOnClickListener(clickListener);
		subButton.setOnClickListener(clickListener);
	}
	
	/**
	 * Fields are checked in the order position, city, phone, and only the first blank one gets a
	 * prompt; trim() makes whitespace-only input count as blank.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.about_us_back:
				finish();
				break;
			case R.id.submit_button:
				if(positionText.getText().toString().trim().equals("")) {
					Toast.makeText(AboutUs.this, "请填写详细地址与规模", Toast.LENGTH_SHORT).show();
				} else if(cityText.getText().toString().trim().equals("")) {
					Toast.makeText(AboutUs.this, "请填写您所在的城市", Toast.LENGTH_SHORT).show();
				} else if(phoneText.getText().toString().trim().equals("")) {
					Toast.makeText(AboutUs.this, "请填写电话号码", Toast.LENGTH_SHORT).show();
				} else {
					netWork();
				}
				break;
			}
		}
	};
	
	/**
	 * Reads versionName for this app's own package and sets the label only when it is non-empty;
	 * returns "" when empty, and after an exception returns whatever version holds, possibly null.
	 */
	public String getVersion() {
		try {
		PackageManager manager = this.getPackageManager();
		PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
		version = info.versionName;
		if (version!=null && version.length()>0) {
			versionText.setText("当前版本：" + version);
		} else {
			return "";
		}
		} catch (Exception e) {
		e.printStackTrace();
		}
		return version;
	}
	
	/**
	 * The dialog and worker are started only when Connection reports a network; otherwise a
	 * failure toast is shown and nothing is sent.
	 */
	public void netWork() {
		Connection conn = new Connection();
		if(conn.isNetworkAvailable(this)){
			progressDialog = CustomProgressDialog.createDialog(this);
	        progressDialog.setMessage("正在加载中...");
	        progressDialog.show();
			Thread aboutThread = new Thread(new AboutThread());
			aboutThread.start();
			
		} else {
			Toast.makeText(AboutUs.this, "网络加载失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Both what values toast the same error text; the dialog is dismissed only if netWork created
	 * it.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if(msg.what == 0) {
				Toast.makeText(AboutUs.this, error, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(AboutUs.this, error, Toast.LENGTH_SHORT).show();
			}
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	};
	
	class AboutThread implements Runnable {

		@Override
		public void run() {
			// The fields are read again here at send time rather than reusing the values checked
			// in the click handler.
			detail = positionText.getText().toString();
			city = cityText.getText().toString();
			phone = phoneText.getText().toString();
			// Each value is Uri-encoded so spaces, non-ASCII text or '&' cannot break the query,
			// e.g. "a&b" is sent as "a%26b".
			String str = "http://api1.store.example/port/Cooperation.php?detail=" + Uri.encode(detail)
					+ "&city=" + Uri.encode(city) + "&phone=" + Uri.encode(phone);
			HttpGet httpget = new HttpGet(str);
			HttpResponse httpResponse = null;
			try {
				httpResponse = new DefaultHttpClient().execute(httpget);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Any exception from execute leaves httpResponse null, so this returns before the
			// status line is read and reports what=1.
			if (httpResponse == null) {
				error = "网络加载失败";
				handler.sendEmptyMessage(1);
				return;
			}
			//取得返回码
			int state = httpResponse.getStatusLine().getStatusCode();
			// Every non-200 status takes the generic failure branch at the end.
			if (state == 200) {
				//服务器响应成功，取得服务器返回的数据
				try {
					String strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
					Message msg = handler.obtainMessage();
					JSONObject jsonObject = new JSONObject(strResult);
					// If "error" is read but "code" is missing, the JSONException handler
					// overwrites error with the generic message.
					error = jsonObject.getString("error");
					code = jsonObject.getInt("code");
					if(code == 0) {
						msg.what = 0;
						handler.sendMessage(msg);
					} else {
						msg.what = 1;
						handler.sendMessage(msg);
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
}
