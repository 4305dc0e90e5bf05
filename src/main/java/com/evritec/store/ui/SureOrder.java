/*
 * Confirms a cart order and submits it. onCreate reads total, shop_id and the cart rows (mapInfo)
 * from the intent extras, and findViewById fills the list, the total, the default payment and the
 * default address from the "info" preferences. Tapping OK checks the address, maps the chosen
 * payment to pay_id and starts OrderThread, which builds the request and posts to orderHandler. On
 * success the handler stores the new balance and then either opens AlipayPop for online payment or
 * goes straight to the order list. Closing AlipayPop also leads to the order list.
 */
package com.evritec.store.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evritec.store.R;
import com.evritec.store.adapter.DetailsAdapter;
import com.evritec.store.base.BaseActivity;
import com.evritec.store.base.Connection;
import com.evritec.store.custom.CustomProgressDialog;
import com.evritec.store.view.AlipayPop;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认订单
 */
public class SureOrder extends BaseActivity {
	private Button backButton, okButton;
	private ListView listView;
	private TextView totalText, nameText, phoneText, addText;
	private View addressView;
	private RadioGroup payGroup;
	private EditText remarkText;
	private CustomProgressDialog progressDialog = null;
	private AlipayPop alipayPop;

	/**
	 * total is only displayed and is never sent; shop_id is sent as market_id.
	 */
	private String total, shop_id;
	/**
	 * Cart rows as passed by the caller. Each row must hold shopId and shopNums, which OrderThread
	 * joins into the goods parameter.
	 */
	private ArrayList<Map<String, String>> mapInfo;
	/**
	 * Holds exactly one map (order_id, order_amount) while AlipayPop is shown; it is cleared and
	 * refilled on every successful online order.
	 */
	private ArrayList<Map<String, String>> order_info = new ArrayList<Map<String, String>>();
	/**
	 * Copied from the views when OK is tapped and read by OrderThread, so the request reflects the
	 * form at the moment of the tap.
	 */
	private String s_name, mobile, address, pay_id, remark;
	/**
	 * Written by OrderThread and read by orderHandler once the message arrives.
	 */
	private String error, order_id, order_amount, myMoney;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sure_order);
		Bundle bundle = getIntent().getExtras();
		total = bundle.getString("total");
		shop_id = bundle.getString("shop_id");
		mapInfo = (ArrayList<Map<String, String>>) bundle.get("mapInfo");
		findViewById();
	}

	@Override
	protected void findViewById() {
		backButton = (Button) findViewById(R.id.sure_order_back);
		okButton = (Button) findViewById(R.id.order_ok);
		listView = (ListView) findViewById(R.id.order_details_list);
		totalText = (TextView) findViewById(R.id.total_price);
		addressView = findViewById(R.id.address_ll);
		nameText = (TextView) findViewById(R.id.sure_order_consignee);
		phoneText = (TextView) findViewById(R.id.sure_order_phone);
		addText = (TextView) findViewById(R.id.sure_order_add);
		payGroup = (RadioGroup) findViewById(R.id.pay_way_group);
		remarkText = (EditText) findViewById(R.id.remark_text);
		backButton.setOnClickListener(clickListener);
		okButton.setOnClickListener(clickListener);
		addressView.setOnClickListener(clickListener);

		listView.setAdapter(new DetailsAdapter(this, mapInfo));   //购物车商品
		totalText.setText(total);
		payGroup.check(R.id.cash_pay);   //默认货到付款

		//默认收货地址
		SharedPreferences preferences = getSharedPreferences("info", MODE_PRIVATE);
		// Missing keys give empty strings, and the OK check rejects those until an address is
		// picked.
		nameText.setText(preferences.getString("m_location_name", ""));
		phoneText.setText(preferences.getString("m_location_phone", ""));
		addText.setText(preferences.getString("m_location_region", ""));
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.sure_order_back:
				SureOrder.this.finish();
				break;
			case R.id.address_ll:
				//选择收货地址
				Intent intent = new Intent();
				intent.setClass(SureOrder.this, ManageAddActivity.class);
				intent.putExtra("type", "SureOrder");
				// Request code 0. onActivityResult ignores it and looks only at the result code
				// and the extras.
				startActivityForResult(intent, 0);
				break;
			case R.id.order_ok:
				s_name = nameText.getText().toString();
				mobile = phoneText.getText().toString();
				address = addText.getText().toString();
				remark = remarkText.getText().toString();
				// Only the three address fields are required, and whitespace-only values count as
				// empty; the remark may be empty.
				if (s_name.trim().equals("") || mobile.trim().equals("") || address.trim().equals("")) {
					Toast.makeText(SureOrder.this, "请选择收货地址", Toast.LENGTH_SHORT).show();
					break;
				}
				// Any checked id other than the two named buttons falls through to pay_id 1. This
				// includes cash_pay, which findViewById checks by default.
				switch (payGroup.getCheckedRadioButtonId()) {
				case R.id.alipay_pay:
					pay_id = "2";   //在线支付
					break;
				case R.id.my_balance:
					pay_id = "5";   //余额支付
					break;
				default:
					pay_id = "1";   //货到付款
					break;
				}
				netWork();
				break;
			default:
				break;
			}
		}
	};

	//地址管理返回的收货地址
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 0 is also what a screen reports when it is left without setting a result,
		// and then data is null. The data and extras checks keep the current address in that case.
		if (resultCode == 0 && data != null && data.getExtras() != null) {
			nameText.setText(data.getStringExtra("name"));
			phoneText.setText(data.getStringExtra("phone"));
			addText.setText(data.getStringExtra("address"));
		}
	}

	public void netWork() {
		Connection connection = new Connection();
		if (connection.isNetworkAvailable(this)) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在提交订单...");
			progressDialog.show();
			Thread thread = new Thread(new OrderThread());
			thread.start();
		} else {
			Toast.makeText(this, "网络加载失败", Toast.LENGTH_SHORT).show();
		}
	}

	//下单线程
	class OrderThread implements Runnable {

		@Override
		public void run() {
			SharedPreferences preferences = getSharedPreferences("info", MODE_PRIVATE);
			String user_Id = preferences.getString("userId", "");
			//商品格式 id:数量,id:数量
			StringBuilder goods = new StringBuilder();
			// Builds id:count pairs. For example, rows {shopId 12, shopNums 3} and {shopId 7,
			// shopNums 1} give "12:3,7:1", which Uri.encode turns into "12%3A3%2C7%3A1".
			for (int i = 0; i < mapInfo.size(); i++) {
				if (i > 0) {
					goods.append(",");
				}
				goods.append(mapInfo.get(i).get("shopId")).append(":").append(mapInfo.get(i).get("shopNums"));
			}
			// The free-text fields go through Uri.encode, so spaces, Chinese text or an & in a
			// name or remark stay inside their parameter. user_Id, shop_id and pay_id are appended
			// unencoded.
			String serverURL = "http://api.store.example/port/user_order_insert.php?user_Id=" + user_Id
					+ "&market_id=" + shop_id + "&goods=" + Uri.encode(goods.toString())
					+ "&s_name=" + Uri.encode(s_name) + "&mobile=" + Uri.encode(mobile)
					+ "&address=" + Uri.encode(address) + "&pay_id=" + pay_id
					+ "&remark=" + Uri.encode(remark);
			HttpGet httpGet = new HttpGet(serverURL);
			HttpResponse httpResponse = null;
			try {
				httpResponse = new DefaultHttpClient().execute(httpGet);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Starts as failure with the network text. Only a 200 reply with code 0 and all three
			// data fields switches it to success.
			Message msg = orderHandler.obtainMessage();
			msg.what = 1;
			error = "网络加载失败";
			if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == 200) {
				try {
					String result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
					JSONObject jsonObject = new JSONObject(result);
					// The server's error text is kept for both outcomes: failures show it, and
					// successes without online payment toast it too.
					error = jsonObject.getString("error");
					if (jsonObject.getInt("code") == 0) {
						JSONObject data = jsonObject.getJSONObject("data");
						order_id = data.getString("order_id");
						order_amount = data.getString("order_amount");
						// If myMoney or either earlier key is missing, the JSONException leaves
						// what at 1 although code was 0, so the user sees the server text as a
						// failure.
						myMoney = data.getString("myMoney");
						msg.what = 0;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			orderHandler.sendMessage(msg);
		}
	}

	@SuppressLint("HandlerLeak")
	Handler orderHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog closes first, whatever the outcome.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (msg.what == 0) {
				//更新余额
				SharedPreferences preferences = getSharedPreferences("info", MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				// The balance from the reply replaces the stored myMoney, whatever the payment
				// method.
				editor.putString("myMoney", myMoney);
				editor.commit();
				// pay_id still holds the value set by the last OK tap, because onClick assigns it
				// before netWork runs.
				if (pay_id.equals("2")) {
					//在线支付，弹出支付窗口
					Map<String, String> order_data = new HashMap<String, String>();
					order_data.put("order_id", order_id);
					order_data.put("order_amount", order_amount);
					// AlipayPop reads this list with get(0), so it must hold this single order
					// before the popup is built.
					order_info.clear();
					order_info.add(order_data);
					alipayPop = new AlipayPop(SureOrder.this, clickListener, order_info);
					// Closing the popup in any way, paid or not, opens the order list and finishes
					// this screen.
					alipayPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							orderList();
						}
					});
					// okButton only supplies the window to attach to; the position comes from the
					// gravity, bottom centre with no offset.
					alipayPop.showAtLocation(okButton, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				} else {
					Toast.makeText(SureOrder.this, error, Toast.LENGTH_SHORT).show();
					orderList();
				}
			} else {
				Toast.makeText(SureOrder.this, error, Toast.LENGTH_SHORT).show();
			}
		}
	};

	//打开订单列表
	private void orderList() {
		Intent intent = new Intent();
		intent.setClass(SureOrder.this, OrderActivity.class);
		// "all" tells the order screen which orders to show; the personal centre opens the same
		// screen with "wait".
		intent.putExtra("from", "all");
		startActivity(intent);
		// Finishing removes the confirm screen, so going back from the order list does not return
		// to an order that was already submitted.
		SureOrder.this.finish();
	}
}
