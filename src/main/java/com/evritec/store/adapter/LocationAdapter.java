/*
 * Maps two parallel string lists to rows, where the title and message at the same index form one
 * row. The row count comes from titles, so messages needs at least as many entries or getView
 * throws IndexOutOfBoundsException.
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

/**
 *   Address data mapping
 */
public class LocationAdapter extends BaseAdapter { 
	private ArrayList<String> titles; 
	private ArrayList<String> messages;
	Context context;
	private LayoutInflater inflater; 
	public LocationAdapter(Context context, 
			ArrayList<String> titles, 
            ArrayList<String> messages) { 
		this.context = context;
		this.titles = titles; 
		this.messages = messages; 
		this.inflater = LayoutInflater.from(this.context); 
	}

	@Override
	public int getCount() { 
		return titles.size(); 
	} 

	@Override 
	public Object getItem(int position) { 
		// Returns the position rather than the row's strings.
		return position; 
	} 

	@Override 
	public long getItemId(int position) {
		return 0; 
	} 

	@Override 
	public View getView(int position, View convertView, ViewGroup arg2) { 
		Holder holder; 
		// A new row is inflated, and its views are cached in a holder tag, only when no recycled
		// view is offered.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.location_select_item, null);
			holder = new Holder();
			holder.titleText = (TextView)convertView.findViewById(R.id.search_title);
			holder.messageText = (TextView)convertView.findViewById(R.id.search_message);
			convertView.setTag(holder);
		} else {
			holder = (Holder)convertView.getTag();
		}
		holder.titleText.setText(titles.get(position));
		holder.messageText.setText(messages.get(position));
		return convertView; 
	}

	public static class Holder { 
		private TextView titleText; 
		private TextView messageText; 
	}
}
