/*
 * Feeds a list widget one row per string map, showing each map's "shopNames" and "shopNums"
 * values. Row views are reused through a holder kept in the view's tag, so the child views are
 * looked up only once for each inflated row.
 */
package com.evritec.store.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evritec.store.R;

import java.util.ArrayList;
import java.util.Map;

public class CartPopAdapter extends BaseAdapter {
	ArrayList<Map<String, String>> mapInfo;
	Context context;
	LayoutInflater inflater;

	public CartPopAdapter(Context context,
			ArrayList<Map<String, String>> mapInfo) {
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
        return mapInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means no recycled row is offered, so a row is inflated and its two
        // text views are cached in a new holder stored as the tag. Otherwise the recycled view's
        // holder is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.shopping_cart_popwindow_tem, null);
            holder = new ViewHolder();

            holder.goodText = (TextView)convertView.findViewById(R.id.cart_pop_item);
            holder.amountText = (TextView)convertView.findViewById(R.id.carts_amount);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder)convertView.getTag();
        }

        // Both texts are rewritten on every call because a recycled row still shows the previous
        // item's values. A missing "shopNums" key prints "null" before the unit suffix.
        holder.amountText.setText(mapInfo.get(position).get("shopNums") + "件");
        holder.goodText.setText(mapInfo.get(position).get("shopNames"));
        return convertView;
    }

	public static class ViewHolder {
		public TextView goodText;
		public TextView amountText;
	}
}
