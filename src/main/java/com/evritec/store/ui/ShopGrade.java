/*
 * Lets the user give a star rating to the shop of a finished order and sends it to the server.
 * onCreate takes the order list from the launching Intent, and findViewById binds the views and
 * fills them from the list's first entry. The submit button starts GradeThread only after a
 * non-zero rating and a network check. GradeThread does a blocking HTTP GET off the main thread
 * and reports to gradeHandler with what 0 for success or 1 for anything else, leaving the text to
 * show in the shared error field. gradeHandler runs on the main thread, so the toast and the
 * dialog dismissal happen there.
 */
package com.evritec.store.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evritec.store.R;
import com.evritec.store.application.ExitApplication;
import com.evritec.store.base.BaseActivity;
import com.evritec.store.base.Connection;
import com.evritec.store.custom.CustomProgressDialog;
import com.evritec.store.imagecycle.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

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

/**
 * 商家评分界面
 */
public class ShopGrade extends BaseActivity {
	private ImageView shopImage;
	private RatingBar gradeBar;
	private TextView timeText;
	private TextView shopText;
	private Button backButton;
	private Button submitButton;
	/**
	 * Created anew each time a request starts; it is null until the first submit, which is why the
	 * handler checks it before dismissing.
	 */
	private CustomProgressDialog progressDialog=null;
	/**
	 * Order rows passed in by the caller; only index 0 is read, so the list must be non-empty and
	 * carry the market_name, confirm_time, market_img, market_id and order_id keys.
	 */
	ArrayList<Map<String, String>> order_info=new ArrayList<Map<String,String>>();
	private String imageURL;
	/**
	 * Written by GradeThread just before it posts to gradeHandler, and toasted by the handler on
	 * failure; holds either the server's error text or a fixed network-failure text.
	 */
	private String error;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_grade);
		// Replaces the empty initial list; getExtras() must be non-null and hold a list under
		// order_info, or this line or the later get(0) throws.
		order_info=(ArrayList<Map<String, String>>) this.getIntent().getExtras().get("order_info");
		// Must run after order_info is set, because findViewById ends by calling setText, which
		// reads order_info.
		findViewById();
		System.out.println(order_info);
		// Registers this activity with ExitApplication, the same object whose exit() gradeHandler
		// calls after a successful rating.
		ExitApplication.getInstance().addActivity(this);
	}
	@Override
	protected void findViewById() {
		shopImage=(ImageView) findViewById(R.id.shop_grade_image);
		gradeBar=(RatingBar) findViewById(R.id.grade_bar);
		timeText=(TextView) findViewById(R.id.grade_time_text);
		shopText=(TextView) findViewById(R.id.grade_name_text);
		backButton=(Button) findViewById(R.id.shop_grade_back);
		submitButton=(Button) findViewById(R.id.submit_grade_btn);
		backButton.setOnClickListener(clickListener);
		submitButton.setOnClickListener(clickListener);
		setText();
	}
	public void setText(){
		shopText.setText(order_info.get(0).get("market_name"));
		// The label is joined directly to confirm_time with no separator; if the key is missing
		// the text ends in null.
		timeText.setText("订单完成时间"+order_info.get(0).get("confirm_time"));
		imageURL=order_info.get(0).get("market_img");
		ImageLoader imageLoader=ImageLoader.getInstance();
		// Initialises the shared loader with default settings before use; displayImage then loads
		// market_img into shopImage asynchronously.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		imageLoader.displayImage(imageURL,shopImage,Constants.IM_IMAGE_OPTIONS);
	}
	/**
	 * 按钮点击监听事件
	 */
	View.OnClickListener clickListener=new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.shop_grade_back:
				finish();
				break;
			case R.id.submit_grade_btn:
				// RatingBar reports 0 when no star is chosen, so that case only shows a prompt and
				// sends nothing.
				if (gradeBar.getRating()==0) {
					Toast.makeText(ShopGrade.this, "请给一个评分吧", Toast.LENGTH_SHORT).show();
				}else {
					netWork();
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 检测网络是否连接的方法
	 */
	public void netWork(){
		Connection connection=new Connection();
		boolean isNetConnect=connection.isNetworkAvailable(this);
		if (isNetConnect) {
			progressDialog=CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
			progressDialog.show();
			Thread thread=new Thread(new GradeThread());
			thread.start();
		}else {
			Toast.makeText(this, "网络加载失败", Toast.LENGTH_SHORT).show();
		}
	}
	class GradeThread implements Runnable{
		public void run() {
			// Runs on the worker thread; the user id comes from the info preferences under userId,
			// or is empty if none was saved.
			SharedPreferences preferences=getSharedPreferences("info",
					Context.MODE_PRIVATE);
			String user_Id=preferences.getString("userId", "");
			String store_id=order_info.get(0).get("market_id");
			// The cast drops any fraction, e.g. a rating of 3.5 is sent as 3; concatenating with
			// an empty string turns the int into text.
			String goods_score=(int) gradeBar.getRating()+"";
			String order_id=order_info.get(0).get("order_id");
			String urlPath="http://api.shop.example/port/user_comment_insert.php?user_Id="+user_Id+"&store_id="+store_id+
					"&goods_score="+goods_score+"&order_id="+order_id;
			HttpGet httpGet=new HttpGet(urlPath);
			HttpResponse httpResponse=null;
			try {
				// A protocol or I/O failure is only printed and leaves httpResponse null, which
				// the check below reports as failure.
				httpResponse=new DefaultHttpClient().execute(httpGet);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Only status 200 is parsed; any other status, or no response, posts 1 with the fixed
			// failure text.
			if (httpResponse!=null && httpResponse.getStatusLine().getStatusCode()==200) {
				try {
					String strResult=EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
					Message msg=gradeHandler.obtainMessage();
					JSONObject jsonObject=new JSONObject(strResult);
					// error is read before code, so a body missing either key throws JSONException
					// and takes the generic failure branch instead.
					error=jsonObject.getString("error");
					int code=jsonObject.getInt("code");
					/**
					 * 完成评分
					 */
					if (code==0) {
						msg.what=0;
						gradeHandler.sendMessage(msg);
					}else {
						msg.what=1;
						gradeHandler.sendMessage(msg);
					}
				} catch (ParseException e) {
					e.printStackTrace();
					error = "网络加载失败";
					gradeHandler.sendEmptyMessage(1);
				} catch (IOException e) {
					e.printStackTrace();
					error = "网络加载失败";
					gradeHandler.sendEmptyMessage(1);
				} catch (JSONException e) {
					e.printStackTrace();
					error = "网络加载失败";
					gradeHandler.sendEmptyMessage(1);
				}
			} else {
				error = "网络加载失败";
				gradeHandler.sendEmptyMessage(1);
			}
		}
		
	}
	private Handler gradeHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			if (msg.what==0) {
				// On success exit() is called rather than finish(); on failure the stored error is
				// toasted and the screen stays open.
				ExitApplication.getInstance().exit();
			}else {
				Toast.makeText(ShopGrade.this, error, Toast.LENGTH_SHORT).show();
			}
			if (progressDialog!=null) {
				progressDialog.dismiss();
			}
		};
	};

}
