/*
 * Builds the store list rows from six parallel string lists indexed by position: name, image URL,
 * address, distance, minimum order amount and an open flag. getCount uses the name list, so each
 * other list must be at least as long. For each row it binds the image through the shared image
 * loader and renders the minimum amount as styled HTML. It also colours the row by the open flag
 * and formats the distance in metres or kilometres.
 */
package com.evritec.store.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evritec.store.R;
import com.evritec.store.imagecycle.Constants;
import com.evritec.store.load.AsyncBitmapLoader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 *    Used to display home page
 *
 */
public class MainListAdapter extends BaseAdapter {
	ArrayList<String> store_name;
	ArrayList<String> store_img;
	ArrayList<String> store_location;
	ArrayList<String> store_distance;
	ArrayList<String> store_send;
	ArrayList<String> store_open;
	private AsyncBitmapLoader asyncBitmapLoader;
	private LayoutInflater mInflater;
	Context context;
	public MainListAdapter(Context context, ArrayList<String> store_name,
			ArrayList<String> store_images, ArrayList<String> store_location,
			ArrayList<String> store_distance, ArrayList<String> store_send,
			ArrayList<String> store_open) {
		this.context = context;
		this.store_name = store_name;
		this.store_img = store_images;
		this.store_location = store_location;
		this.store_distance = store_distance;
		this.store_send = store_send;
		this.store_open = store_open;
		mInflater = LayoutInflater.from(context);
		asyncBitmapLoader = new AsyncBitmapLoader();
	}
	@Override
	public int getCount() {
		return store_name.size();
	}
	@Override
	public Object getItem(int position) {
		// Returns null, so row data must be read from the lists by position.
		return null;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// The seven child views are looked up once when a row is inflated and are kept in the
		// holder tag for reuse.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.main_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.main_list_images);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.main_list_name);
			viewHolder.locationText = (TextView) convertView.findViewById(R.id.main_list_address);
			viewHolder.distanceText = (TextView) convertView.findViewById(R.id.main_list_distance);
			viewHolder.qs_Text = (TextView) convertView.findViewById(R.id.main_list_min);
			viewHolder.openText = (TextView) convertView.findViewById(R.id.business);
			viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.main_item_layout);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		String imageURL = store_img.get(position);
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		imageLoader.displayImage(imageURL, viewHolder.imageView, Constants.IM_IMAGE_OPTIONS);

		viewHolder.nameText.setText(store_name.get(position));
		viewHolder.locationText.setText(store_location.get(position));
		// The amount is wrapped in a big tag and followed by a darkgray suffix. Html.fromHtml
		// turns this markup into styled text for the TextView.
		String send = "<big>" + store_send.get(position) + "</big><font color='darkgray'>元/起送</font>";
		viewHolder.qs_Text.setText(Html.fromHtml(send));

		// Flag "0" gives a white row with an orange badge. Any other value gives a light gray row
		// (241, 241, 241) with a gray badge. Both branches set all three properties, so a recycled
		// row never keeps the previous look. A null flag throws NullPointerException.
		if (store_open.get(position).equals("0")) {
			viewHolder.layout.setBackgroundColor(Color.WHITE);
			viewHolder.openText.setBackgroundResource(R.drawable.button_shape_orange);
			viewHolder.openText.setText("营");
		} else {
			viewHolder.layout.setBackgroundColor(Color.argb(255, 241, 241, 241));
			viewHolder.openText.setBackgroundResource(R.drawable.button_shape_gray);
			viewHolder.openText.setText("休");
		}
		// Distance is an integer number of metres. "850" shows "850m" and "2500" shows "2.5km".
		// "10000" is not above 10000, so it shows "10.0km", while "10001" shows "10km+". A
		// non-integer string throws NumberFormatException.
		if (Integer.parseInt(store_distance.get(position)) < 1000) {
			viewHolder.distanceText.setText(store_distance.get(position) + "m");

		} else if (Integer.parseInt(store_distance.get(position)) > 10000) {
			viewHolder.distanceText.setText("10km+");

		} else {
			DecimalFormat decimalFormat = new DecimalFormat("0.0");
			viewHolder.distanceText.setText((decimalFormat.format(Double.parseDouble(store_distance.get(position)) / 1000)) + "km");
		}

		return convertView;
	}

	public static class ViewHolder {
		ImageView imageView;
		TextView nameText;
		TextView locationText;
		TextView distanceText;
		TextView qs_Text;
		TextView openText;
		LinearLayout layout;
	}

}
