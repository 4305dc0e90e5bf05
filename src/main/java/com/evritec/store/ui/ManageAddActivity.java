/*
 * Loads the signed-in user's saved addresses from a remote endpoint and lists them. A tapped entry
 * either opens SignAddActivity or is returned to the caller, depending on the "type" extra.
 * netWork starts ManageThread on a worker thread, which fills five index-aligned lists from the
 * JSON reply and posts a message to manageHandler. The handler then binds the adapter on the main
 * thread and dismisses the progress dialog. Coming back to the screen runs onRestart, which
 * empties the lists and runs the same thread again, so the list reloads after AddAddActivity
 * closes.
 */
package com.evritec.store.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.evritec.store.R;
import com.evritec.store.adapter.ManageAddressAdapter;
import com.evritec.store.base.BaseActivity;
import com.evritec.store.base.Connection;
import com.evritec.store.custom.CustomProgressDialog;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageAddActivity extends BaseActivity {
	private Button backButton, addButton;
	private ListView listView;
	private ManageAddressAdapter addressAdapter;
	/**
	 * names, address, phones, ids and status are parallel lists: the entry at index i in each
	 * belongs to the same address record, and a ListView position is used directly as that index.
	 */
	ArrayList<String> names = new ArrayList<String>();
	ArrayList<String> address = new ArrayList<String>();
	ArrayList<String> phones = new ArrayList<String>();
	ArrayList<String> ids = new ArrayList<String>();
	ArrayList<String> status = new ArrayList<String>();
	/**
	 * Text shown on failure; the worker thread sets it before posting to manageHandler, and the
	 * handler reads it.
	 */
	private String error;
	private String from;
	private CustomProgressDialog progressDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.address_manage);
		Bundle bundle=getIntent().getExtras();
		from=bundle.getString("type");//获得上一级activity传递过来的from
		netWork();//加载网络事件
		findViewById();
	}
	@Override
	protected void findViewById() {
		backButton = (Button) findViewById(R.id.ads_manage_back);
		addButton = (Button) findViewById(R.id.add_ads_button);
		backButton.setOnClickListener(clickListener);
		addButton.setOnClickListener(clickListener);
		listView = (ListView)findViewById(R.id.address_manage_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() { //ListView的点击事件
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				Intent intent = new Intent();
				// Only the exact string "FindActivity" takes the forward path, which also passes
				// id and status; any other value returns name, phone and address to the caller.
				if(from.equals("FindActivity")){//如果from是FindActivity，则跳转到SignAddActivity
				intent.setClass(ManageAddActivity.this, SignAddActivity.class);//同时将点击选中的地址信息传到SignAddActivity里面
				intent.putExtra("name", names.get(position));
				intent.putExtra("phone", phones.get(position));
				intent.putExtra("address", address.get(position));
				intent.putExtra("id", ids.get(position));
				intent.putExtra("statu", status.get(position));
				startActivity(intent);
				}else{//否则把点击选中的地址信息返回给上一级activity
					intent.putExtra("name", names.get(position));
					intent.putExtra("phone", phones.get(position));
					intent.putExtra("address", address.get(position));
					// Result code 0 marks a chosen address, while onBackPressed uses 4, so the
					// caller can tell the two apart.
					setResult(0,intent);
					finish();
				}
			}
		});
	}
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		setResult(4,intent);
		finish();		
	}
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// This button closes the screen without calling setResult, unlike the system back key
			// handled in onBackPressed.
			case R.id.ads_manage_back:
				finish();
				break;
			case R.id.add_ads_button:
				// When the add screen closes, this activity restarts and onRestart reloads the
				// list.
				openActivity(AddAddActivity.class);
			default:
				break;
			}
			
		}
	};	
	Handler manageHandler =new Handler(){
	
		public void handleMessage(android.os.Message msg) {
		// what 0 arrives only when the reply parsed and its code field was 0; every other outcome
		// uses 1 and shows the error text instead of binding the list.
		if(msg.what==0){
			// A new adapter is built on each successful load over the same list objects the worker
			// filled; ids is not passed to it.
			addressAdapter=new ManageAddressAdapter(getApplicationContext(), names, address, phones,status);
			listView.setAdapter(addressAdapter);	
			addressAdapter.notifyDataSetChanged();
		}else{
			Toast.makeText(ManageAddActivity.this, error, Toast.LENGTH_SHORT).show();
		}
		// The dialog is dismissed on both outcomes; onRestart creates no new dialog, so this
		// targets the one from the first load.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		
	};
	};
	
	public void netWork() {//联网的方法，和延时条
		Connection connection=new Connection();
		// With no connection, no request is made and no dialog appears, so the list stays empty.
		if(connection.isNetworkAvailable(ManageAddActivity.this)){
		progressDialog = CustomProgressDialog.createDialog(this);
		progressDialog.setMessage("正在加载中...");
		progressDialog.show();
		Thread thread = new Thread(new ManageThread());
		thread.start();	
		}else{
			Toast.makeText(ManageAddActivity.this, "网络加载失败", Toast.LENGTH_SHORT).show();
		}
	}
	class ManageThread implements Runnable{

		@Override
		public void run() {
			SharedPreferences sharedPreferences = getSharedPreferences("info", MODE_PRIVATE);
			// A missing userId yields an empty string, and the request is still sent with an empty
			// member_Id.
			String userId = sharedPreferences.getString("userId", "");
			String serverURL = "http://api1.shop.example/port/user_location_select.php?member_Id="+userId;	
			HttpGet httpRequest = new HttpGet(serverURL);
			HttpResponse httpResponse = null;
			try {
				httpResponse = new DefaultHttpClient().execute(httpRequest);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// If execute threw, httpResponse stays null, which is treated the same as a non-200
			// status.
			if(httpResponse != null && httpResponse.getStatusLine().getStatusCode()==200){
				try {
					String strResult = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
					Message msg = manageHandler.obtainMessage();
					JSONObject jsonObject=new JSONObject(strResult);
					JSONObject data = jsonObject.getJSONObject("data");
					JSONArray list = data.getJSONArray("list");
					// Each item's five fields are read before anything is appended, so a bad item
					// adds nothing itself. Items before it stay in the lists. Example: if the
					// second of three items lacks "status", each list keeps one entry and the
					// failure message is sent.
					for (int i = 0; i < list.length(); i++) {
						JSONObject item = list.getJSONObject(i);
						String name =item.getString("user_name");
						String phone=item.getString("user_phone");
						String adds = item.getString("detail_region");
						String id = item.getString("id");
						String statu = item.getString("status");
						names.add(name);
						phones.add(phone);
						address.add(adds);
						ids.add(id);
						status.add(statu);
					}
					// "error" and "code" are read after the loop, so a reply without data.list
					// goes to the JSONException path even if it carries its own error text.
					error = jsonObject.getString("error");
					int code = jsonObject.getInt("code");
					if(code==0){
						msg.what=0;
						manageHandler.sendMessage(msg);
					}else{
						msg.what=1;
						manageHandler.sendMessage(msg);
					}
					
				} catch (ParseException e) {
					e.printStackTrace();
					error = "网络加载失败";
					manageHandler.sendEmptyMessage(1);
				} catch (IOException e) {
					e.printStackTrace();
					error = "网络加载失败";
					manageHandler.sendEmptyMessage(1);
				} catch (JSONException e) {
					e.printStackTrace();
					error = "网络加载失败";
					manageHandler.sendEmptyMessage(1);
				}
				
			} else {
				error = "网络加载失败";
				manageHandler.sendEmptyMessage(1);
			}
		}
		
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		listView.setAdapter(null);// 列表先不显示：重新加载时清空、后台添加的数据不能点
		// Clearing before the reload keeps the new results from being appended after the old ones.
		clear();
		// This reload skips the network check and the progress dialog that netWork uses.
		Thread mThread = new Thread(new ManageThread());
		mThread.start();
	}
	public void clear(){
		names.clear();
		phones.clear();
		address.clear();
		ids.clear();
		status.clear();
	}
}
