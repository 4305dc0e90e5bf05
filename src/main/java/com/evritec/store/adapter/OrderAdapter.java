/*
 * Feeds an expandable order list where each group is one order, given as a JSONArray whose last
 * element holds the shop and order summary and whose earlier elements are the goods. The
 * constructor runs data(), which copies the arrays into info and pulls the summary fields into
 * parallel lists indexed by group position. getGroupView shows the shop name with a button that
 * opens Shop for that shop's id, and getChildView shows one goods item per child. The last child
 * of each group also shows the order total, payment label and order state, so the summary is drawn
 * beneath the final item rather than as a row of its own.
 */
package com.evritec.store.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evritec.store.R;
import com.evritec.store.imagecycle.Constants;
import com.evritec.store.ui.Shop;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类描述的是：订单管理界面---列表的适配器
 */
public class OrderAdapter extends BaseExpandableListAdapter {
	Context context;
	/**
	 * Each element must be a JSONArray; data() casts it, and any other type throws
	 * ClassCastException out of the constructor.
	 */
	ArrayList<Object> arrayList;
	/**
	 * One JSONArray per order, in the order given; the group position indexes both this array and
	 * the parallel lists below.
	 */
	JSONArray[] info;
	LayoutInflater inflater;
	ArrayList<Object> full = new ArrayList<Object>();
	JSONObject datas;

	ArrayList<String> ids = new ArrayList<String>();
	/**
	 * Parallel per-order lists filled by data(): entry i describes info[i] and is read back with
	 * groupPosition in the view methods.
	 */
	ArrayList<String> titles = new ArrayList<String>();
	ArrayList<String> totles = new ArrayList<String>();
	ArrayList<String> types = new ArrayList<String>();
	ArrayList<String> shop_ids = new ArrayList<String>();
	ArrayList<String> pay_ids = new ArrayList<String>();
	ArrayList<String> pay_status = new ArrayList<String>();
	ArrayList<String> chits = new ArrayList<String>();
	Map<String, String> data = new HashMap<String, String>();
	ArrayList<Map<String, String>> order_info = new ArrayList<Map<String, String>>();
	private String time;
	private String title;
	private String totle;
	private String type;
	private String shop_id;
	private String pay_id;
	private String pay_statu;
	private String chit;
	final int TYPE_HEAD = 0;
	final int TYPE_BODY = 1;
	String image = "";
	String describe = "";
	String amount = "";
	String price = "";

	public OrderAdapter(Context context, ArrayList<Object> arrayList) {
		this.context = context;
		this.arrayList = arrayList;
		inflater = LayoutInflater.from(context);
		data();
	}

