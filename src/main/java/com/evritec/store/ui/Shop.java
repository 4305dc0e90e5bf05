/*
 * Shows one store's page: header details, a two-pane category and goods list, and a cart popup
 * whose total is checked against the store's minimum order. onCreate reads the store id and open
 * flag from the intent and looks up views, then netWork starts two background threads that
 * download the store details and the categorized goods. Each thread fills shared fields and posts
 * to its own Handler, which updates the views on the main thread and dismisses the shared progress
 * dialog. cartData takes one cart entry map, merges it into mapInfo and recomputes count, total
 * and the checkout button.
 */
package com.evritec.store.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evritec.store.R;
import com.evritec.store.adapter.CartPopAdapter;
import com.evritec.store.adapter.LeftAdapter;
import com.evritec.store.adapter.RightAdapter;
import com.evritec.store.application.ExitApplication;
import com.evritec.store.base.BaseActivity;
import com.evritec.store.base.Connection;
import com.evritec.store.custom.CustomProgressDialog;
import com.evritec.store.imagecycle.Constants;
import com.evritec.store.map.SellMapAvtivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Shop extends BaseActivity {
	Context context;
	private LinearLayout layout;
	private int place;
	/**
	 * store_qs is parsed as a number and compared with the cart total to decide whether checkout
	 * is allowed; open must be numeric text, and "0" selects the open state in shopHandler.
	 */
	private String latitude, shop_id, store_qs, longitude, location, error,
			img, name, open_time, score, notice, open;
	private RatingBar scoreBar;
	private Button cartButton, mapButton, sendButton, backButton, backdropButton, clearButton;
	private TextView titleText, timeText, marquee, priceText, numText;
	/**
	 * Non-empty category arrays collected by info() in server order; InfoThread reads the last
	 * element of each for its category name.
	 */
	private JSONArray[] full;
	private CartPopAdapter cartPopAdapter;
	private LeftAdapter lfAdapter;
	private RightAdapter rhAdapter;
	private ListView lfListView, rhListView, listView;
	private View header;
	private ImageView shopImage;
	private ArrayList<Object> arrayList = new ArrayList<Object>();
	private ArrayList<Object> objects = new ArrayList<Object>();
	private PopupWindow popupWindow;
	private JSONObject goods = new JSONObject();
	private JSONArray array = new JSONArray();
	private ArrayList<String> kinds = new ArrayList<String>();
	private ArrayList<String> names = new ArrayList<String>();
	private ArrayList<String> price = new ArrayList<String>();
	private ArrayList<String> images = new ArrayList<String>();
	private ArrayList<String> ids = new ArrayList<String>();
	private ArrayList<String> solds = new ArrayList<String>();
	/**
	 * The cart: one map per entry with keys shopId, shopNums and shopPrice, kept by cartData,
	 * shown by CartPopAdapter and passed to SureOrder.
	 */
	private ArrayList<Map<String, String>> mapInfo = new ArrayList<Map<String, String>>();

	private CustomProgressDialog progressDialog = null;

	OnClickListener clickListener = new OnClickListener() {
		// Created once with the listener and reused for every map launch; the checkout branch
		// replaces it with a fresh Intent.
		Intent intent = new Intent();

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.shop_back:
				finish();
				break;
			case R.id.mapview_button:
				intent.setClass(Shop.this, SellMapAvtivity.class);
				intent.putExtra("latitude", latitude);
				intent.putExtra("longitude", longitude);
				intent.putExtra("address", name);
				startActivity(intent);
				break;
			case R.id.shopping_cart:
				CartPopWindow();
				break;
			case R.id.cart_price:
				CartPopWindow();
				break;
			case R.id.qs_button:
				SharedPreferences sharedPreferences = getSharedPreferences("info", MODE_PRIVATE);
				String str = sharedPreferences.getString("userId", "");
				// With no stored userId the checkout button is only made unclickable and no screen
				// is opened.
				if (str.length()==0) {
						sendButton.setClickable(false);
				} else {
					intent = new Intent();
					intent.setClass(Shop.this, SureOrder.class);
					intent.putExtra("total", priceText.getText().toString());
					intent.putExtra("shop_id", shop_id);
					intent.putExtra("mapInfo", mapInfo);
					startActivity(intent);
				}
				break;
			}
		}

	};

	/**
	 * Receives ShopThread's result on the main thread: what 0 copies the fields ShopThread stored
	 * into the header, anything else shows error as a toast.
	 */
	private Handler shopHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.init(ImageLoaderConfiguration.createDefault(Shop.this));
				imageLoader.displayImage(img, shopImage, Constants.IM_IMAGE_OPTIONS);
				// An open value of 0 shows the amount still needed using store_qs; any other
				// number shows a notice dialog, only while the activity is not finishing, and the
				// paused label.
				if (Integer.parseInt(open)==0) {
					sendButton.setText("还差" + store_qs + "元");
				}else{
					if (!isFinishing()) {
						new AlertDialog.Builder(Shop.this).setTitle("提示").setMessage("此商店已经休息了").setPositiveButton("确定", null).show();
					}
					sendButton.setText("暂停营业");
				}
				titleText.setText(name);
				timeText.setText(open_time);
				scoreBar.setRating(Float.parseFloat(score));
				mapButton.setText(location);
				marquee.setText("公告：" + notice);
			} else {
				Toast.makeText(Shop.this, error, Toast.LENGTH_SHORT).show();
			}
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}

	};

	/**
	 * Receives InfoThread's result on the main thread; only what 0 is handled, and the two-pane
	 * layout is hidden when no category had goods.
	 */
	private Handler infoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (objects.size()==0) {
					layout.setVisibility(View.GONE);
				} else {
					selectDefult();
					lfListView.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int position, long arg3) {
							// Choosing a left row records place, highlights it, then clear() and
							// info() refill the shared names, price, images, ids and solds lists
							// for that category.
							place = position;
							lfAdapter.setSelectedPosition(position);
							lfAdapter.notifyDataSetChanged();
							rhAdapter.notifyDataSetChanged();
							rhAdapter.setPlace(place);
							clear();
							info();
						}
					});
					rhAdapter.notifyDataSetChanged();
				}
				break;
			}
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}

	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop);
		// The extras must hold "id" and "store_open"; open read here is later replaced by
		// ShopThread's value.
		shop_id = getIntent().getExtras().getString("id");
		open = getIntent().getExtras().getString("store_open");
		findViewById();
		netWork();
		ExitApplication.getInstance().addActivity(this);
	}

	@Override
	protected void findViewById() {
		layout = (LinearLayout) findViewById(R.id.double_list);
		lfListView = (ListView) findViewById(R.id.left_listView);
		rhListView = (ListView) findViewById(R.id.right_listView);
		shopImage = (ImageView) findViewById(R.id.icon_image);
		titleText = (TextView) findViewById(R.id.shop_top_title);
		marquee = (TextView) findViewById(R.id.marquee);
		timeText = (TextView) findViewById(R.id.time_text);
		priceText = (TextView) findViewById(R.id.cart_price);
		numText = (TextView) findViewById(R.id.cart_num);
		scoreBar = (RatingBar) findViewById(R.id.shop_rating);
		backButton = (Button) findViewById(R.id.shop_back);
		mapButton = (Button) findViewById(R.id.mapview_button);
		cartButton = (Button) findViewById(R.id.shopping_cart);
		sendButton = (Button) findViewById(R.id.qs_button);
		backButton.setOnClickListener(clickListener);
		mapButton.setOnClickListener(clickListener);
		cartButton.setOnClickListener(clickListener);
		sendButton.setOnClickListener(clickListener);
		priceText.setOnClickListener(clickListener);
		numText.setText("0");
		// Checkout stays unclickable until cartData finds the total at or above store_qs.
		sendButton.setClickable(false);
		rhListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// While the right list is dragged or flung the left list is disabled, so a
				// category tap cannot arrive mid-scroll; it is enabled again once scrolling stops.
				if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
						|| scrollState == OnScrollListener.SCROLL_STATE_FLING) {
					lfListView.setEnabled(false);// 侧栏不可用
				} else {
					lfListView.setEnabled(true);// 侧栏可以点击
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * Builds both adapters from the lists InfoThread filled, highlights the first category and
	 * passes place 0 and the current open value to RightAdapter; it runs only from infoHandler,
	 * after info() has loaded the goods for place 0.
	 */
	private void selectDefult() {
		lfAdapter = new LeftAdapter(this, kinds);
		lfListView.setAdapter(lfAdapter);
		lfAdapter.setSelectedPosition(0);// 初始化背景为第一个
		lfAdapter.notifyDataSetChanged();
		rhAdapter = new RightAdapter(this, names, price, images, solds, ids, 0, objects, open);
		rhListView.setAdapter(rhAdapter);
	}

	private void CartPopWindow() {
		View contentView = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.shopping_cart_popwindow, null);
		// Each call inflates new content and creates a new full-screen PopupWindow, later shown at
		// the bottom of the window holding cartButton.
		popupWindow = new PopupWindow(findViewById(R.id.shop_cart_ly),
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popupWindow.setContentView(contentView);
		listView = (ListView) contentView.findViewById(R.id.shop_cart_list);
		// clearCart has to run before setAdapter here because it adds the clear-cart header to
		// this new list.
		clearCart();
		cartPopAdapter = new CartPopAdapter(getApplicationContext(), mapInfo);
		listView.setAdapter(cartPopAdapter);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置显示的位置,底部
		popupWindow.showAtLocation(cartButton, Gravity.BOTTOM, 0, 0);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();

		// Tapping the dimmed button or the list background dismisses the popup; both backgrounds
		// are set to alpha 150 of 255.
		backdropButton = (Button) contentView
				.findViewById(R.id.shop_back_btn);
		// 设置背景透明度
		backdropButton.getBackground().setAlpha(150);
		backdropButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
					}
				});
		LinearLayout pop = (LinearLayout) contentView
				.findViewById(R.id.shop_list_background);
		// 设置背景透明度
		pop.getBackground().setAlpha(150);
		pop.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
					}
				});

	}

	public void netWork() {
		Connection connection = new Connection();
		// Without a network only a toast is shown: no dialog and no threads, so the page stays
		// empty.
		if (connection.isNetworkAvailable(this) == true) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
			progressDialog.show();
			// Both threads run independently and both handlers dismiss the same dialog, so it
			// closes when the first one reports.
			Thread shopThread = new Thread(new ShopThread());
			shopThread.start();
			Thread infoThread = new Thread(new InfoThread());
			infoThread.start();
		} else {
			Toast.makeText(this, "网络加载失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Empties only the per-category goods lists; kinds, objects and full are left as they are for
	 * info() to read.
	 */
	public void clear(){
		names.clear();
		images.clear();
		price.clear();
		ids.clear();
		solds.clear();
	}

	/**
	 * Copies every element of array into arrayList, keeps the non-empty category arrays in objects
	 * and full, then loads one category's goods into the five parallel lists. The category is
	 * counted from the end: with three non-empty categories, place 0 reads full[2] and place 2
	 * reads full[0]. This lines up with kinds, which InfoThread fills in full's order and then
	 * reverses. A goods entry missing a key is logged, and the keys after it in that entry are not
	 * read.
	 */
	public void info() {
		for (int i = 0; i < array.length(); i++) {
			try {
				arrayList.add(array.get(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// 整理分类商品信息
		JSONArray[] arrayInfo = new JSONArray[arrayList.size()];
		for (int i = 0; i < arrayList.size(); i++) {
			arrayInfo[i] = (JSONArray) arrayList.get(i);
		}

		for (int i = 0; i < arrayInfo.length; i++) {
			if (arrayInfo[i].length() != 0) {
				objects.add(arrayInfo[i]);
			}
		}
		if (objects.size()!= 0) {
			full = new JSONArray[objects.size()];
			for (int i = 0; i < objects.size(); i++) {
				full[i] = (JSONArray) objects.get(i);
			}
			for (int j = 0; j < full[full.length - 1 - place].length(); j++) {
				try {
					goods = (JSONObject) full[full.length - 1 - place].get(j);
					names.add(goods.getString("good_name"));
					images.add(goods.getString("good_coverImg"));
					price.add(goods.getString("good_price"));
					ids.add(goods.getString("id"));
					solds.add(goods.getString("sales"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Inflates the clear-cart header and adds it to the popup list; its button empties mapInfo,
	 * resets the count, price label and checkout button to their starting state, closes the popup
	 * and calls rhAdapter.initArray before refreshing the right list.
	 */
	public void clearCart() {
		header = LayoutInflater.from(this).inflate(
				R.layout.shop_list_header, null);
		clearButton = (Button) header.findViewById(R.id.clear_cart);
		listView.addHeaderView(header);
		clearButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				numText.setText("0");
				mapInfo.clear();
				cartPopAdapter.notifyDataSetChanged();
				popupWindow.dismiss();
				priceText.setText("购物车");
				priceText.setTextColor(getResources().getColor(R.color.black));
				sendButton.setText("还差" + store_qs + "元");
				sendButton.setBackgroundResource(R.drawable.button_shape_gray);
				sendButton.setClickable(false);
				rhAdapter.initArray();
				rhAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Appends maps, then, where an earlier entry has the same shopId, replaces it in place by
	 * removing it and the appended copy and inserting maps at its index. Entries whose shopNums is
	 * 0 are dropped, including maps itself.
	 */
	public void cartData(Map<String, String> maps) {
		mapInfo.add(maps);
		for (int i = 0; i < mapInfo.size() - 1; i++) {
			if (maps.get("shopId").equals(mapInfo.get(i).get("shopId"))) {
				mapInfo.remove(i);
				mapInfo.remove(mapInfo.size()-1);
				mapInfo.add(i, maps);
			}
			if (Integer.parseInt(mapInfo.get(i).get("shopNums"))==0) {
				mapInfo.remove(i);
			}
		}
		if (Integer.parseInt(maps.get("shopNums"))==0) {
			mapInfo.remove(maps);
		}
		// Sums quantity times price over mapInfo: 2 at 3.5 plus 1 at 1.25 gives a total of 8.25
		// and a count of 3.
		Double total = 0.00, shorts = 0.00, num = 0.00;
		double price;
		int shopNum = 0, a;
		for (int i = 0; i < mapInfo.size(); i++) {
			a = Integer.parseInt(mapInfo.get(i).get("shopNums"));
			price = Double.parseDouble(mapInfo.get(i).get("shopPrice"));
			num = a*price;
			total += num;
			shopNum += a;
		}
		// Rounds to cents: 8.254 becomes 825.4, rounds to 825, and dividing by 100.0 gives 8.25.
		total = Math.round(total * 100) / 100.0;// 按分取整
		numText.setText(shopNum+"");
		priceText.setText("￥"+total);
		// A zero total shows the empty-cart label, which the following checks use as the marker
		// for an empty cart.
		if (total==0) {
			priceText.setText("购物车");
			priceText.setTextColor(Color.BLACK);
		}
		if (!priceText.getText().toString().equals("购物车")) {
			priceText.setTextColor(getResources().getColor(R.color.firebrick));
			// shorts is read back from the label by dropping its first character, the currency
			// sign.
			shorts = Double.parseDouble(priceText.getText().toString().substring(1));
		}
		if (priceText.getText().toString().equals("购物车")) {
			sendButton.setText("还差" + store_qs + "元");
			sendButton.setBackgroundResource(R.drawable.button_shape_gray);
			sendButton.setClickable(false);
		} else {
			// With store_qs 20 and a total of 8.25 the button shows the remaining 11.75 and stays
			// gray and off; at 20 or more it turns orange and clickable.
			if (Double.parseDouble(store_qs) > shorts) {
				sendButton.setText("还差"+ Math.round((Double.parseDouble(store_qs) - shorts) * 100) / 100.0 +"元");
				sendButton.setBackgroundResource(R.drawable.button_shape_gray);
				sendButton.setClickable(false);
			} else {
				sendButton.setText("结算");
				sendButton.setBackgroundResource(R.drawable.button_shape_orange);
				sendButton.setClickable(true);
			}
		}
	}

	// 分类商品信息
	class InfoThread implements Runnable {

		@Override
		public void run() {
			// Fetches the category goods for shop_id; a failed request, a non-200 status, a parse
			// error or a code other than 0 sends no message, so infoHandler never runs.
			String serverURL = "http://api1.store.example/port/category_goods_list.php?market_id=" + shop_id;
			HttpGet httpGet = new HttpGet(serverURL);
			HttpResponse httpResponse = null;
			try {
				httpResponse = new DefaultHttpClient().execute(httpGet);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (httpResponse != null
					&& httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				try {
					String result = EntityUtils.toString(
							httpResponse.getEntity(), "UTF-8");
					Message message = infoHandler.obtainMessage();
					JSONObject jsonObject = new JSONObject(result);
					// data must be an array of per-category arrays; info() runs here on this
					// background thread with place still at its initial 0.
					array = jsonObject.getJSONArray("data");
					// 整理分类商品信息
					info();

					for (int i = 0; i < objects.size(); i++) {
						try {
							// Each category's name comes from the last element of its array; kinds
							// is then reversed to match the end-based index in info().
							JSONObject json = (JSONObject) full[i]
									.get(full[i].length() - 1);
							kinds.add(json.getString("category_name"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					Collections.reverse(kinds);
					String error = jsonObject.getString("error");// 不覆盖商家信息线程给shopHandler的提示
					int code = jsonObject.getInt("code");
					if (code == 0) {
						message.what = 0;
						infoHandler.sendMessage(message);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 商家图片与信息Url
	class ShopThread implements Runnable {

		@Override
		public void run() {
			// Fetches the store details for shop_id into the shared fields before posting; code 0
			// sends what 0, while any other code, a parse failure or an HTTP failure sends what 1
			// with error set for the toast.
			String serverURL = "http://api1.store.example/port/store_detailMessage.php?store_id=" + shop_id;
			HttpGet httpGet = new HttpGet(serverURL);
			HttpResponse httpResponse = null;
			try {
				httpResponse = new DefaultHttpClient().execute(httpGet);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (httpResponse != null
					&& httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				try {
					String result = EntityUtils.toString(
							httpResponse.getEntity(), "UTF-8");
					Message message = shopHandler.obtainMessage();
					JSONObject jsonObject = new JSONObject(result);
					JSONObject jsonData = jsonObject.getJSONObject("data");
					JSONObject jsonList = jsonData.getJSONObject("list");
					// The server's open value replaces the one read from the intent in onCreate.
					open = jsonList.getString("open");
					name = jsonList.getString("store_name");
					open_time = jsonList.getString("store_open_time");
					img = jsonList.getString("store_img");
					location = jsonList.getString("store_location");
					score = jsonList.getString("pingfen");
					latitude = jsonList.getString("x");
					longitude = jsonList.getString("y");
					store_qs = jsonList.getString("store_qs");
					notice = jsonList.getString("notice");
					error = jsonObject.getString("error");
					int code = jsonObject.getInt("code");
					if (code == 0) {
						message.what = 0;
						shopHandler.sendMessage(message);
					} else {
						message.what = 1;
						shopHandler.sendMessage(message);
					}
				} catch (ParseException e) {
					e.printStackTrace();
					error = "网络加载失败";
					shopHandler.sendEmptyMessage(1);
				} catch (IOException e) {
					e.printStackTrace();
					error = "网络加载失败";
					shopHandler.sendEmptyMessage(1);
				} catch (JSONException e) {
					e.printStackTrace();
					error = "网络加载失败";
					shopHandler.sendEmptyMessage(1);
				}
			} else {
				error = "网络加载失败";
				shopHandler.sendEmptyMessage(1);
			}
		}
	}
}
