/*
 * Lists the user's orders in an expandable list and opens a detail screen when a child row is
 * tapped. The "from" extra selects the request: "wait" asks for code=1 orders, and any other value
 * asks for all orders. OrderThread fetches the orders in the background and appends each entry of
 * the reply's "data" array to arrayList. orderHandler then shows that list, or the empty-order
 * layout, or a toast. When the detail screen returns with result code 0, arrayList is cleared and
 * the fetch runs again.
 */
package com.evritec.store.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evritec.store.R;
import com.evritec.store.adapter.OrderAdapter;
import com.evritec.store.application.ExitApplication;
import com.evritec.store.base.BaseActivity;
import com.evritec.store.base.Connection;
import com.evritec.store.custom.CustomProgressDialog;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderActivity extends BaseActivity {
	private ExpandableListView listView;    //数据展示列表
	private OrderAdapter adapter;           //数据适配器
	private Button backButton;
	/**
	 * Compared only with "wait"; every other value requests all orders.
	 */
	private String from;   				    //判断等待付款和其他页面跳转的变量
	private String error;
	private RelativeLayout layout;   		//没有订单的时候显示的布局
	/**
	 * Holds the raw entries of every successful reply; it is only emptied in onActivityResult
	 * before a reload.
	 */
	private ArrayList<Object> arrayList = new ArrayList<Object>();
	private CustomProgressDialog progressDialog = null;
	private JSONArray[] info;
	/**
	 * A single map reused for every tap, so each put overwrites the previous order's value for
	 * that key.
	 */
	private Map<String, String> order_data = new HashMap<String, String>();
	private ArrayList<Map<String, String>> order_info = new ArrayList<Map<String,String>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_manage);
		// The launching intent must carry extras, because getExtras is dereferenced directly.
		from = getIntent().getExtras().getString("from");
		findViewById();
		netWork();							//联网获得数据
		// Registers the activity with ExitApplication's shared instance.
		ExitApplication.getInstance().addActivity(this);
	}
	@Override
	protected void findViewById() {
		layout = (RelativeLayout) findViewById(R.id.no_order_rll);
		backButton = (Button) findViewById(R.id.order_manage_back);
		backButton.setOnClickListener(clickListener);
		listView = (ExpandableListView) findViewById(R.id.order_manage_list);	
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// 读适配器显示的订单：重新加载时清空、后台添加都不动它
				info = new JSONArray[adapter.getGroupCount()];
				// Copies every group out of the current adapter; each group must be a JSONArray or
				// the cast fails.
				for (int i = 0; i < adapter.getGroupCount(); i++) {
					info[i] = (JSONArray) adapter.getGroup(i);
				}
				order_info.clear();
				try {
					// The order fields are read from the last element of the tapped group; for a
					// group of 3 elements that is index 2. A missing key throws JSONException, and
					// then nothing opens.
					JSONObject jsonObject = (JSONObject) info[groupPosition].get(info[groupPosition].length()-1);
					order_data.put("order_id", jsonObject.getString("order_id"));
					order_data.put("order_code", jsonObject.getString("order_code"));
					order_data.put("pay_id", jsonObject.getString("pay_id"));
					order_data.put("pay_status", jsonObject.getString("pay_status"));
					order_data.put("address", jsonObject.getString("address"));
					order_data.put("bonus", jsonObject.getString("bonus"));
					order_data.put("s_name", jsonObject.getString("s_name"));
					order_data.put("mobile", jsonObject.getString("mobile"));
					order_data.put("order_amount", jsonObject.getString("order_amount"));
					order_data.put("add_time", jsonObject.getString("add_time"));
					order_data.put("confirm_time", jsonObject.getString("confirm_time"));
					order_data.put("pay_time", jsonObject.getString("pay_time"));
					order_data.put("shipping_time", jsonObject.getString("shipping_time"));
					order_data.put("cancel_time", jsonObject.getString("cancel_time"));
					order_data.put("refund_time", jsonObject.getString("refund_time"));
					order_data.put("comment_yn", jsonObject.getString("comment_yn"));
					order_data.put("type", jsonObject.getString("type"));
					order_data.put("market_id", jsonObject.getString("market_id"));
					order_data.put("market_name", jsonObject.getString("market_name"));
					order_data.put("market_img", jsonObject.getString("market_img"));
					order_data.put("market_location", jsonObject.getString("market_location"));
					order_data.put("market_phone", jsonObject.getString("market_phone"));
					// order_info was cleared above, so it now holds exactly this one map.
					order_info.add(order_data);
					Intent intent = new Intent();
					intent.putExtra("mark", "order");
					intent.putExtra("order_info", order_info);
					intent.setClass(OrderActivity.this, OrderDetail.class);
					// Request code 0; the detail screen's result is handled in onActivityResult.
					startActivityForResult(intent, 0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Returning false reports the click as not handled.
				return false;
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode 0 equals Activity.RESULT_CANCELED, so a detail screen closed without setting
		// a result also triggers a reload.
		if (resultCode == 0) {
			// Cleared first because OrderThread only appends; without this, a reload would show
			// every order twice.
			arrayList.clear();
			netWork();
		}
	}
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.order_manage_back:
				OrderActivity.this.finish();
				break;
			}
		}
	};
	
    //联网函数
	public void netWork(){
		
		Connection connection=new Connection();  
        boolean flag=connection.isNetworkAvailable(this);  
        if (flag){ 
        	progressDialog = CustomProgressDialog.createDialog(OrderActivity.this);
            progressDialog.setMessage("正在加载中...");
            progressDialog.show();
            Thread orderThread = new Thread(new OrderThread());
    		orderThread.start();
        }else{  
            Toast.makeText(OrderActivity.this, "网络加载失败", Toast.LENGTH_SHORT).show();   
        }
		
	}
	
	//联网获取数据
	class OrderThread implements Runnable {

		@Override
		public void run() {
			SharedPreferences preferences = getSharedPreferences("info",
					Context.MODE_PRIVATE);
			String userId = preferences.getString("userId", "");
			String url;
			if (from.equals("wait")) {
				url = "http://api-two.example/port/user_order_list.php?user_Id="
						+ userId + "&code=1";
			} else {
				url = "http://api-two.example/port/user_order_list.php?user_Id="
						+ userId + "&code=all";
			}

			HttpGet httpRequest = new HttpGet(url);
			HttpResponse httpResponse = null;
			try {
				httpResponse = new DefaultHttpClient().execute(httpRequest);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == 200) {
				JSONObject jsonObject;
				
				try {
					String strResult = EntityUtils.toString(
							httpResponse.getEntity(), "UTF-8");
					// 消息
					Message msg = orderHandler.obtainMessage();
					// 解析结果数据
					jsonObject = new JSONObject(strResult);
					JSONArray array = jsonObject.getJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						// Appends to the shared list from the background thread; orderHandler
						// reads it after the message arrives.
						arrayList.add(array.get(i));
					}
					error = jsonObject.getString("error");
					int code = jsonObject.getInt("code");
					// Code 0 means success even when "data" is empty; the handler then shows the
					// no-order layout.
					if (code == 0) {
						msg.what = 0;
						orderHandler.sendMessage(msg);
					} else {
						msg.what = 1;
						orderHandler.sendMessage(msg);
					}
				} catch (ParseException e) {
					e.printStackTrace();
					error = "网络加载失败";
					orderHandler.sendEmptyMessage(1);
				} catch (IOException e) {
					e.printStackTrace();
					error = "网络加载失败";
					orderHandler.sendEmptyMessage(1);
				} catch (JSONException e) {
					e.printStackTrace();
					error = "网络加载失败";
					orderHandler.sendEmptyMessage(1);
				}
			} else {
				error = "网络加载失败";
				orderHandler.sendEmptyMessage(1);
			}
		};
	}
	
	//线程间通信
		Handler orderHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				if (msg.what == 0) {
					// An empty successful reply hides the list and shows the no-order layout
					// instead.
					if (arrayList.size() == 0) {
						listView.setVisibility(View.GONE);
						layout.setVisibility(View.VISIBLE);
					} else {
						adapter = new OrderAdapter(getApplicationContext(),
								arrayList);
						adapter.notifyDataSetChanged();
						listView.setAdapter(adapter);
						// Uses arrayList.size() as the group count and expands every group, so
						// children are visible without tapping.
						for (int i = 0; i < arrayList.size(); i++) {
							listView.expandGroup(i);
						}
					}
				} else {
					Toast.makeText(OrderActivity.this, error, Toast.LENGTH_SHORT)
					.show();
				}
				// Dismissed after success or failure alike; the null check covers the case where
				// no dialog was created.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}

			}
		};
	
	LayoutInflater layoutInflater;
	 
	
}
