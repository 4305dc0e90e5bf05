/*
 * Shows one order's details and offers the next action allowed for its state. onCreate reads a
 * one-entry order list from the intent extras, then findViewById wires the views and calls
 * buttonState, text and screen, which all read only the first map of that list. buttonState stores
 * a string tag on each action button. click1 and click2 either open another screen or copy a tag
 * into buttonStatu and start TypeThread. TypeThread sends the tag to the server and reports back
 * through typeHandler, which closes the screen with result 0 on success and may update the "info"
 * preferences.
 */
package com.evritec.store.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evritec.store.R;
import com.evritec.store.application.ExitApplication;
import com.evritec.store.base.BaseActivity;
import com.evritec.store.base.Connection;
import com.evritec.store.imagecycle.Constants;
import com.evritec.store.view.AlipayPop;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetail extends BaseActivity {
	
	public static class Constant {
		public static int displayWidth = 0;
		public static int displayHeight = 0;
	}
	
	private String myType = "0";
	/**
	 * Every method reads only index 0 of this list, so the list must hold at least one map with
	 * the keys used below.
	 */
	private ArrayList<Map<String, String>> order_info = new ArrayList<Map<String, String>>();
	private String mark;
	
	private TextView stateText;
	private TextView numText;
	private TextView timeText;
	private TextView ticketView;
	private TextView moneyView;
	private TextView wayView;
	
	private TextView useText;
	private TextView phoneText;
	private TextView addText;
	
	private TextView nameText;
	private TextView locationText;
	private ImageView shopImage;
	private String imageURL;
	
	private Button backButton;
	private Button phoneButton;
	private Button stateButton1;
	private Button stateButton2;
	/**
	 * Holds the tag of the last pressed button that needs a server call; it is set in click1 or
	 * click2 before netWork starts the worker thread that reads it.
	 */
	String buttonStatu;
	private String type;
	private String pay_way;
	private String state;
	private String comment;
	/**
	 * The worker thread fills in error, code and myMoney before it sends its message, so
	 * typeHandler reads values the thread has already written.
	 */
	private String error;
	private int code;
	private String myMoney;
	
	/**
	 * Created only when the pay action (tag "12") is pressed; it gets clickListener, so its pay
	 * button is handled by the pop_pay_btn case.
	 */
	private AlipayPop alipayPop;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_manage_details);
		Bundle bundle = getIntent().getExtras();
		// The list must be in place before findViewById runs, because that method reads it right
		// away through buttonState, text and screen.
		order_info = (ArrayList<Map<String, String>>) bundle.get("order_info");
		mark = bundle.getString("mark");
		findViewById();
		ExitApplication.getInstance().addActivity(this);//将当前activity添加到list中
		
	}

	@Override
	protected void findViewById() {
		stateText = (TextView)findViewById(R.id.state_text);
		numText = (TextView)findViewById(R.id.order_number);
		timeText = (TextView)findViewById(R.id.order_time);
		ticketView = (TextView)findViewById(R.id.order_ticket_text);
		moneyView = (TextView)findViewById(R.id.order_money_text);
		wayView = (TextView)findViewById(R.id.order_way_text);
		phoneText = (TextView)findViewById(R.id.order_phone);
		addText = (TextView)findViewById(R.id.order_add);
		useText = (TextView)findViewById(R.id.order_consignee);
		nameText = (TextView)findViewById(R.id.shop_name_text);
		locationText = (TextView)findViewById(R.id.shop_location_text);
		shopImage = (ImageView)findViewById(R.id.order_shop_image);
		
		backButton = (Button)findViewById(R.id.order_detail_back);
		phoneButton = (Button)findViewById(R.id.contact_btn);
		stateButton1 = (Button)findViewById(R.id.state_change1);
		stateButton2 = (Button)findViewById(R.id.state_change2);
		
		backButton.setOnClickListener(clickListener);
		phoneButton.setOnClickListener(clickListener);
		stateButton1.setOnClickListener(clickListener);
		stateButton2.setOnClickListener(clickListener);
		
		// buttonState must run before any click, because click1 and click2 decide what to do from
		// the tags it sets.
		buttonState();
		text();
		screen();
		
	}

	// Listener定义--------------------------------------------------------------------------------------------------------------------
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.order_detail_back:
				Intent intent = new Intent();
				// The back button and the system back key both return result code 1, while a
				// successful server call or payment returns 0.
				setResult(1, intent);
				OrderDetail.this.finish();
				break;
			case R.id.contact_btn:
				AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetail.this);
				builder.setNegativeButton("取消", null);
				builder.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {  
		            public void onClick(DialogInterface dialog, int which) {
		            	// The dial action uses the shop phone from the first order map; the dialog
		            	// below shows the same number before the call is placed.
		            	Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+order_info.get(0).get("market_phone")));  
	            		startActivity(intent); 
		            }  
		        });
				builder.setMessage("联系店家："+ order_info.get(0).get("market_phone"));
				builder.create().show();
				break;
			case R.id.state_change1:
				click1();
				break;
			case R.id.state_change2:
				click2();
				break;
			// This id belongs to the pay popup built in click1, which shares this listener.
			case R.id.pop_pay_btn:	//付款成功，返回订单列表刷新
				setResult(0, new Intent());
				OrderDetail.this.finish();
				break;
			default:
				break;
			}
		}
	};
	//返回键--------------------------------------------------------------------------------------------------
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		setResult(1, intent);
		OrderDetail.this.finish();
	}
	
	//	获取后台数据-------------------------------------取消接口--------------------------------------------------
	public void netWork(){
		Connection connection = new Connection();
		// With no network the request is skipped and only a toast is shown, so the screen stays
		// open.
		if (connection.isNetworkAvailable(OrderDetail.this)) {
			//开启网络线程
			Thread typeThread = new Thread(new TypeThread());
			typeThread.start();
		}else {
			Toast.makeText(OrderDetail.this, "网络加载失败", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Runs off the main thread and sends the order id with buttonStatu as the type parameter;
	 * every outcome ends in exactly one typeHandler message.
	 */
	class TypeThread implements Runnable {
		@Override
		public void run() {
			String order_id;
			order_id = order_info.get(0).get("order_id");
			System.out.println(buttonStatu);
			String serverURL = "http://api.store.example/port/user_order_update.php?order_id="+order_id + "&type=" + buttonStatu;
			HttpGet request = new HttpGet(serverURL);
			HttpResponse response = null;
			try {
				response = new DefaultHttpClient().execute(request);
			} catch (ClientProtocolException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			// A null response (the request threw) and any status other than 200 both take the
			// failure path below.
			if (response != null && response.getStatusLine().getStatusCode()==200) {
				try {
					String strResult = EntityUtils.toString(response.getEntity(), "UTF-8");
					Message msg = typeHandler.obtainMessage();
					JSONObject jsonObject = new JSONObject(strResult);
					JSONObject jsonObject2 = jsonObject.getJSONObject("data");
					// myMoney is read before error and code, so a reply whose "data" object has no
					// myMoney field throws JSONException and takes the failure path.
					myMoney = jsonObject2.getString("myMoney");
					error = jsonObject.getString("error");
					code = jsonObject.getInt("code");
					// Only a code of 0 counts as success; any other code sends what 1, and
					// typeHandler then shows the server's error text.
					if (code==0) {
						msg.what = 0;
						typeHandler.sendMessage(msg);
					}else {
						msg.what = 1;
						typeHandler.sendMessage(msg);
					}
				} catch (ParseException e) {
					e.printStackTrace();
					// Parse, I/O and JSON failures all set the same error text and send what 1, so
					// the handler treats them just like a rejected request.
					error = "网络加载失败";
					typeHandler.sendEmptyMessage(1);
				} catch (IOException e) {
					e.printStackTrace();
					error = "网络加载失败";
					typeHandler.sendEmptyMessage(1);
				} catch (JSONException e) {
					e.printStackTrace();
					error = "网络加载失败";
					typeHandler.sendEmptyMessage(1);
				}
			} else {
				error = "网络加载失败";
				typeHandler.sendEmptyMessage(1);
			}
		}
	}
	/**
	 * Created on the main thread by the activity, so handleMessage runs on the UI thread and may
	 * change views and start activities.
	 */
	Handler typeHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what==0) {
				Intent intent = new Intent();
				setResult(0, intent);
				// finish() only asks for the screen to close, so the preference updates below
				// still run in this call.
				OrderDetail.this.finish();
				//退掉红包
				if (stateButton2.getTag()!=null) {
					// The tag "4" check uses stateButton2's tag; for example, a bonus of "5.00"
					// gives 5, which is not 0, so one is added to the stored redpacket_count.
					if ((Integer.parseInt((String) stateButton2.getTag())==4 && (int)Double.parseDouble(order_info.get(0).get("bonus"))!=0)) {
						SharedPreferences sharePrefs = getSharedPreferences("info", MODE_PRIVATE);
						SharedPreferences.Editor editor = sharePrefs.edit();
						
						String ticketCount = sharePrefs.getString("redpacket_count","");
						ticketCount = String.valueOf((Integer.parseInt(ticketCount)+1));
						
						editor.putString("redpacket_count", ticketCount);
						editor.commit();
					}
					//退掉余额
					if ((Integer.parseInt((String) stateButton2.getTag())==4 && (int)Double.parseDouble(myMoney)!=0)) {
						SharedPreferences sharePrefs = getSharedPreferences("info", MODE_PRIVATE);
						SharedPreferences.Editor editor = sharePrefs.edit();
						
						editor.putString("myMoney", myMoney);
						editor.commit();
					}
				}
				
			}else {
				// Code 500 sends the message to DisPlay; every other failure, including the local
				// network-error cases, shows a short toast.
				if (code==500) {
					DisPlay(error);
				}else {
					Toast.makeText(OrderDetail.this, error, Toast.LENGTH_SHORT).show();
				}
			}
		};
	};
	//支付状态标签-----------------------------------------------------------------------------------------
	public void screen(){
		// pay_id 2, 5 and 6 get a paid or unpaid label from pay_status; pay_id 1 gets a
		// pay-on-delivery label; 3, 4 and any other id leave stateText unchanged.
		if (Integer.parseInt(order_info.get(0).get("pay_id"))==2 
				|| Integer.parseInt(order_info.get(0).get("pay_id"))==5
				|| Integer.parseInt(order_info.get(0).get("pay_id"))==6) {
			if (Integer.parseInt(order_info.get(0).get("pay_status"))==1) {
				stateText.setBackgroundResource(R.drawable.button_shape3_blue);
				stateText.setText("已付");
			}else if (Integer.parseInt(order_info.get(0).get("pay_status"))==0) {
				stateText.setBackgroundResource(R.drawable.button_shape3_yellow);
				stateText.setText("未付");
			}else {
				// A pay_status other than 0 or 1 only clears the background and sets no text.
				stateText.setBackgroundResource(R.color.white);
			}
		}else if (Integer.parseInt(order_info.get(0).get("pay_id"))==1) {
			stateText.setBackgroundResource(R.drawable.button_shape3_grass);
			stateText.setText("到付");
		}
	}
	
	public void text(){
		numText.setText("订单编号：   "+order_info.get(0).get("order_code"));
		ticketView.setText("代金券号：");
		moneyView.setText("实付金额：");
		wayView.setText("支付方式：");
		// The bonus is cut to an int before the test, so "0.50" gives 0 and is shown as no voucher
		// used, while "5.00" is shown as "5.00元".
		if ((int)Double.parseDouble(order_info.get(0).get("bonus"))==0) {
			ticketView.setText("代金券号：   未使用代金券");
		}else {
			ticketView.setText("代金券号：   "+order_info.get(0).get("bonus")+"元");
		}
		
		// pay_id 2, 3 and 4 all show the same online-payment text; any id not matched here, such
		// as 6, falls to the voucher text.
		if (order_info.get(0).get("pay_id").equals("1")) {
			wayView.setText("支付方式：   货到支付");
		}else if (order_info.get(0).get("pay_id").equals("2")) {
			wayView.setText("支付方式：   在线支付");
		}else if (order_info.get(0).get("pay_id").equals("3")) {
			wayView.setText("支付方式：   在线支付");
		}else if (order_info.get(0).get("pay_id").equals("4")) {
			wayView.setText("支付方式：   在线支付");
		}else if (order_info.get(0).get("pay_id").equals("5")) {
			wayView.setText("支付方式：   余额支付");
		}else {
			wayView.setText("支付方式：   代金券支付");
		}

		// The order type selects which timestamp field is shown; type "5" leaves timeText empty,
		// and any type above 5 shows cancel_time.
		if (order_info.get(0).get("type").equals("0")) {
			timeText.setText("下单时间：   "+order_info.get(0).get("add_time"));
		}else if (order_info.get(0).get("type").equals("1")) {
			timeText.setText("接单时间：   "+order_info.get(0).get("shipping_time"));
		}else if (order_info.get(0).get("type").equals("2")) {
			timeText.setText("确认时间：   "+order_info.get(0).get("confirm_time"));
		}else if (order_info.get(0).get("type").equals("3")) {
			timeText.setText("退款时间：   "+order_info.get(0).get("refund_time"));
		}else if (order_info.get(0).get("type").equals("4")) {
			timeText.setText("取消时间：   "+order_info.get(0).get("cancel_time"));
		}else if (!order_info.get(0).get("type").equals("5")) {
			timeText.setText("取消订单：   "+order_info.get(0).get("cancel_time"));
		}
		
		// This overwrites the label set above and shows order_amount with a currency suffix.
		moneyView.setText("待付金额：   "+order_info.get(0).get("order_amount")+"元");
		useText.setText(order_info.get(0).get("s_name"));
		phoneText.setText(order_info.get(0).get("mobile"));
		addText.setText(order_info.get(0).get("address"));
		
		nameText.setText(order_info.get(0).get("market_name"));
		locationText.setText("店铺地址："+order_info.get(0).get("market_location"));
		imageURL = order_info.get(0).get("market_img");
		// The shop image is loaded by ImageLoader using the shared display options from Constants.
		ImageLoader.getInstance().displayImage(imageURL, shopImage,Constants.IM_IMAGE_OPTIONS);
	}
	//按钮判断---------------------------------------------------------------------------------------------------
	public void buttonState(){
		// These four fields are cached here and later read only by this method.
		type=order_info.get(0).get("type");
		pay_way=order_info.get(0).get("pay_id");
		state=order_info.get(0).get("pay_status");
		comment=order_info.get(0).get("comment_yn");
		// Type "0" with pay_id 1, 5 or 6 hides the first button and gives the second tag "4",
		// which click2 sends straight to the server.
		if (type.equals("0")) {			
			//	货到付款、余额或代金券支付时只显示取消订单按钮
			if (pay_way.equals("1") || pay_way.equals("5") || pay_way.equals("6")) {
				System.out.println("way/////");
				stateButton1.setVisibility(View.GONE);
				stateButton2.setText("取消订单");
				stateButton2.setTextColor(Color.parseColor("#DF9D34"));
				stateButton2.setBackgroundResource(R.drawable.button_border_cancel);
				stateButton2.setTag("4");
			}else {
				//未付款态
				if (state.equals("0")) {
					stateButton1.setText("进行付款");
					stateButton1.setTextColor(Color.parseColor("#01CCCB"));
					stateButton1.setBackgroundResource(R.drawable.button_border_lightblue);
					stateButton2.setText("取消订单");
					stateButton2.setTextColor(Color.parseColor("#DF9D34"));
					stateButton1.setTag("12");
					
					stateButton2.setTag("4");
				}else if (state.equals("1")) {
					stateButton1.setVisibility(View.GONE);
					stateButton2.setText("取消订单");
					stateButton2.setTextColor(Color.parseColor("#DF9D34"));
					stateButton2.setTag("9");
				}
			stateButton2.setBackgroundResource(R.drawable.button_border_cancel);
			}
		}else if (type.equals("1")) {
			stateButton1.setText("确认订单");
			stateButton1.setTextColor(Color.parseColor("#01CCCB"));
			stateButton1.setBackgroundResource(R.drawable.button_border_lightblue);
			stateButton1.setTag("2");
			if (pay_way.equals("1")) {
				stateButton2.setText("取消订单");
			}else {
				stateButton2.setText("取消订单");
			}
			stateButton2.setBackgroundResource(R.drawable.button_border_cancel);
			stateButton2.setTextColor(Color.parseColor("#DF9D34"));
			stateButton2.setTag("9");
		}else if (type.equals("2")) {
			// Type "2" offers rating (tag "10") only when comment_yn is "1"; the second button
			// gets tag "5" in both cases.
			if (comment.equals("1")) {
				stateButton1.setText("店铺评分");
				stateButton1.setTextColor(Color.parseColor("#01CCCB"));
				stateButton1.setBackgroundResource(R.drawable.button_border_lightblue);
				stateButton1.setTag("10");
				stateButton2.setText("删除订单");
				stateButton2.setTextColor(Color.parseColor("#C15A6C"));
			}else {
				stateButton1.setVisibility(View.GONE);
				stateButton2.setText("删除订单");
				stateButton2.setTextColor(Color.parseColor("#C15A6C"));
			}
			stateButton2.setBackgroundResource(R.drawable.button_border_delete);
			stateButton2.setTag("5");
		}else if (type.equals("3")) {
			stateButton1.setVisibility(View.GONE);
			stateButton2.setBackgroundResource(R.drawable.button_border_delete);
			stateButton2.setTag("11");
			//货到付款的且没有使用红包的
			if (Integer.parseInt(pay_way)==1 && (int)Double.parseDouble(order_info.get(0).get("bonus"))==0) {
				stateButton2.setText("取消中");
				stateButton2.setTextColor(Color.parseColor("#C15A6C"));
			}else {
				stateButton1.setVisibility(View.GONE);
				stateButton2.setText("退款处理中");
				stateButton2.setTextColor(Color.parseColor("#C15A6C"));
			}
		}else if (type.equals("4")) {
			stateButton1.setVisibility(View.GONE);
			stateButton2.setText("删除订单");
			stateButton2.setTextColor(Color.parseColor("#C15A6C"));
			stateButton2.setBackgroundResource(R.drawable.button_border_delete);
			stateButton2.setTag("5");
		}else {
			//已删除、已退款：没有可做的操作
			stateButton1.setVisibility(View.GONE);
			// Any type other than 0 to 4 hides both buttons, so neither click handler can run for
			// it.
			stateButton2.setVisibility(View.GONE);
		}
	}
	//按钮点击状态
	public void click1(){
		//未付款，弹出支付窗口
		if (stateButton1.getTag().equals("12")) {
			// The popup is passed clickListener, so a completed payment comes back through the
			// pop_pay_btn case and closes this screen with result 0.
			alipayPop = new AlipayPop(OrderDetail.this, clickListener, order_info);
			alipayPop.showAtLocation(findViewById(R.id.order_detail), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
		//已确认的订单进行店铺评分
		else if (stateButton1.getTag().equals("10")) {
			// The whole order list is passed on, so ShopGrade gets the same map this screen reads.
			Intent intent = new Intent();
			intent.putExtra("order_info", order_info);
			intent.setClass(OrderDetail.this, ShopGrade.class);
			startActivity(intent);
		}else {
			// Any other tag, such as "2", is sent to the server as the type parameter.
			buttonStatu = (String) stateButton1.getTag();
			netWork();
		}
	}
	public void click2(){
		//申请退单
		if (stateButton2.getTag().equals("9")) {
			// Only the id, amount and bonus strings are sent to ApplyRefund, not the whole order
			// map.
			Intent intent = new Intent();
			intent.putExtra("order_id", order_info.get(0).get("order_id"));
			intent.putExtra("order_amount", order_info.get(0).get("order_amount"));
			intent.putExtra("bonus", order_info.get(0).get("bonus"));
			intent.setClass(OrderDetail.this, ApplyRefund.class);
			startActivity(intent);
		}
		//取消中、退款处理中：不做处理
		else if (stateButton2.getTag().equals("11")) {
		}else {
			// Tags "4" and "5" reach this branch; only tag "4" changes the stored preferences
			// after a successful reply.
			buttonStatu = (String) stateButton2.getTag();
			netWork();
		}
	}
}
