/*
 * Builds a bottom popup that shows the amount of the first entry in order_info and pays it. The
 * pay button disables itself and starts PayThread, which runs the payment SDK call off the main
 * thread. Only if that call returns exactly "9000" does the thread tell the server the order is
 * paid; either way it then posts to payHandler. payHandler re-enables the button on either
 * failure, and on success dismisses the popup and passes payButton to the caller's listener. error
 * is shared between the thread and the handler.
 */
package com.evritec.store.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.evritec.store.R;
import com.evritec.store.base.Connection;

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
 * 在线支付的底部弹出框：显示待付金额，通过支付宝付款；
 * 付款成功后通知服务器订单已付（type 12），再把付款按钮交给调用者的监听处理
 */
public class AlipayPop extends PopupWindow {
	private static final String PAY_TYPE = "12"; // 订单已付
	/**
	 * The host activity; the payment SDK call and the toasts both use it.
	 */
	private Activity context;
	private View.OnClickListener itemsOnClick;
	/**
	 * Only index 0 is read, and it must hold order_id and order_amount. An empty list throws in
	 * the constructor.
	 */
	private ArrayList<Map<String, String>> order_info;
	private View mPayView;
	private TextView amountText;
	private Button payButton;
	private String error;

	public AlipayPop(final Activity context, View.OnClickListener itemsOnClick,
			ArrayList<Map<String, String>> order_info) {
		super(context);
		this.context = context;
		this.itemsOnClick = itemsOnClick;
		this.order_info = order_info;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the layout root's own size is not applied; setWidth and
		// setHeight below supply it.
		mPayView = inflater.inflate(R.layout.alipay_pop, null);

		amountText = (TextView) mPayView.findViewById(R.id.pop_pay_way);
		payButton = (Button) mPayView.findViewById(R.id.pop_pay_btn);
		//待付金额
		amountText.setText("待付金额：" + order_info.get(0).get("order_amount") + "元");
		//付款按钮
		payButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pay();
			}
		});
		//设置弹出窗体的View
		this.setContentView(mPayView);
		//设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		//设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		//设置弹出窗体可点击
		this.setFocusable(true);
		//设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		//设置弹出窗体的背景
		this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}

	// 开始付款
	private void pay() {
		Connection connection = new Connection();
		if (connection.isNetworkAvailable(context)) {
			// Disabled while the thread runs so that another tap cannot start a second payment.
			// Every handler outcome except success enables it again.
			payButton.setEnabled(false);
			new Thread(new PayThread()).start();
		} else {
			Toast.makeText(context, "网络加载失败", Toast.LENGTH_SHORT).show();
		}
	}

	// 支付宝付款，付款成功后通知服务器
	class PayThread implements Runnable {
		@Override
		public void run() {
			String order_id = order_info.get(0).get("order_id");
			// For example, order_id 1001 and order_amount 25.50 give
			// out_trade_no="1001"&total_fee="25.50".
			String orderInfo = "out_trade_no=\"" + order_id + "\"&total_fee=\""
					+ order_info.get(0).get("order_amount") + "\"";
			// Blocks until the payment flow returns, which is why it runs on this worker thread
			// and not in the click listener.
			String result = new PayTask(context).pay(orderInfo);
			Message msg = payHandler.obtainMessage();
			// Any other result, including null, counts as unpaid and skips the server update;
			// "9000".equals does not throw on null.
			if (!"9000".equals(result)) {
				// 未付款
				msg.what = 2;
				payHandler.sendMessage(msg);
				return;
			}
			// From here on the payment has gone through, so what 1 means only that the status
			// update failed.
			msg.what = 1;
			error = "订单状态更新失败";
			String serverURL = "http://api.store.example/port/user_order_update.php?order_id="
					+ order_id + "&type=" + PAY_TYPE;
			HttpGet request = new HttpGet(serverURL);
			HttpResponse response = null;
			try {
				response = new DefaultHttpClient().execute(request);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (response != null && response.getStatusLine().getStatusCode() == 200) {
				try {
					String strResult = EntityUtils.toString(response.getEntity(), "UTF-8");
					JSONObject jsonObject = new JSONObject(strResult);
					// The server text replaces the default before code is read, so a non-zero code
					// shows the server's reason.
					error = jsonObject.getString("error");
					if (jsonObject.getInt("code") == 0) {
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
			payHandler.sendMessage(msg);
		}
	}

	/**
	 * what 0 means paid and recorded, 1 means paid but the status update failed, and 2 means not
	 * paid.
	 */
	Handler payHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
				// dismiss runs any dismiss listener the caller set; SureOrder's listener opens its
				// order list.
				dismiss();
				// 交给调用者刷新页面
				itemsOnClick.onClick(payButton);
			} else if (msg.what == 1) {
				payButton.setEnabled(true);
				Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
			} else {
				payButton.setEnabled(true);
				Toast.makeText(context, "支付未完成", Toast.LENGTH_SHORT).show();
			}
		}
	};
}
