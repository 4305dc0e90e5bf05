/*
 * Shows one row per object in a JSON array, filling in the amount, the type name and the start and
 * end times, and gives each row a share button. Row views are reused through a holder tag.
 * Pressing the button sets up the social share service with a fixed text and image and opens the
 * share panel, without using the row's data.
 */
package com.evritec.store.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.evritec.store.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * My red envelope data mapping
 */
public class MyPackageAdapter extends BaseAdapter {
	/**
	 * Each array element is an object with "money", "typeName", "rob_time" and "end_time".
	 * A missing key shows as empty.
	 */
	JSONArray array;
	Context context;
	LayoutInflater inflater;
	JSONObject object;

	private String money;
	private String type;
	private String start;
	private String end;

	public MyPackageAdapter(Context context,JSONArray array) {
		this.context = context;
		this.array = array;
		this.inflater = LayoutInflater.from(this.context);
	}
	@Override
	public int getCount() {
		return array.length();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.my_red_package_item, null);
			viewHolder = new ViewHolder();
			viewHolder.moneyText = (TextView) convertView.findViewById(R.id.unuse_value);
			viewHolder.typeText = (TextView) convertView.findViewById(R.id.unuse_type);
			viewHolder.startText = (TextView) convertView.findViewById(R.id.obtain_time);
			viewHolder.endText = (TextView) convertView.findViewById(R.id.end_time);
			viewHolder.shareButton = (Button) convertView.findViewById(R.id.share_app);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		try {
			// getJSONObject throws JSONException when the element is missing or not an object. The
			// exception is only printed, and the views are then set from the fields as they stand.
			object = array.getJSONObject(position);
			money = object.optString("money");
			type = object.optString("typeName");
			start = object.optString("rob_time");
			end = object.optString("end_time");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		viewHolder.moneyText.setText(money);
		viewHolder.typeText.setText(type);
		// The start and end values get fixed prefixes before they are displayed.
		viewHolder.startText.setText("获得：" + start);
		viewHolder.endText.setText("截止：" + end);
		// The background and listener are set again on every bind, so a recycled button gets a new
		// listener that replaces the old one.
		viewHolder.shareButton.setBackgroundResource(R.drawable.share_icon);
		viewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
				// 设置分享内容
				mController.setShareContent("友盟社会化组件（SDK）让移动应用快速整合社交分享功能，http://www.umeng.com/social");
				// 设置分享图片, 参数2为图片的url地址
				mController.setShareMedia(new UMImage(context, "http://www.umeng.com/images/pic/banner_module_social.png"));
				// QQ and TENCENT are taken out of the platform list before the panel opens.
				mController.getConfig().removePlatform(SHARE_MEDIA.QQ, SHARE_MEDIA.TENCENT);
				// The cast needs the adapter's context to be an Activity; otherwise onClick throws
				// ClassCastException.
				mController.openShare((Activity)context, false);
			}
		});
		return convertView;
	}
	public static class ViewHolder {
		public TextView moneyText;
		public TextView typeText;
		public TextView startText;
		public TextView endText;
		public Button shareButton;
	}
}
