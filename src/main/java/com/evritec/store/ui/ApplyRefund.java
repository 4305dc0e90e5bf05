/*
 * Submits a refund request for one order, identified by the order_id and order_amount passed in
 * the intent extras. The screen shows the amount, requires at least one ticked reason or some
 * typed text, and sends the combined reason as an order update of type 3 on a worker thread. The
 * worker parses the JSON reply and posts to refundHandler. On code 0 the handler calls
 * ExitApplication.exit, which closes the activities registered with it, this one included;
 * otherwise it toasts the error and stays open.
 */
package com.evritec.store.ui;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evritec.store.R;
import com.evritec.store.application.ExitApplication;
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

public class ApplyRefund extends BaseActivity {
	private String order_amount, order_id;
	private String point, myMoney;
	private TextView moneyText;
	private EditText demandText;
	private CheckBox wrongBox, wantBox, slowBox;
	private Button backButton, sureButton;
	private CustomProgressDialog progressDialog = null;
	private String error;
	/**
	 * Server "code" from the last reply; set on the worker thread before refundHandler is
	 * messaged.
	 */
	private int code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.refund_cause);
		// The extras must carry both "order_id" and "order_amount"; they are read before
		// findViewById, which uses order_amount for the label.
		Bundle bundle =  this.getIntent().getExtras();
		order_id = bundle.getString("order_id");
		order_amount = bundle.getString("order_amount");
		findViewById();
		// Registering with ExitApplication lets the success path close this activity together with
		// the others it holds.
		ExitApplication.getInstance().addActivity(this);
	}
	
	protected void findViewById() {
		moneyText = (TextView) findViewById(R.id.refund_money);
		demandText = (EditText) findViewById(R.id.demand);
		wrongBox = (CheckBox) findViewById(R.id.wrong_check);
		wantBox = (CheckBox) findViewById(R.id.want_check);
		slowBox = (CheckBox) findViewById(R.id.slow_check);
		backButton = (Button) findViewById(R.id.refund_back);
		sureButton = (Button) findViewById(R.id.sure_refund);
		
		backButton.setOnClickListener(clickListener);
		sureButton.setOnClickListener(clickListener);
		// The checkboxes share the listener, but the switch has no case for their ids, so a click
		// only toggles the box.
		wrongBox.setOnClickListener(clickListener);
		wantBox.setOnClickListener(clickListener);
		slowBox.setOnClickListener(clickListener);
		moneyText.setText(order_amount + "元");
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.refund_back:
				finish();
				break;
			case R.id.sure_refund:
				// Submission is blocked only when the text is empty and no box is ticked; the
				// length is not trimmed, so a single space counts as a reason.
				if(demandText.getText().toString().length() == 0 && !wrongBox.isChecked() && !wantBox.isChecked() && !slowBox.isChecked()) {
					Toast.makeText(ApplyRefund.this, "退款总要给个理由吧", Toast.LENGTH_SHORT).show();
				} else {
					netWork();
				}
				break;
			}
		}
	};
	
	public void netWork() {
		Connection conn = new Connection();
		if(conn.isNetworkAvailable(this)){
			progressDialog = CustomProgressDialog.createDialog(this);
	        progressDialog.setMessage("正在加载中...");
	        progressDialog.show();
			Thread refundThread = new Thread(new RefundThread());
			refundThread.start();
			
		} else {
			Toast.makeText(ApplyRefund.this, "网络加载失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * On what=0 the dialog is not dismissed here; exit() ends the registered activities. On
	 * failure the toast is shown and the dialog is dismissed.
	 */
	Handler refundHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if(msg.what == 0) {
				ExitApplication.getInstance().exit();
			} else {
				Toast.makeText(ApplyRefund.this, error, Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();
			}
		}
	};
	
	class RefundThread implements Runnable {

		@Override
		public void run() {
			String content = demandText.getText().toString();
			// 勾选的理由排在填写的理由前面
			for (CheckBox box : new CheckBox[] { slowBox, wantBox, wrongBox }) {
				if (box.isChecked()) {
					content = box.getText() + (content.length() == 0 ? "" : "，") + content;
				}
			}
			// order_id is appended as received and type=3 is fixed; only the reason text is
			// Uri-encoded.
			String str = "http://api1.store.example/port/user_order_update.php?order_id=" + order_id
					+ "&type=3&rebate_content=" + Uri.encode(content);
			HttpGet httpget = new HttpGet(str);
			HttpResponse httpResponse = null;
			try {
				httpResponse = new DefaultHttpClient().execute(httpget);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// execute failed with an exception, so the failure branch runs and the method returns
			// before the status line is read.
			if (httpResponse == null) {
				error = "网络加载失败";
				refundHandler.sendEmptyMessage(1);
				return;
			}
			//取得返回码
			int state = httpResponse.getStatusLine().getStatusCode();
			if (state == 200) {
				//服务器响应成功，取得服务器返回的数据
				try {
					String strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
					Message msg = refundHandler.obtainMessage();
					JSONObject jsonObject = new JSONObject(strResult);
					error = jsonObject.getString("error");
					code = jsonObject.getInt("code");
					if(code == 0) {
						// Success also requires a "data" object with "point" and "myMoney"; if any
						// is missing, a JSONException turns the reply into the generic failure
						// with what=1.
						JSONObject obj = jsonObject.getJSONObject("data");
						point = obj.getString("point");
						myMoney = obj.getString("myMoney");
						msg.what = 0;
						refundHandler.sendMessage(msg);
					} else {
						msg.what = 1;
						refundHandler.sendMessage(msg);
					}
				} catch (ParseException e) {
					e.printStackTrace();
					error = "网络加载失败";
					refundHandler.sendEmptyMessage(1);
				} catch (IOException e) {
					e.printStackTrace();
					error = "网络加载失败";
					refundHandler.sendEmptyMessage(1);
				} catch (JSONException e) {
					e.printStackTrace();
					error = "网络加载失败";
					refundHandler.sendEmptyMessage(1);
				}
			} else {
				error = "网络加载失败";
				refundHandler.sendEmptyMessage(1);
			}	
		}
	}
}
