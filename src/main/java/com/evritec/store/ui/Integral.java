/*
 * Shows the user's point balance and lets them spend a fixed number of points in an exchange.
 * onCreate starts CurrentThread, which fetches the balance over HTTP and hands it to
 * currentHandler on the main thread to fill the balance fields. Picking one of four radio buttons
 * sets the required points and enables the confirm button. Confirming opens a dialog whose
 * positive button calls netWork, which runs IntegralThread; handler then updates stored
 * preferences and closes the screen. The worker threads and handlers communicate through the
 * shared fields integral, data and error, which a thread writes just before posting its message.
 */
package com.evritec.store.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.evritec.store.R;
import com.evritec.store.base.BaseActivity;
import com.evritec.store.base.Connection;
import com.evritec.store.custom.CustomProgressDialog;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Integral extends BaseActivity{
	
	/**
	 * Point balance as returned by the server; stays null until CurrentThread parses a response,
	 * and the confirm check below relies on that.
	 */
	private String integral;
	private TextView currText;
	private TextView needText;
	private TextView usableText;
	private Button backButton;
	private Button ruleButton;
	private Button sureButton;
	private RadioButton tenButton;
	private RadioButton twentyButton;
	private RadioButton fiftyButton;
	private RadioButton hundredButton;
	private CustomProgressDialog progressDialog = null;
	private String user_Id;
	private int code;
	/**
	 * New balance value returned by the exchange request, saved to preferences under "integral" on
	 * success.
	 */
	private String data;
	/**
	 * Message text shown by either handler: the server's "error" field, or the fixed
	 * network-failure text when the request or parsing fails.
	 */
	private String error;
	private String ticket;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.integral);
		
		// The spinner and worker thread start only when a network is available; otherwise only a
		// toast is shown and the balance fields keep their layout text.
		Connection connection = new Connection();
		if (connection.isNetworkAvailable(Integral.this)) {
			progressDialog = CustomProgressDialog.createDialog(Integral.this);
			progressDialog.setMessage("正在加载中...");
			progressDialog.show();
			Thread currentThread = new Thread(new CurrentThread());
			currentThread.start();
		} else {
			Toast.makeText(Integral.this, "网络加载失败", Toast.LENGTH_SHORT)
					.show();
		}
		
		// Views are bound after the thread starts, which still works because currentHandler runs
		// on the main looper and cannot handle a message until onCreate has returned.
		findViewById();
	}

	@Override
	protected void findViewById() {
		currText = (TextView) findViewById(R.id.current_integral);
		needText = (TextView) findViewById(R.id.need_integral);
		usableText = (TextView) findViewById(R.id.usable_integral);
		backButton = (Button) findViewById(R.id.integral_back);
		ruleButton = (Button) findViewById(R.id.rule_button);
		sureButton = (Button) findViewById(R.id.sure_exchange);
		tenButton = (RadioButton) findViewById(R.id.ten_button);
		twentyButton = (RadioButton) findViewById(R.id.twenty_button);
		fiftyButton = (RadioButton) findViewById(R.id.fifty_button);
		hundredButton = (RadioButton) findViewById(R.id.hundred_button);
		
		backButton.setOnClickListener(clickListener);
		ruleButton.setOnClickListener(clickListener);
		sureButton.setOnClickListener(clickListener);
		tenButton.setOnClickListener(clickListener);
		twentyButton.setOnClickListener(clickListener);
		fiftyButton.setOnClickListener(clickListener);
		hundredButton.setOnClickListener(clickListener);
		// Called after the listeners are attached, because setOnClickListener makes a view
		// clickable again; this keeps confirm inert until an amount is chosen.
		sureButton.setClickable(false);
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.integral_back:
				Integral.this.finish();
				break;
			case R.id.rule_button:
				openActivity(IntegralRule.class);
				break;
			// The radio buttons are not grouped, so each case unchecks the other three itself,
			// enables confirm and writes the required points into needText (1000, 2000, 5000 or
			// 10000).
			case R.id.ten_button:
				twentyButton.setChecked(false);
				fiftyButton.setChecked(false);
				hundredButton.setChecked(false);
				
				sureButton.setClickable(true);
				sureButton.setBackgroundResource(R.drawable.button_shape);
				
				needText.setText("1000");
				break;
			case R.id.twenty_button:
				tenButton.setChecked(false);
				fiftyButton.setChecked(false);
				hundredButton.setChecked(false);
				
				sureButton.setClickable(true);
				sureButton.setBackgroundResource(R.drawable.button_shape);
				
				needText.setText("2000");
				break;
			case R.id.fifty_button:
				tenButton.setChecked(false);
				twentyButton.setChecked(false);
				hundredButton.setChecked(false);
				
				sureButton.setClickable(true);
				sureButton.setBackgroundResource(R.drawable.button_shape);
				
				needText.setText("5000");
				break;
			case R.id.hundred_button:
				tenButton.setChecked(false);
				twentyButton.setChecked(false);
				fiftyButton.setChecked(false);
				
				sureButton.setClickable(true);
				sureButton.setBackgroundResource(R.drawable.button_shape);
				
				needText.setText("10000");
				break;
			case R.id.sure_exchange:
				// Both values are read back from the TextViews; usableText holds the loaded
				// balance, and needText is only filled in once an amount has been picked.
				final String need = needText.getText().toString();
				final String use = usableText.getText().toString();
				// Example: usable 1500 and need 2000 gives the insufficient-points toast, while
				// 2000 against 2000 opens the dialog. If integral is still null, the comparison is
				// skipped and the dialog opens directly.
				if(integral!=null&&Integer.parseInt(use)<Integer.parseInt(need)){
					Toast.makeText(Integral.this, "您的积分不足", Toast.LENGTH_SHORT).show();
				}else {
					AlertDialog.Builder builder = new AlertDialog.Builder(Integral.this);
					builder.setNegativeButton("取消", null);
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							// The exchange request is sent only after the user accepts the dialog;
							// cancelling does nothing.
							netWork();
							
						}
					});
					builder.setMessage("是否确定兑换？");
					builder.create().show();
					
				}
			default:
				break;
			}
		}
	};
	
	/**
	 * Runs on the main thread: what 0 copies the loaded balance into both the current and usable
	 * fields, and any other value shows error. The spinner is dismissed in both cases.
	 */
	Handler currentHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				if (integral != null) {
					currText.setText(integral);
					usableText.setText(integral);
				}
			} else {
				Toast.makeText(Integral.this, error, Toast.LENGTH_SHORT).show();
			}
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		};
	};
	class CurrentThread implements Runnable {

		@Override
		public void run() {
			
			SharedPreferences preferences = getSharedPreferences("info",
					MODE_PRIVATE);
			// The user id comes from the "info" preferences and defaults to an empty string, which
			// is then sent as an empty user_Id parameter.
			user_Id = preferences.getString("userId", "");

			String url = "http://api.shop.example/port/myPoint.php" + "?user_Id="
					+ user_Id;
			HttpGet httpGet = new HttpGet(url);
			HttpResponse httpResponse = null;

			try {
				HttpClient httpClient = new DefaultHttpClient();
				httpResponse = httpClient.execute(httpGet);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A null response, left behind when execute threw, is treated the same as a non-200
			// status: the failure text is stored and message 1 is sent.
			if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity httpEntity = httpResponse.getEntity();
				String response;
				try {
					response = EntityUtils.toString(httpEntity, "UTF-8");
					android.os.Message message = currentHandler
							.obtainMessage();
					JSONObject jsonObject = new JSONObject(response);
					JSONObject dataObject = jsonObject.getJSONObject("data");
					// The point value is read before code is checked, so any response lacking
					// data.point ends in the JSONException branch, even when it carries a server
					// error message.
					integral = dataObject.getString("point");
					code = jsonObject.getInt("code");
					if (code == 0) {
						message.what = 0;
						currentHandler.sendMessage(message);
					} else {
						error = jsonObject.getString("error");
						message.what = 1;
						currentHandler.sendMessage(message);
					}
				} catch (ParseException e) {
					e.printStackTrace();
					error = "网络加载失败";
					currentHandler.sendEmptyMessage(1);
				} catch (IOException e) {
					e.printStackTrace();
					error = "网络加载失败";
					currentHandler.sendEmptyMessage(1);
				} catch (JSONException e) {
					e.printStackTrace();
					error = "网络加载失败";
					currentHandler.sendEmptyMessage(1);
				}
			} else {
				error = "网络加载失败";
				currentHandler.sendEmptyMessage(1);
			}
		}

	}
	
	/**
	 * Same availability check and spinner as onCreate, but starts the exchange request instead of
	 * the balance fetch.
	 */
	public void netWork() {
		Connection connection = new Connection();
		if (connection.isNetworkAvailable(Integral.this)) {
			progressDialog = CustomProgressDialog.createDialog(Integral.this);
			progressDialog.setMessage("正在加载中...");
			progressDialog.show();
			Thread currentThread = new Thread(new IntegralThread());
			currentThread.start();
		} else {
			Toast.makeText(Integral.this, "网络加载失败", Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	class IntegralThread implements Runnable {

		@Override
		public void run() {
			SharedPreferences preferences = getSharedPreferences("info",
					MODE_PRIVATE);
			String id = preferences.getString("userId", "");
			// The amount sent to the server is whatever needText currently shows, which the radio
			// cases set.
			String point = needText.getText().toString();
			System.out.println(id);
			System.out.println(point);

			String url = "http://api.shop.example/port/user_jifen_duihuan.php"
					+ "?user_Id=" + id + "&dh_point=" + point;
			HttpGet httpGet = new HttpGet(url);
			HttpResponse httpResponse = null;
			
			try {
				HttpClient httpClient = new DefaultHttpClient();
				httpResponse = httpClient.execute(httpGet);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity httpEntity = httpResponse.getEntity();
				String response;
				try {
					response = EntityUtils.toString(httpEntity, "UTF-8");
					android.os.Message message = handler.obtainMessage();
					JSONObject jsonObject = new JSONObject(response);
					// Both data and error are read for every response, so a response without
					// either field goes to the JSONException branch; on success the server's
					// "error" text becomes the confirmation toast.
					data = jsonObject.getString("data");
					error = jsonObject.getString("error");
					int code = jsonObject.getInt("code");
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
	
	/**
	 * On success the stored "redpacket_count" is increased by one (for example "3" becomes "4"),
	 * the new balance in data is saved as "integral", and the activity finishes. Integer.parseInt
	 * needs that count to be present and numeric, because its empty default would throw.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what==0){
				SharedPreferences preferences = getSharedPreferences("info",
						MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				int ticketCount = Integer.parseInt(preferences.getString(
						"redpacket_count", ""))+1;
				ticket = String.valueOf(ticketCount);
				editor.putString("redpacket_count", ticket);
				editor.putString("integral", data);
				editor.commit();	
				finish();
				Toast.makeText(Integral.this, error, Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(Integral.this, error, Toast.LENGTH_SHORT).show();
			}
			// The spinner is dismissed after either result, including the success path that has
			// already called finish.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		};
	};
}
