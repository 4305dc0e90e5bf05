/*
 * Lists the goods of a shop page, one row per entry in the parallel names, price, images, solds
 * and ids lists, each with a quantity and add and subtract buttons. initArray builds one list of
 * "0" counts per JSONArray in objects, stored in reverse order, and _place, set by setPlace, picks
 * which count list the rows read and edit. A click while the store is open and a user id is saved
 * changes the count, then cartData packs that item into a map for the owning Shop and
 * notifyDataSetChanged redraws the rows.
 */
package com.evritec.store.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evritec.store.R;
import com.evritec.store.imagecycle.Constants;
import com.evritec.store.ui.Shop;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * 
 * 类名：    RightAdapter 
 * 
 * 此类描述的是：商品列表右侧商店商品列表适配器
 *
 */
public class RightAdapter extends BaseAdapter {
	public String shopNames;
	public String shopNums;
	public String shopPrice;
	public String shopImage;
	public String shopId;
	public String userId;
	/**
	 * Row index of the latest button click; cartData reads every list at this index, so it must be
	 * set before cartData runs.
	 */
	private int location;
	/**
	 * Rows accept quantity changes only when this equals "0".
	 */
	public String store_open;
	Shop context;
	/**
	 * Index into lists choosing the active count list; it starts at 0.
	 */
	public int _place;
	ArrayList<String> names;
	ArrayList<String> price;
	ArrayList<String> images;
	ArrayList<String> solds;
	ArrayList<String> ids;
	ArrayList<Object> objects;

	ArrayList<String> num;
	/**
	 * Quantity strings, one inner list per JSONArray in objects but in reverse order; the active
	 * inner list needs an entry for every row position.
	 */
	ArrayList<ArrayList<String>> lists;
	ArrayList<ArrayList<String>> G_arraylist;
	Map<String, String> maps;
	LayoutInflater layoutInflater;
	/**
	 * Shared by all getView calls, so each call copies it into a final local for its click
	 * listeners.
	 */
	ViewHolder viewHolder = null;

	public RightAdapter(Shop context, ArrayList<String> name,
			ArrayList<String> price, ArrayList<String> image,
			ArrayList<String> sold, ArrayList<String> id, int num,
			ArrayList<Object> objects, String store_open) {
		this.context = context;
		this.names = name;
		this.images = image;
		this.price = price;
		this.solds = sold;
		this.ids = id;
		this.store_open = store_open;
		this.objects = objects;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.initArray();
	}

	/**
	 * 
	 * 此方法的功能描述：数据初始化
	 */
	public void initArray() {
		G_arraylist = new ArrayList<ArrayList<String>>();
		lists = new ArrayList<ArrayList<String>>();
		
		for (int i=0; i< objects.size();i++){
			JSONArray info = (JSONArray) objects.get(i);
			ArrayList<String> nums =new ArrayList<String>();

			for (int j = 0; j < info.length(); j++) {
				nums.add("0");
			}
			G_arraylist.add(nums);
		}
		// Reverses the order: with arrays of sizes 4, 2 and 5 in objects, lists gets sizes 5, 2
		// and 4, so lists.get(0) matches the last array.
		for (int g=G_arraylist.size() - 1; g >= 0; g--)
			lists.add(G_arraylist.get(g));
	}

	public int getCount() {
		// The row count comes from names, not from lists, so the active count list must be at
		// least as long as names.
		return names.size();
	}

