/*
 * Supplies the rows of a category list on the shop page from a list of names and highlights at
 * most one row. The row whose index equals selectedPosition gets a white background and accent
 * text, and every other row gets a grey background and dark text. Row views are reused through a
 * ViewHolder kept in each view's tag.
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

import java.util.ArrayList;

/**
 * 店铺页左侧的商品分类，选中的分类以白底和颜色标出
 */
public class LeftAdapter extends BaseAdapter {
	private ArrayList<String> kinds;
	private LayoutInflater inflater;
	/**
	 * -1 matches no index, so no row is highlighted until setSelectedPosition is called.
	 */
	private int selectedPosition = -1;

	public LeftAdapter(Context context, ArrayList<String> kinds) {
		this.kinds = kinds;
		this.inflater = LayoutInflater.from(context);
	}

	// 标记选中的分类
	public void setSelectedPosition(int position) {
		// Only stores the index; rows show the change the next time getView binds them.
		selectedPosition = position;
	}

	@Override
	public int getCount() {
		return kinds.size();
	}

	@Override
	public Object getItem(int position) {
		return kinds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.shop_left, null);
			holder = new ViewHolder();
			holder.layout = convertView.findViewById(R.id.left_layout);
			holder.kindText = (TextView) convertView.findViewById(R.id.shop_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.kindText.setText(kinds.get(position));
		// Both branches set both colours, so a recycled view never keeps the previous row's
		// highlight.
		if (position == selectedPosition) {
			holder.layout.setBackgroundColor(Color.WHITE);
			holder.kindText.setTextColor(Color.parseColor("#01CCCB"));
		} else {
			holder.layout.setBackgroundColor(Color.parseColor("#F1F1F1"));
			holder.kindText.setTextColor(Color.parseColor("#333333"));
		}
		return convertView;
	}

	public static class ViewHolder {
		View layout;
		TextView kindText;
	}
}
