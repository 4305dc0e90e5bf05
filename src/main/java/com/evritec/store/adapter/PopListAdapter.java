/*
 * Backs the list in the home filter popup from a fixed array of labels. The chosen row gets accent
 * text on grey and the others get dark text on white. Each row view caches its TextView in a
 * ViewHolder tag, so recycled views skip the lookup.
 */
package com.evritec.store.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evritec.store.R;

/**
 * 首页筛选弹出框的距离列表，选中的一行以颜色标出
 */
public class PopListAdapter extends BaseAdapter {
	private String[] text;
	private LayoutInflater inflater;
	/**
	 * -1 means no row is chosen at first.
	 */
	private int selectedPosition = -1;

	public PopListAdapter(Context context, String[] text) {
		this.text = text;
		this.inflater = LayoutInflater.from(context);
	}

	// 标记选中的一行
	public void setSelectedPosition(int position) {
		selectedPosition = position;
		// Refreshes the list at once, so the newly chosen row is recoloured without waiting for a
		// scroll.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return text.length;
	}

	@Override
	public Object getItem(int position) {
		return text[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.filter_popwindow_item, null);
			holder = new ViewHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.main_pop_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.textView.setText(text[position]);
		// Each branch resets both colours because convertView may come from a row that was
		// highlighted.
		if (position == selectedPosition) {
			holder.textView.setTextColor(Color.parseColor("#01CCCB"));
			holder.textView.setBackgroundColor(Color.parseColor("#F1F1F1"));
		} else {
			holder.textView.setTextColor(Color.parseColor("#333333"));
			holder.textView.setBackgroundColor(Color.WHITE);
		}
		return convertView;
	}

	public static class ViewHolder {
		TextView textView;
	}
}