	public Object getItem(int position) {
		return names.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.shop_right, null);
			viewHolder = new ViewHolder();
			viewHolder.textView = (TextView) convertView
					.findViewById(R.id.right_text);
			viewHolder.soldText = (TextView) convertView
					.findViewById(R.id.sold_text);
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.shop_image);
			viewHolder.priceText = (TextView) convertView
					.findViewById(R.id.shop_price);
			viewHolder.amountText = (TextView) convertView
					.findViewById(R.id.good_amount);
			viewHolder.btn_add = (Button) convertView
					.findViewById(R.id.add_button);
			viewHolder.btn_sub = (Button) convertView
					.findViewById(R.id.sub_button);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final ViewHolder holder = viewHolder;// 按钮只改本行

		String imageURL = images.get(position);
		// A null URL hides the image; the else branch restores visibility because the row may be
		// recycled from such a position.
		if (imageURL == null) {
			viewHolder.imageView.setVisibility(View.GONE);
		} else {
			viewHolder.imageView.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(imageURL,
					viewHolder.imageView, Constants.IM_IMAGE_OPTIONS);
		}
		viewHolder.amountText.setText(lists.get(_place).get(position));
		viewHolder.textView.setText(names.get(position));
		DecimalFormat df = new DecimalFormat("0.0");
		// The price must parse as a double, or parseDouble throws NumberFormatException; it shows
		// in bold with one decimal, e.g. "12" as 12.0, followed by a light-gray unit.
		String str = "<strong>"
				+ df.format(Double.parseDouble(price.get(position)))
				+ "</strong><font color='lightgray'>元/件</font>";
		viewHolder.priceText.setText(Html.fromHtml(str));
		viewHolder.soldText.setText("已售" + solds.get(position));
		viewHolder.btn_add.setBackgroundResource(R.drawable.add);
		viewHolder.btn_sub.setBackgroundResource(R.drawable.minus);

		SharedPreferences share = context.getSharedPreferences("info",
				Context.MODE_PRIVATE);

		// An empty default means no saved user; the listeners read this field at click time, so
		// they see the value from the latest bind.
		userId = share.getString("userId", "");

		viewHolder.btn_add.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// With the store open, a missing user id only shows a login toast; with the store
				// not open, both buttons of this row are made non-clickable.
				if (store_open != null && store_open.equals("0")) {
					if (userId.length() == 0) {
						Toast.makeText(context,
								"登陆后才能尽情购物哦", Toast.LENGTH_SHORT).show();
					} else {
						location = position;
						int k = Integer.parseInt(lists.get(_place).get(
								position));

						// Caps at 99: a count of 99 stays 99, while 5 becomes 6; remove then add
						// at the same index replaces the entry in place.
						if (k >= 99) {
							lists.get(_place).remove(position);
							lists.get(_place).add(position, "99");
						} else {
							lists.get(_place).remove(position);
							lists.get(_place).add(position,
									String.valueOf(k + 1));
						}
						// cartData relies on location set above; notifyDataSetChanged then redraws
						// the rows so the new count shows.
						cartData();
						notifyDataSetChanged();
					}
				} else {
					holder.btn_add.setClickable(false);
					holder.btn_sub.setClickable(false);
				}
			}
		});

		viewHolder.btn_sub.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (store_open != null && store_open.equals("0")) {
					if (userId.length() == 0) {
						Toast.makeText(context,
								"登陆后才能尽情购物哦", Toast.LENGTH_SHORT).show();
					} else {
						location = position;

						int k = Integer.parseInt(lists.get(_place).get(
								position));
						// Floors at 0: a count of 0 stays 0 and turns the count text gray, while 3
						// becomes 2.
						if (k <= 0) {
							lists.get(_place).remove(position);
							lists.get(_place).add(position, "0");
							holder.amountText.setTextColor(Color.GRAY);
						} else {
							lists.get(_place).remove(position);
							lists.get(_place).add(position,
									String.valueOf(k - 1));
						}
						cartData();
						notifyDataSetChanged();
					}
				} else {
					holder.btn_add.setClickable(false);
					holder.btn_sub.setClickable(false);
				}
			}
		});

		return convertView;
	}

	public static class ViewHolder {
		public TextView textView;
		public TextView soldText;
		public ImageView imageView;
		public TextView priceText;
		public TextView amountText;
		public Button btn_add;
		public Button btn_sub;
	}

	/**
	 * 
	 * 此方法的功能描述：设置当前使用的数量列表下标
	 * 
	 * @param place
	 */
	public void setPlace(int place) {
		// Only selects the list; it does not refresh the rows.
		this._place = place;

	}

	/**
	 * 
	 * 此方法的功能描述：将商品信息封装并传值至Shop类
	 */
	public void cartData() {
		// Takes the clicked row from each parallel list at location and its count from the active
		// list, builds a new map on every call and hands it to Shop.cartData.
		shopNames = names.get(location);
		shopNums = lists.get(_place).get(location);
		shopPrice = price.get(location);
		shopImage = images.get(location);
		shopId = ids.get(location);
		maps = new HashMap<String, String>();
		maps.put("shopNames", shopNames);
		maps.put("shopNums", shopNums);
		maps.put("shopPrice", shopPrice);
		maps.put("shopImage", shopImage);
		maps.put("shopId", shopId);
		context.cartData(maps);
	}
}
