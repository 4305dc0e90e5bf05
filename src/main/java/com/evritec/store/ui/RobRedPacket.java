/*
 * Claims a red packet for the stored user as soon as the screen opens and shows the outcome.
 * onCreate binds the views, then netWork shows a progress dialog and starts RobThread. RobThread
 * reads userId from the "info" preferences, calls the server and posts one message to robHandler.
 * The handler runs on the main thread, switches the image and text, and closes the dialog. The
 * worker and the handler share the error and money fields, which are always written before the
 * message is sent.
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
import android.widget.TextView;
import android.widget.Toast;

import com.evritec.store.R;
import com.evritec.store.base.BaseActivity;
import com.evritec.store.base.Connection;
import com.evritec.store.custom.CustomProgressDialog;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抢红包
 */
public class RobRedPacket extends BaseActivity {
	private Button backButton, shareButton;
	private TextView contentText;
	private ImageView stateImage;
	private CustomProgressDialog progressDialog = null;
	/**
	 * Text shown on failure. RobThread sets it before posting, either to the default network
	 * message or to the server's error field, and only robHandler reads it.
	 */
	private String error;
	/**
	 * Amount taken from data.money of a successful reply, kept as the server's string without
	 * parsing.
	 */
	private String money;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rob_red_packet);
		// Views must be bound before netWork starts, because the handler writes to stateImage and
		// contentText when the reply arrives.
		findViewById();
		netWork();						 //联网抢红包
	}

	//UI控件初始化
	@Override
	protected void findViewById() {
		backButton = (Button) findViewById(R.id.red_packet_back);
		shareButton = (Button) findViewById(R.id.rob_share_btn);
		contentText = (TextView) findViewById(R.id.rob_content);
		stateImage = (ImageView) findViewById(R.id.red_packet_state);
		backButton.setOnClickListener(clickListener);
		shareButton.setOnClickListener(clickListener);
	}

	//View点击事件
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.red_packet_back:
				RobRedPacket.this.finish();
				break;
			case R.id.rob_share_btn:
				UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
				// 设置分享内容
				mController.setShareContent("我在" + getString(R.string.app_name) + "抢到了红包，快来一起抢吧！");
				// 设置分享图片, 参数2为图片的url地址
				mController.setShareMedia(new UMImage(RobRedPacket.this, "http://www.umeng.com/images/pic/banner_module_social.png"));
				// Removes the QQ and Tencent entries from the share panel before it opens.
				mController.getConfig().removePlatform(SHARE_MEDIA.QQ, SHARE_MEDIA.TENCENT);
				mController.openShare(RobRedPacket.this, false);
				break;
			}
		}
	};

	//联网抢红包
	public void netWork() {
		Connection connection = new Connection();
		// Without a network nothing is requested and only a toast appears; stateImage and
		// contentText keep their layout content.
		if (connection.isNetworkAvailable(this)) {
			progressDialog = CustomProgressDialog.createDialog(RobRedPacket.this);
			progressDialog.setMessage("正在抢红包...");
			progressDialog.show();
			Thread robThread = new Thread(new RobThread());
			robThread.start();
		} else {
			Toast.makeText(RobRedPacket.this, "网络加载失败", Toast.LENGTH_SHORT).show();
		}
	}

	//抢红包线程
	class RobThread implements Runnable {

		@Override
		public void run() {
			SharedPreferences preferences = getSharedPreferences("info",
					Context.MODE_PRIVATE);
			// With no stored user the id is empty and the request is still sent as user_id= with
			// nothing after it.
			String user_id = preferences.getString("userId", "");    //获得用户的id
			String url = "http://api.store.example/port/robHongbao.php?user_id=" + user_id;
			HttpGet httpRequest = new HttpGet(url);
			HttpResponse httpResponse = null;
			try {
				httpResponse = new DefaultHttpClient().execute(httpRequest);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The message starts as failure (what 1) with the network text. A failed request, a
			// non-200 status or an exception while reading therefore shows "网络加载失败".
			Message msg = robHandler.obtainMessage();
			msg.what = 1;
			error = "网络加载失败";
			if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == 200) {
				try {
					String strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
					JSONObject jObject = new JSONObject(strResult);
					// error is read before code is checked, so a reply with a non-zero code shows
					// the server's own text. If the error key is missing, the JSONException leaves
					// the default text in place.
					error = jObject.getString("error");
					// Only code 0 plus a data.money value makes the message a success. If money is
					// missing, the exception keeps what at 1 while error already holds the server
					// text.
					if (jObject.getInt("code") == 0) {
						money = jObject.getJSONObject("data").getString("money");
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
			robHandler.sendMessage(msg);
		}
	}

	//线程间通信函数
	Handler robHandler = new Handler() {
		// Runs on the main thread because the Handler is created together with the activity. For
		// example, what 0 with money "5" shows "恭喜您抢到5元红包".
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				stateImage.setImageResource(R.drawable.red_package_yes);
				contentText.setText("恭喜您抢到" + money + "元红包");
			} else {
				stateImage.setImageResource(R.drawable.red_package_no);
				contentText.setText(error);
			}
			// progressDialog is still null only when netWork found no network, and no message is
			// sent in that case.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	};
}