	/**
	 * 
	 * 此组件的功能描述：数据的接收和处理
	 */
	public void data() {
		// Sized to arrayList, so an empty list gives zero groups and no list entries.
		info = new JSONArray[arrayList.size()];
		for (int i = 0; i < arrayList.size(); i++) {
			info[i] = (JSONArray) arrayList.get(i);
		}
		for (int i = 0; i < info.length; i++) {
			try {
				// A missing key reads as an empty string (-1 for the numbers), so every order adds
				// one entry to each list and the lists stay in step with info.
				JSONObject data = (JSONObject) info[i]
						.get(info[i].length() - 1);// 商品信息下方的商家信息
				title = data.optString("market_name"); // 商家名称
				totle = data.optString("order_amount"); // 订单总额
				// Defaulting to "-1" lets getChildView parse these with Integer.parseInt and fall
				// into its no-label branches when the key is missing.
				type = data.optString("type", "-1");
				shop_id = data.optString("market_id");
				pay_id = data.optString("pay_id", "-1"); // 支付方式
				pay_statu = data.optString("pay_status", "-1"); // 支付状态
				chit = data.optString("bonus"); // 是否使用红包
				titles.add(title);
				totles.add(totle);
				types.add(type);
				shop_ids.add(shop_id);
				pay_ids.add(pay_id);
				pay_status.add(pay_statu);
				chits.add(chit);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			for (int j = 0; j < info[i].length(); j++) {

				try {
					// The last index is the summary object already read above, so it is passed
					// over here.
					if (j == info[i].length() - 1) {

					} else {
						JSONObject data = (JSONObject) info[i].get(j);
						image = data.getString("good_coverImg");
						describe = data.getString("good_name");
						amount = data.getString("goods_num");
						price = data.getString("good_price");
					}// 商品信息
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		Object data = null;
		try {
			// Child positions index the goods entries directly, because the summary object sits
			// after them at length - 1.
			data = info[groupPosition].get(childPosition);
		} catch (JSONException e) {
			e.printStackTrace();
			// The JSON getter throws on a position with no value, and the Integer 0 is returned in
			// place of a goods object.
			data = 0;
		}
		return data;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Subtracts one to leave out the trailing summary object; an order array of 3 elements
		// gives 2 children.
		return info[groupPosition].length() - 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return info[groupPosition];
	}

	@Override
	public int getGroupCount() {
		return info.length;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		HeadHolder holder = null;
		// Inflates and looks up the header views once; a recycled convertView brings its
		// HeadHolder back through the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.order_manage_list_head,
					null);
			holder = new HeadHolder();
			holder.titleText = (TextView) convertView
					.findViewById(R.id.shop_title);
			holder.titleButton = (Button) convertView
					.findViewById(R.id.order_head_btn);
			convertView.setTag(holder);
		} else {
			holder = (HeadHolder) convertView.getTag();
		}
		holder.titleText.setText(titles.get(groupPosition));
		// 查看商家商品
		holder.titleButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				// The order's market_id is handed to Shop as the "id" extra.
				i.putExtra("id", shop_ids.get(groupPosition));
				// Needed because startActivity from a context that is not an Activity requires a
				// new task.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setClass(context, Shop.class);
				context.startActivity(i);
			}
		});
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		BodyHolder holder = null;
		if (convertView == null) {
			// 找到自定义的布局
			convertView = inflater.inflate(R.layout.order_manage_list_body,
					null);

			holder = new BodyHolder();
			holder.shopView = (ImageView) convertView
					.findViewById(R.id.goods_image);
			holder.infoText = (TextView) convertView
					.findViewById(R.id.goods_describe);
			holder.amountText = (TextView) convertView
					.findViewById(R.id.goods_amount);
			holder.priceText = (TextView) convertView
					.findViewById(R.id.goods_price);
			holder.totalText = (TextView) convertView
					.findViewById(R.id.goods_total);
			holder.stateText = (TextView) convertView
					.findViewById(R.id.state_btn);
			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.order_body_ll);
			holder.payText = (TextView) convertView.findViewById(R.id.pay_statu);
			convertView.setTag(holder);

		} else {
			holder = (BodyHolder) convertView.getTag();
		}

		// Rows are recycled between positions and groups, so both branches set the summary
		// layout's visibility; it shows only under the group's last goods item.
		if (isLastChild) {
			holder.layout.setVisibility(View.VISIBLE);
			// The total is the order_amount string as received, e.g. "35.5" shows 总金额：35.5元.
			holder.totalText.setText("总金额：" + totles.get(groupPosition) + "元");

			// pay_id 2, 5 and 6 show paid or unpaid from pay_status, and pay_id 1 shows 到付. Any
			// other pay_id or pay_status shows no label. Integer.parseInt throws
			// NumberFormatException on a non-numeric value.
			if (Integer.parseInt(pay_ids.get(groupPosition)) == 2 || Integer.parseInt(pay_ids.get(groupPosition)) == 5 || Integer.parseInt(pay_ids.get(groupPosition)) == 6) {
				// E.g. pay_id "5" with pay_status "0" gives the yellow 未付 label, and with
				// pay_status "1" the blue 已付 label.
				if (Integer.parseInt(pay_status.get(groupPosition)) == 1) {
					holder.payText.setBackgroundResource(R.drawable.button_shape3_blue);
					holder.payText.setText("已付");
				} else if (Integer.parseInt(pay_status.get(groupPosition)) == 0) {
					holder.payText.setBackgroundResource(R.drawable.button_shape3_yellow);
					holder.payText.setText("未付");
				} else {
					holder.payText.setBackgroundResource(R.color.white);
					holder.payText.setText("");
				}
			} else if (Integer.parseInt(pay_ids.get(groupPosition)) == 1) {
				holder.payText.setBackgroundResource(R.drawable.button_shape3_grass);
				holder.payText.setText("到付");
			} else {
				holder.payText.setBackgroundResource(R.color.white);
				holder.payText.setText("");
			}

			// Type values outside 0 to 6 show no state.
			switch (Integer.parseInt(types.get(groupPosition))) {
			case 0:
				holder.stateText.setText("等待中");
				holder.stateText.setBackgroundResource(R.drawable.button_shape3_gary);
				break;
			case 1:
				holder.stateText.setText("已接单");
				holder.stateText.setBackgroundResource(R.drawable.button_shape3_green);
				break;
			case 2:
				holder.stateText.setText("已完成");
				holder.stateText.setBackgroundResource(R.drawable.button_shape3_green);
				break;
			case 3:
				holder.stateText.setText("退款中");
				holder.stateText.setBackgroundResource(R.drawable.button_shape3);
				break;
			case 4:
				holder.stateText.setText("已取消");
				holder.stateText.setBackgroundResource(R.drawable.button_shape3);
				break;
			case 5:
				holder.stateText.setText("已删除");
				holder.stateText.setBackgroundResource(R.drawable.button_shape3);
				break;
			case 6:
				holder.stateText.setText("已退款");
				holder.stateText.setBackgroundResource(R.drawable.button_shape3);
				break;
			// A missing type was stored as "-1" by data(), so it ends here with an empty white
			// label.
			default:
				holder.stateText.setText("");
				holder.stateText.setBackgroundResource(R.color.white);
			}
		} else {
			holder.layout.setVisibility(View.GONE);
		}
		// Reads this child's goods object on every bind; optString turns a missing key into an
		// empty string, and the shared datas and text fields are overwritten on each call.
		try {
			datas = (JSONObject) info[groupPosition].get(childPosition);
			image = datas.optString("good_coverImg");
			describe = datas.optString("good_name");
			amount = datas.optString("goods_num");
			price = datas.optString("good_price");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// ImageLoader loads the cover image asynchronously into this row's ImageView with the
		// shared display options.
		ImageLoader.getInstance().displayImage(image, holder.shopView,
				Constants.IM_IMAGE_OPTIONS);
		holder.infoText.setText(describe);
		// E.g. goods_num "2" and good_price "9.9" render as 共2件 and ×9.9元.
		holder.amountText.setText("共" + amount + "件");
		holder.priceText.setText("×" + price + "元");

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * 此类描述的是：head布局资源，用于组件的优化，避免多次进行findViewById
	 */
	public static class HeadHolder {
		TextView titleText;
		Button titleButton;
	}

	/**
	 * 此类描述的是：body布局资源，用于组件的优化，避免多次进行findViewById
	 */
	public static class BodyHolder {
		ImageView shopView;
		TextView infoText;
		TextView amountText;
		TextView priceText;
		TextView totalText;
		Button shopButton;
		TextView stateText;
		LinearLayout layout;
		TextView payText;
	}
}
