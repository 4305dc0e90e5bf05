/*
 * Shows order line items from a list of string maps, one map per row, with an image loaded by URL,
 * a name, a price and a quantity. Row views are recycled through a tag-held holder. Each image
 * request goes to the shared image loader with the display options from Constants.
 */
package com.evritec.store.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evritec.store.R;
import com.evritec.store.imagecycle.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;

/**
 * 订单详细
 */
public class DetailsAdapter extends BaseAdapter {
	ArrayList<Map<String, String>> mapInfo;
	Context context;
	LayoutInflater inflater;
	private String imageURL;
	private String name; 
	private String price;
	private String amount;
	
	public DetailsAdapter(Context context, ArrayList<Map<String, String>> mapInfo) {
		this.context = context; 
		this.mapInfo = mapInfo; 
		this.inflater = LayoutInflater.from(this.context); 
	}
	@Override
	public int getCount() { 
		return mapInfo.size(); 
	}
	 
	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the row map, so callers must index mapInfo themselves.
		return position; 
	}

	@Override
	public long getItemId(int position) { 
		return position; 
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) { 
		Holder holder;
		if (convertView == null) { 
			convertView = inflater.inflate(R.layout.order_details_item, null); 
			holder = new Holder(); 
			holder.imageView = (ImageView)convertView.findViewById(R.id.order_image);
			holder.nameText = (TextView)convertView.findViewById(R.id.order_goods_name);
			holder.priceText = (TextView)convertView.findViewById(R.id.order_goods_price);
			holder.amountText = (TextView)convertView.findViewById(R.id.order_goods_amount);
			convertView.setTag(holder);
		} else {
			holder = (Holder)convertView.getTag();
		}
		
		// These fields are overwritten on each call and only hold the row being bound.
		imageURL = mapInfo.get(position).get("shopImage");
		name = mapInfo.get(position).get("shopNames");
		price = mapInfo.get(position).get("shopPrice");
		amount = mapInfo.get(position).get("shopNums");
		
		DecimalFormat decimalFormat = new DecimalFormat("0.0");
		
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(imageURL, holder.imageView, Constants.IM_IMAGE_OPTIONS);
		holder.nameText.setText(name); 
		// The price string must parse as a double and is shown with one decimal, so "12" becomes
		// "12.0" and "3.456" becomes "3.5". A missing price throws NullPointerException, and a
		// non-numeric one throws NumberFormatException.
		holder.priceText.setText(decimalFormat.format(Double.parseDouble(price)) + "元/件");
		holder.amountText.setText("×" + amount);
		return convertView;
	}
	public static class Holder {
		public ImageView imageView; 
		public TextView nameText; 
		public TextView priceText;
		public TextView amountText;
	} 
}
