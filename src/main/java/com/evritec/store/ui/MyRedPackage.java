/*
 * Fetches the current user's red packages from a server and shows them in a list, or shows a toast
 * when loading fails. onCreate binds the views first and then calls netWork, which checks
 * connectivity, shows a progress dialog and starts MyThread. MyThread reads userId from the "info"
 * preferences, sends a GET request, parses the JSON reply into the array, error and code fields,
 * and posts what 0 or 1 to myHandler. The handler processes messages on the thread that created
 * the activity. It reads those fields, so they are always written before the message is sent.
 */
package com.evritec.store.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.evritec.store.R;
import com.evritec.store.adapter.MyPackageAdapter;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyRedPackage extends BaseActivity{
	private ListView listView;  //数据展示列表
	private JSONArray array;
	/**
	 * Result code from the reply; only 0 leads to the list being shown.
	 */
	private int code;
	/**
	 * Text for the failure toast: either the server's "error" value or the local failure message,
	 * which replaces it.
	 */
	private String error;
	/**
	 * Created on each netWork call that finds a connection and dismissed by myHandler after either
	 * outcome.
	 */
	private CustomProgressDialog progressDialog = null;
    private Button backButton;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_red_package);
		findViewById();
		// Runs after findViewById so that listView exists when the handler later sets its adapter.
		netWork();						 //联网获取数据
	}
	
    //View点击事件
	View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch(v.getId()){
				case R.id.my_packaeg_back:
					MyRedPackage.this.finish();
					break;
				}
			}
		};
	
	//UI控件初始化
	@Override
	protected void findViewById() {
		listView = (ListView) findViewById(R.id.my_package_list);
		backButton = (Button) findViewById(R.id.my_packaeg_back);
		backButton.setOnClickListener(clickListener);
	}
	
	//联网加载数据
	public void netWork(){
		Connection connection=new Connection();  
        // With no connection, only a toast appears: no dialog, no thread, and the list stays
        // empty.
        boolean flag=connection.isNetworkAvailable(this);  
        if (flag){  
        	//提示数据正在加载中
        	progressDialog = CustomProgressDialog.createDialog(MyRedPackage.this);
            progressDialog.setMessage("正在加载中...");
            progressDialog.show();
            // The request runs off the UI thread, and results come back only through myHandler.
            Thread myThread = new Thread(new MyThread());
    		myThread.start();
        }else{  
        	Toast.makeText(MyRedPackage.this, "网络加载失败", Toast.LENGTH_SHORT).show();   
        }
	}
	
	//网络连接方法
	class MyThread implements Runnable {  
	    
		@Override
		public void run() {
			SharedPreferences preferences = getSharedPreferences("info",
					Context.MODE_PRIVATE);
			// If no userId is stored, this is an empty string, so the request goes out with an
			// empty user_Id parameter.
			String userId = preferences.getString("userId", "");    //获得用户的id
			String url = "http://api-one.example/port/r_unconfirmedHongbao.php?user_Id="+userId;
       	    HttpGet httpRequest = new HttpGet(url);  
       	    HttpResponse httpResponse = null; 
       	 // If execute throws, httpResponse stays null and the else branch below reports the
       	 // failure.
       	 try {                
       		httpResponse = new DefaultHttpClient().execute(httpRequest);                  
       		} catch (ClientProtocolException e) {                      
       		e.printStackTrace();                  
       		} catch (IOException e) {                      
       			e.printStackTrace();                 
       		} 
       	 
       	 // A null response and any status other than 200 are handled the same way, as failure
       	 // message 1.
       	 if(httpResponse != null && httpResponse.getStatusLine().getStatusCode() == 200){ 
       		 try {                           
       			String strResult = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");            
       			Message msg = myHandler.obtainMessage();
       			//解析获得的数据封装在JSONArray中
       			JSONObject jObject = new JSONObject(strResult);
       			// A missing "data", "error" or "code" key throws JSONException, so the reply is
       			// treated as a failed load.
       			array = jObject.getJSONArray("data");
       			error = jObject.getString("error");
       			
       			code = jObject.getInt("code");
       			System.out.println(array);
       			// For example, code 0 sends what 0 and the list is filled; code 2 sends what 1 and
       			// the server's error text is shown.
       			if(code==0){
       				msg.what=0;
       				myHandler.sendMessage(msg);
       			}else{
       				msg.what=1;
       				myHandler.sendMessage(msg);
       			}   
       		}catch (ParseException e) {                              
       			e.printStackTrace();               
       			error = "网络加载失败";
       			myHandler.sendEmptyMessage(1);
       		} catch (IOException e) {                              
       			e.printStackTrace();                       
       			error = "网络加载失败";
       			myHandler.sendEmptyMessage(1);
       		} catch (JSONException e) {                              
       			e.printStackTrace();                       
       			error = "网络加载失败";
       			myHandler.sendEmptyMessage(1);
       		} 
       		 
       	} else {
       		error = "网络加载失败";
       		myHandler.sendEmptyMessage(1);
       	}
	 }
		
	}

    //线程间通信函数  
    Handler myHandler = new Handler(){  
	        public void handleMessage(Message msg) { 
	        	
	        	// Each success builds a new adapter over the latest array, replacing whatever the
	        	// list showed before.
	        	if (msg.what == 0) {
     
	        		MyPackageAdapter packageAdapter = new MyPackageAdapter(MyRedPackage.this, array);
	        		packageAdapter.notifyDataSetChanged();
	        		listView.setAdapter(packageAdapter);
				} else {
					Toast.makeText(MyRedPackage.this, error, Toast.LENGTH_SHORT).show();
				}
	        	if (progressDialog != null) {
					progressDialog.dismiss();
				}
	        }
    };
}
